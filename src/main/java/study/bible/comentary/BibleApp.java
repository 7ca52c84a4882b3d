package study.bible.comentary;

import android.app.Application;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;

import helpers.PrefsHelper;
import study.bible.comentary.components.ToolbarNotificationService;

/**
 * The Application. It starts Firebase (the init provider does not run under every host) and brings the notification toolbar back at app start while it is enabled and
 * not running.
 */
public class BibleApp extends Application {
    private static BibleApp instance;

    public static BibleApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FirebaseApp.initializeApp(this);
        PrefsHelper prefsHelper = PrefsHelper.INSTANCE;
        if (prefsHelper.isToolbarEnabled(this) && !prefsHelper.isToolbarServiceRunning(this)) {
            ContextCompat.startForegroundService(this, new Intent(this, ToolbarNotificationService.class));
        }
    }
}
