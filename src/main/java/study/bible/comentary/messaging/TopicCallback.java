package study.bible.comentary.messaging;

/**
 * The answer of TopicManager.registerToken: onSuccess with the topic, or onFailure with the
 * reason.
 */
public interface TopicCallback {
    void onSuccess(String topic);

    void onFailure(String reason);
}
