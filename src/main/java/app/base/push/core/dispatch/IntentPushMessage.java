package app.base.push.core.dispatch;

import android.os.Bundle;

/**
 * A push message delivered in an intent's extras.
 */
public class IntentPushMessage extends PushMessage {
    private final Bundle extras;

    /**
     * Values are read straight from these extras; a missing key gives null.
     */
    public IntentPushMessage(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public String getString(String key) {
        return extras.getString(key);
    }
}
