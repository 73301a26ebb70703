/*
 * Posts notifications through the system NotificationManager.
 */
package sdk.base.lib.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Posts notifications, each under its own id.
 */
public final class NotificationHelper {
    private static final NotificationHelper INSTANCE = new NotificationHelper();

    public static NotificationHelper getInstance() {
        return INSTANCE;
    }

    public void show(Context context, Notification notification) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the millisecond clock cut to an int, so posts made in different milliseconds
        // get different ids and a later one does not replace an earlier one.
        nm.notify((int) System.currentTimeMillis(), notification);
    }
}
