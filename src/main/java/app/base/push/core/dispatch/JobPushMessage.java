package app.base.push.core.dispatch;

import android.os.PersistableBundle;

/**
 * A push message delivered in a job's extras.
 */
public class JobPushMessage extends PushMessage {
    private final PersistableBundle extras;

    /**
     * Values are read straight from these extras; a missing key gives null.
     */
    public JobPushMessage(PersistableBundle extras) {
        this.extras = extras;
    }

    @Override
    public String getString(String key) {
        return extras.getString(key);
    }
}
