package study.bible.comentary;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import helpers.AnalyticsLogger;
import helpers.BibleDatabase;
import helpers.PrefsHelper;

/**
 * Base of the app's screens. The subclasses reach the same objects under several names: the
 * activity itself, the "BiblePreferences" file, the preference helper, the analytics logger and
 * the database. All are set before a subclass's onCreate goes on after super.onCreate.
 */
public class BaseActivity extends AppCompatActivity {
    protected Context context, appContext, baseContext;
    protected SharedPreferences prefs, appPrefs, preferences, sharedPrefs;
    protected PrefsHelper prefsHelper, appUtils;
    protected AnalyticsLogger analytics, tracker, analyticsLogger;
    protected BibleDatabase bibleDb, dbHelper, database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = appContext = baseContext = this;
        prefsHelper = appUtils = PrefsHelper.INSTANCE;
        prefs = appPrefs = preferences = sharedPrefs = prefsHelper.getPreferences(this);
        analytics = tracker = analyticsLogger = AnalyticsLogger.INSTANCE;
        bibleDb = dbHelper = database = BibleDatabase.getInstance(this);
        // An opened screen means the app runs again after an exit through the exit dialog.
        prefsHelper.setAppRunning(this, true);
    }
}
