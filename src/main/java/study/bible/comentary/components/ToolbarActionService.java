/*
 * Handles taps on the toolbar notification's buttons. Each tap arrives as an Intent whose action
 * names the button. On the IntentService worker thread, the service logs the action, stores it
 * under ExtraData and opens the matching screen. While data is not ready, LoadingActivity opens
 * instead and receives the action as its Action extra. For Daily, the stored dailyVerse list is
 * unpacked into extras for VerseActivity.
 */
package study.bible.comentary.components;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import study.bible.comentary.MainActivity;
import study.bible.comentary.activities.VerseActivity;
import study.bible.comentary.mistrewejvo.KilledSusten;
import study.bible.comentary.ui.FavoritesActivity;
import study.bible.comentary.activities.LoadingActivity;

import helpers.AnalyticsLogger;
import helpers.PrefsHelper;

public class ToolbarActionService extends IntentService {
    private final AnalyticsLogger analytics = AnalyticsLogger.INSTANCE;
    private final PrefsHelper prefs = PrefsHelper.INSTANCE;

    public ToolbarActionService() {
        // The string names the worker thread that IntentService creates.
        super("notificationIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        String action = null;
        Context applicationContext = getApplicationContext();

        if (intent != null) {
            action = intent.getAction();
            analytics.logEvent(applicationContext, "Toolbar", "Action", action);
        }
        // A null action is written too, which for SharedPreferences removes the ExtraData key.
        prefs.getPreferences(applicationContext).edit().putString("ExtraData", action).apply();

        if (action != null) {
            Intent openIntent = null;
            ArrayList<String> daily;
            // Screens open directly when data is loaded or no load is needed; otherwise the
            // loading screen gets the action so it can continue with it.
            if (prefs.isDataLoaded(applicationContext) || !prefs.needsDataLoad(applicationContext)) {
                // An action matching no case leaves openIntent null, so nothing is started.
                switch (action) {
                    case "Bible":
                        openIntent = new Intent(applicationContext, MainActivity.class);
                        break;
                    case "Favorites":
                        openIntent = new Intent(applicationContext, FavoritesActivity.class);
                        break;
                    case "Notes":
                        openIntent = new Intent(applicationContext, KilledSusten.class);
                        break;
                    case "Daily":
                        openIntent = new Intent(applicationContext, VerseActivity.class);
                        daily = prefs.getStringList(applicationContext, "dailyVerse");
                        // Read by position: 0 chapter count, 1 verse text, 2 book id, 3 book name,
                        // 4 verse number, 5 chapter number, 7 background; index 6 is not read. The
                        // list needs at least 8 entries, and an empty list opens VerseActivity
                        // without extras.
                        if (daily.size() > 0) {
                            int chapQuant = Integer.parseInt(daily.get(0));
                            String vText = daily.get(1);
                            int bookId = Integer.parseInt(daily.get(2));
                            String bookName = daily.get(3);
                            int vNumber = Integer.parseInt(daily.get(4));
                            int cNumber = Integer.parseInt(daily.get(5));
                            int imgBg = Integer.parseInt(daily.get(7));

                            openIntent.putExtra("ChapQuant", chapQuant);
                            openIntent.putExtra("v_text", vText);
                            openIntent.putExtra("b_name", bookName);
                            openIntent.putExtra("v_number", vNumber);
                            openIntent.putExtra("c_number", cNumber);
                            openIntent.putExtra("b_id", bookId);
                            openIntent.putExtra("imgBg", imgBg);
                            openIntent.putExtra("twoundOtvhm", "Daily");
                        }
                        break;
                    case "Random":
                        // Random opens VerseActivity with no extras.
                        openIntent = new Intent(applicationContext, VerseActivity.class);
                        break;
                    case "Settings":
                        openIntent = new Intent(applicationContext, SettingsActivity.class);
                        break;
                    case "Remember":
                        openIntent = new Intent(applicationContext, MainActivity.class);
                        break;
                }

            } else {
                openIntent = new Intent(applicationContext, LoadingActivity.class);
                openIntent.putExtra("Action", action);
            }

            if (openIntent != null) {
                // NEW_TASK is required to start an activity from a service context; CLEAR_TOP
                // removes activities above an existing instance of the target.
                openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(openIntent);
            }
        }
    }
}
