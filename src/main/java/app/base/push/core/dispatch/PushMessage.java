package app.base.push.core.dispatch;

/**
 * A push message as delivered, read by key.
 */
public abstract class PushMessage {

    /**
     * Returns the value under key, or null when the message has none.
     */
    public abstract String getString(String key);
}
