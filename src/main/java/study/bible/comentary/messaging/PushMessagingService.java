/*
 * Turns Firebase Cloud Messaging data messages into local notifications and registers this
 * install's FCM token. The Title, Description, Link, Extra and BigImg fields are copied with
 * empty-string defaults and passed to PushNotificationHelper. registerFcm fetches the token
 * asynchronously, stores it with the app version in preferences, then registers it with
 * TopicManager and closes the manager after either outcome.
 */
package study.bible.comentary.messaging;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import notifications.PushNotificationHelper;
import helpers.AnalyticsLogger;
import helpers.PrefsHelper;

public class PushMessagingService extends FirebaseMessagingService {
    private final PrefsHelper prefs = PrefsHelper.INSTANCE;
    private final AnalyticsLogger analytics = AnalyticsLogger.INSTANCE;
    private static PushMessagingService instance;

    /**
     * Lazily creates a shared instance by direct construction, outside the messaging framework's
     * own service lifecycle.
     */
    public static PushMessagingService getInstance() {
        if (instance == null) {
            instance = new PushMessagingService();
        }
        return instance;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Every field defaults to an empty string, so a message with missing keys still reaches
        // showNotification with non-null arguments.
        String title = "";
        if (remoteMessage.getData().get("Title") != null) {
            title = remoteMessage.getData().get("Title");
        }
        String desc = "";
        if (remoteMessage.getData().get("Description") != null) {
            desc = remoteMessage.getData().get("Description");
        }
        String link = "";
        if (remoteMessage.getData().get("Link") != null) {
            link = remoteMessage.getData().get("Link");
        }
        String extra = "";
        if (remoteMessage.getData().get("Extra") != null) {
            extra = remoteMessage.getData().get("Extra");
        }
        String bigImg = "";
        if (remoteMessage.getData().get("BigImg") != null) {
            bigImg = remoteMessage.getData().get("BigImg");
        }

        PushNotificationHelper.INSTANCE.showNotification(this, title, desc, link, extra, bigImg);
    }

    @Override
    public void onNewToken(String token) {
        // A refreshed token is not stored here; the token is saved only in registerFcm.
        super.onNewToken(token);
    }

    public void registerFcm(Context context) {
        // The preferences are captured before the asynchronous call and written later from the
        // listener.
        SharedPreferences preferences = prefs.getPreferences(context);

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    // A cancelled task carries no exception and is logged as "null".
                    analytics.logEvent(context, "Register FCM", "Fail", String.valueOf(task.getException()));
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                // The token is saved under registration_id next to the current app version from
                // PrefsHelper; apply writes to disk asynchronously.
                int appVersion = prefs.getAppVersion(context);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("registration_id", token);
                editor.putInt("appVersion", appVersion);
                editor.apply();
                // The result arrives through TopicCallback, and TopicManager is closed in both
                // branches, so it is released on failure and on success.
                TopicManager.INSTANCE.registerToken(token, new TopicCallback() {
                    @Override
                    public void onFailure(String reason) {
                        analytics.logEvent(context, "Register FCM", "Fail", reason);
                        TopicManager.INSTANCE.close();
                    }

                    @Override
                    public void onSuccess(String topic) {
                        analytics.logEvent(context, "Register FCM", "Ok", "Fine");
                        TopicManager.INSTANCE.close();
                    }
                });
            }
        });
    }
}
