package app.base.push.core.dispatch;

import android.content.Context;
import android.content.Intent;

/**
 * Hands a delivered push message's payload to the app's push receiver as the RECEIVE broadcast.
 */
public final class PushDispatcher {
    public static final String ACTION_RECEIVE = "com.welnetra.alchemy.push.intent.RECEIVE";
    public static final String KEY_DATA = "com.welnetra.alchemy.core.Data";

    /**
     * The broadcast goes only to this app's package; a message without "data" sends the empty JSON
     * object "{}" instead of null.
     */
    public static void dispatch(Context context, PushMessage message) {
        String data = message.getString("data");
        context.sendBroadcast(new Intent(ACTION_RECEIVE)
                .setPackage(context.getPackageName())
                .putExtra(KEY_DATA, data != null ? data : "{}"));
    }
}
