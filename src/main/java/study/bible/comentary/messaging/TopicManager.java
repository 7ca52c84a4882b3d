package study.bible.comentary.messaging;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import study.bible.comentary.R;

/**
 * Registers the app's messaging token for the app's topic (R.string.screens_push_topic), so that
 * messages sent to the topic reach this installation. The answer goes to the callback until
 * close() drops it.
 */
public class TopicManager {
    public static final TopicManager INSTANCE = new TopicManager();
    private TopicCallback callback;

    private TopicManager() {
    }

    /**
     * Firebase subscribes the installation's current token, the one registerFcm has just
     * received.
     */
    public void registerToken(String token, TopicCallback topicCallback) {
        callback = topicCallback;
        final String topic = FirebaseApp.getInstance().getApplicationContext().getString(R.string.screens_push_topic);
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (callback == null) {
                    return;
                }
                if (task.isSuccessful()) {
                    callback.onSuccess(topic);
                } else {
                    callback.onFailure(String.valueOf(task.getException()));
                }
            }
        });
    }

    public void close() {
        callback = null;
    }
}
