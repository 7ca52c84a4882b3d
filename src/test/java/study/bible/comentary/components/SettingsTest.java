/*
 * Robolectric tests that drive the settings screen from the home menu and check what it shows and
 * where its values go. openSettings reaches the PreferenceFragmentCompat through the home options
 * item and the started SettingsActivity. listenInReader then opens ChapterActivity on Genesis 1:1,
 * presses its sound control and completes the engine's initialisation, so the language, rate,
 * pitch and voice the reader applied can be read back from the shadow TextToSpeech. Preferences
 * are changed before listenInReader is called, so the reader is created after they are stored. One
 * test also checks that the system's notification-preferences entry leads through
 * SettingsShortcutActivity to SettingsActivity.
 */
package study.bible.comentary.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import study.bible.comentary.AppTestSupport;
import study.bible.comentary.MainActivity;
import study.bible.comentary.R;
import study.bible.comentary.activity.ChapterActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Goes the way a user would: the home settings item must start SettingsActivity, which
     * AppTestSupport.follow builds, and the fragment is then looked up in R.id.settings_container.
     */
    private static PreferenceFragmentCompat openSettings() {
        MainActivity home = AppTestSupport.startApp();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        SettingsActivity settings = AppTestSupport.follow(home, SettingsActivity.class);
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** Starts listening in the reader and returns its speech engine, made ready. */
    private static TextToSpeech listenInReader(PreferenceFragmentCompat fragment) {
        // Genesis chapter 1, verse 1 of a 50-chapter book is opened, so the reader has a real
        // verse to speak.
        Intent open = new Intent(fragment.requireContext(), ChapterActivity.class)
                .putExtra("Book", 1).putExtra("Chap", 1).putExtra("Ver", 1)
                .putExtra("ChapQuant", 50).putExtra("BookName", "Genesis");
        ChapterActivity reader = Robolectric.buildActivity(ChapterActivity.class, open).setup().get();
        // Pressing the sound control creates an engine, and getLastTextToSpeechInstance returns
        // the newest one, so this must come after any engine the settings screen made.
        reader.findViewById(R.id.sound).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Readiness is reported by calling the init listener directly with SUCCESS, so the stored
        // language, rate, pitch and voice are in place before the caller's asserts read them.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void settingsShowPrefXml() {
        PreferenceFragmentCompat fragment = openSettings();
        // Each key doubles as the assertion message, so a missing preference is reported by its
        // key.
        String[] keys = {"pref_audio_lang", "pref_audio_voices", "pref_audio_speed", "pref_audio_voice",
                "pref_perm_location", "pref_perm_state", "pref_perm_overlay"};
        for (String key : keys) {
            assertNotNull(key, fragment.findPreference(key));
        }
        // Two categories and seven preferences are listed.
        assertEquals(9, fragment.getListView().getAdapter().getItemCount());
        ListPreference lang = fragment.findPreference("pref_audio_lang");
        // In a fresh app the language list holds "en".
        assertEquals("en", lang.getValue());
        // MainActivity stored the phone-state permission as not granted; the entry says so.
        assertEquals(fragment.getString(R.string.screens_pref_perm_denied),
                fragment.findPreference("pref_perm_state").getSummary().toString());
    }

    @Test
    public void notificationSettingsOpenTheSettings() {
        // Builds the intent the system sends for an app's notification settings, limited to this
        // package, then resolves it through the package manager so the activity is started with
        // the component the manifest declares for it.
        Intent fromSystem = new Intent(Intent.ACTION_MAIN)
                .addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Intent resolved = new Intent(fromSystem).setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(fromSystem, 0).activityInfo.getComponentName());
        SettingsShortcutActivity shortcut =
                Robolectric.buildActivity(SettingsShortcutActivity.class, resolved).setup().get();
        // The check is that the next activity the shortcut starts is SettingsActivity.
        AppTestSupport.nextStarted(shortcut, SettingsActivity.class);
    }

    @Test
    public void changedSpeechSettingReachesReaderSpeech() {
        // All three values are stored before the reader is created, so it can only have taken them
        // from stored preferences.
        PreferenceFragmentCompat fragment = openSettings();
        ((SeekBarPreference) fragment.findPreference("pref_audio_speed")).setValue(15);
        ((SeekBarPreference) fragment.findPreference("pref_audio_voice")).setValue(12);
        ((ListPreference) fragment.findPreference("pref_audio_lang")).setValue("fr");

        TextToSpeech tts = listenInReader(fragment);
        // The language value "fr" must arrive as Locale("fr") on the engine.
        assertEquals(new Locale("fr"), shadowOf(tts).getCurrentLanguage());
        // Rate and pitch are kept in the engine's private mParams bundle, read here by reflection.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        // Seek bar values arrive multiplied by ten: speed 15 gives rate 150 and voice 12 gives
        // pitch 120.
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(120, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
    }

    /** A voice the settings list from the engine is stored so that the reader can rebuild it. */
    @Test
    public void chosenVoiceReachesReaderSpeech() {
        // The voice is registered with the shadow before the settings screen exists, so the engine
        // that screen creates can list it.
        ShadowTextToSpeech.addVoice(new Voice("fr-fr-x-female", Locale.FRANCE, Voice.QUALITY_HIGH,
                Voice.LATENCY_NORMAL, false, Collections.singleton("local")));
        PreferenceFragmentCompat fragment = openSettings();
        // At this point the settings screen's own engine is the latest instance; completing its
        // initialisation lets the voices preference fill its entries.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ListPreference voices = fragment.findPreference("pref_audio_voices");
        // Entry value 0 is taken, which is the voice added above.
        voices.setValue(voices.getEntryValues()[0].toString());

        // The reader builds its Voice from what was stored, so name, locale and quality are
        // compared rather than object identity.
        Voice voice = shadowOf(listenInReader(fragment)).getCurrentVoice();
        assertEquals("fr-fr-x-female", voice.getName());
        assertEquals(Locale.FRANCE, voice.getLocale());
        assertEquals(Voice.QUALITY_HIGH, voice.getQuality());
    }
}
