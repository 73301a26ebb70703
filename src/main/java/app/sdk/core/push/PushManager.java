package app.sdk.core.push;

import android.content.Context;

/**
 * Early push hook of the SDK start; its likely job, registering with GCM, can't be had here.
 */
public final class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Has no effect, so calling it more than once changes nothing.
     */
    public void init(Context context) {
    }
}
