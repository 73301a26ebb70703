package sdk.base.lib.core;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

/**
 * Starts an activity with its parent stack, as opened from a notification.
 */
public final class ActivityLauncher {

    public static void launch(Context context, Class<? extends Activity> cls, Intent intent) {
        TaskStackBuilder builder = TaskStackBuilder.create(context);
        // A null cls adds no parent activities, and only intent is started.
        if (cls != null) {
            builder.addParentStack(cls);
        }
        builder.addNextIntent(intent).startActivities();
    }
}
