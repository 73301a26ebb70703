package app.sdk.core.push;

import android.content.Context;

/**
 * Early push hook of the SDK start: keeps the application context.
 */
public final class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Context mContext;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
    }
}
