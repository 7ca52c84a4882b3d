package helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Analytics events and screen views. There is no analytics service: they go to the log.
 */
public class AnalyticsLogger {
    public static final AnalyticsLogger INSTANCE = new AnalyticsLogger();
    private static final String TAG = "Analytics";

    private AnalyticsLogger() {
    }

    public void logEvent(Context context, String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }

    public void logScreen(Activity activity, String screenName) {
        Log.i(TAG, "Screen: " + screenName);
    }

    public void trackScreen(Activity activity, String screenName) {
        logScreen(activity, screenName);
    }
}
