/*
 * The activity hosts SettingsFragment and adds it only on first creation, because after recreation
 * the fragment manager restores it. The fragment builds its list from R.xml.pref and starts a
 * TextToSpeech engine. When that engine's asynchronous init succeeds, the voice list is filled.
 * The fragment also shows, for each of three keys, whether that permission is stored as granted.
 * The engine belongs to the fragment and is shut down in its onDestroy.
 */
package study.bible.comentary.components;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.TextUtils;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import study.bible.comentary.BaseActivity;
import study.bible.comentary.R;

/**
 * The settings of R.xml.pref, kept in the default SharedPreferences where the reader's speech
 * and the home screen read them.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_screen);
        setTitle(R.string.screens_settings_title);
        analytics.logScreen(this, "Settings");
        // A saved state means the restored fragment is already in the container; adding one here
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toolbar action that opened the settings is done; home must not open them again.
        prefs.edit().putString("ExtraData", "").apply();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        private static final String[] PERMISSION_KEYS = {"pref_perm_location", "pref_perm_state", "pref_perm_overlay"};
        private TextToSpeech textToSpeech;
        private ListPreference voicePreference;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref, rootKey);

            voicePreference = findPreference("pref_audio_voices");
            // The arrays start empty so the list preference is usable before the engine answers.
            voicePreference.setEntries(new CharSequence[0]);
            voicePreference.setEntryValues(new CharSequence[0]);
            textToSpeech = new TextToSpeech(requireContext().getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // The field check covers an onInit that runs before the constructor's result
                    // has been stored in textToSpeech; the voice list then stays empty.
                    if (status == TextToSpeech.SUCCESS && textToSpeech != null) {
                        listVoices(textToSpeech.getVoices());
                    }
                }
            });

            for (String key : PERMISSION_KEYS) {
                Preference permission = findPreference(key);
                // A key that was never stored reads as false and is shown as denied.
                permission.setSummary(permission.getSharedPreferences().getBoolean(key, false)
                        ? R.string.screens_pref_perm_granted : R.string.screens_pref_perm_denied);
            }
        }

        /**
         * Offers the engine's voices that have a country, stored as the reader parses them:
         * name;language_country;quality;latency;network;[feature,feature].
         */
        private void listVoices(Set<Voice> voices) {
            if (voices == null) {
                return;
            }
            // Keying by voice name sorts the entries alphabetically and keeps one entry per name;
            // a repeated name keeps the last voice seen.
            TreeMap<String, String> byName = new TreeMap<>();
            for (Voice voice : voices) {
                Locale locale = voice.getLocale();
                // Voices whose locale has only a language are skipped. A voice in Locale("en",
                // "US") gives "en_US" as its second field.
                if (!locale.getCountry().isEmpty()) {
                    byName.put(voice.getName(), voice.getName() + ";" + locale.getLanguage() + "_" + locale.getCountry()
                            + ";" + voice.getQuality() + ";" + voice.getLatency() + ";" + voice.isNetworkConnectionRequired()
                            + ";[" + TextUtils.join(",", voice.getFeatures()) + "]");
                }
            }
            // Entries hold the shown names and values hold the stored strings, filled in the same
            // sorted order so that index i pairs them.
            CharSequence[] entries = new CharSequence[byName.size()];
            CharSequence[] values = new CharSequence[byName.size()];
            int i = 0;
            for (Map.Entry<String, String> entry : byName.entrySet()) {
                entries[i] = entry.getKey();
                values[i] = entry.getValue();
                i++;
            }
            voicePreference.setEntries(entries);
            voicePreference.setEntryValues(values);
            // Set again so that the summary shows the stored voice now that its entry exists.
            voicePreference.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Frees the speech engine started in onCreatePreferences.
            textToSpeech.shutdown();
        }
    }
}
