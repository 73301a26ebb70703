package com.welnetra.base.component;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

/**
 * an alarm utility
 */
public final class Alarms {
	public static void schedule(long delay, Intent intent, ActionReceiver receiver) {
		Context context = AppContext.getContext();

		// With request code 0 and FLAG_UPDATE_CURRENT, intents that match by filterEquals share
		// one PendingIntent, and its extras are replaced by the newest call.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		receiver.register(context);

		// The receiver is registered before the alarm is set, so a short delay cannot fire while
		// nobody is listening.
		setAlarm(delay, pending);
	}

	private static void setAlarm(long delay, PendingIntent intent) {
		AlarmManager manager = (AlarmManager) AppContext.getContext().getSystemService(Context.ALARM_SERVICE);

		// 取消现有的操作
		manager.cancel(intent);

		// 设置新的
		manager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, intent);
	}

	public static abstract class ActionReceiver extends BroadcastReceiver {

		private final IntentFilter filter;

		protected ActionReceiver(String...actions) {
			filter = new IntentFilter();
			for (int i = 0; i < actions.length; i++) {
				filter.addAction(actions[i]);
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// One-shot: the receiver unregisters itself before handling. A later alarm needs
			// register again, and a second unregister throws.
			unregister(context);
			onReceived(context, intent);
		}

		protected abstract void onReceived(Context context, Intent intent);

		public void register(Context context) {
			context.registerReceiver(this, this.filter);
		}

		public void unregister(Context context) {
			context.unregisterReceiver(this);
		}
	}
}
