/*
 * Schedules one-shot broadcasts: an ActionReceiver subclass is registered for its actions, then an
 * elapsed-time alarm fires the intent, and on first delivery the receiver unregisters itself
 * before running handle.
 */
package app.core2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

public final class AlarmHelper {
    public static abstract class ActionReceiver extends BroadcastReceiver {
        public final IntentFilter filter = new IntentFilter();
        public ActionReceiver(String... actions) {
            for (String action : actions) {
                filter.addAction(action);
            }
        }
        public boolean registered;
        public void register(Context context) {
            // The receiver is registered in code, so it only hears broadcasts while this process
            // is alive. Registered once until its tick, so a tick is not delivered to it twice.
            if (registered) {
                return;
            }
            registered = true;
            context.registerReceiver(this, filter);
        }
        public void unregister(Context context) {
            // The flag is cleared first so that a later register call goes through again.
            registered = false;
            context.unregisterReceiver(this);
        }

        /* one-shot: the receiver unregisters itself before handling */
        @Override
        public void onReceive(Context context, Intent intent) {
            unregister(context);
            handle(context, intent);
        }

        public abstract void handle(Context context, Intent intent);
    }

    public static void scheduleBroadcast(long triggerAfter, Intent intent, ActionReceiver receiver) {
        Context appContext = com.welnetra.base.component.AppContext.getContext();
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every intent that
        // compares equal, replacing its extras with this intent's.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Registering before the alarm is set means the receiver is already listening when the
        // broadcast arrives.
        receiver.register(appContext);
        scheduleAlarm(triggerAfter, pendingIntent);
    }

    public static void scheduleAlarm(long triggerAfter, PendingIntent pendingIntent) {
        Context appContext = com.welnetra.base.component.AppContext.getContext();
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first drops any alarm already set for an equal PendingIntent; triggerAfter
        // counts milliseconds from now, and ELAPSED_REALTIME does not wake a sleeping device.
        alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + triggerAfter, pendingIntent);
    }
}
