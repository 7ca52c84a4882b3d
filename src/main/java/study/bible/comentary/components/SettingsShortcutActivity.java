/*
 * Entry point opened from the notification: it applies the saved night mode, logs the event and
 * starts SettingsActivity with the no-history flag.
 */
package study.bible.comentary.components;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import study.bible.comentary.BaseActivity;

import helpers.AnalyticsLogger;

public class SettingsShortcutActivity extends BaseActivity {
    @Override
    public void onBackPressed() {
        finish();
    }

    int modType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read from the preferences inherited from BaseActivity, defaulting to MODE_NIGHT_NO, so
        // the mode is set before SettingsActivity starts.
        modType = preferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        AppCompatDelegate.setDefaultNightMode(modType);

        AnalyticsLogger.INSTANCE.logEvent(this, "Settings", "Open", "From notification");
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(settingsIntent);
    }
}
