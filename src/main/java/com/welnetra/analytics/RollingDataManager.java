/*
 * Buffers records per named model, writes them on the main thread and rolls each written model on
 * a timer. writeData posts to the main thread, where a loaded model takes the record directly;
 * otherwise the record is queued in pendingWrites and the model is asked to load. Bus messages
 * carrying a registered model drive the rest: 5001 flushes that model's queue, 5003 marks it for
 * rolling and arms an alarm, and 5002 clears the mark and forwards a 4001 roll event.
 */
package com.welnetra.analytics;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welnetra.analytics.event.RollEvent;
import com.welnetra.analytics.model.RollingData;
import com.welnetra.base.Dispatcher;
import com.welnetra.base.MessageHandler;
import com.welnetra.base.collection.Params;
import com.welnetra.base.component.Alarms;
import com.welnetra.base.component.MainPoster;
import com.welnetra.base.debug.Logger;
import com.welnetra.base.util.EmptyUtils;
import com.welnetra.base.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Log manager is responsible for saving log records into a log file based on a time schedule.
 */
class RollingDataManager implements MessageHandler {
	private static final String TAG = "a";
	private static final String WRITE_TICK_ACTION = RollingDataManager.class.getName() + ".WriteTick";
	/**
	 * Default alarm delay of one minute (60000 ms), used until config key 3004 overrides it.
	 */
	private static final long ROLL_INTERVAL = TimeUnit.MINUTES.toMillis(1);

	private final Dispatcher eventBus;
	private final Map<String, RollingData> rollingData;
	private final Map<String, List<String>> pendingWrites;
	/**
	 * Names written since the last alarm tick. The tick rolls each registered one once and then
	 * empties the set.
	 */
	private final Set<String> pendingRollNames;
	private final Alarms.ActionReceiver rollAlarmReceiver = new Alarms.ActionReceiver(WRITE_TICK_ACTION) {
		@Override
		protected void onReceived(Context context, Intent intent) {
			Logger.debug(TAG, "Alarm tick, start roll pending[%d] data", pendingRollNames.size());
			for (String rollName : pendingRollNames) {
				if (rollingData.containsKey(rollName)) {
					rollingData.get(rollName).roll();
				}
			}
			pendingRollNames.clear();
		}
	};
	private long rollDelayMs;

	public RollingDataManager(Dispatcher dispatcher) {
		eventBus = dispatcher;
		rollingData = new HashMap<>();
		pendingWrites = new ConcurrentHashMap<>();
		pendingRollNames = new HashSet<>();

		eventBus.subscribe(this);
		rollDelayMs = ROLL_INTERVAL;
	}

	private String findName(RollingData data) {
		String result = null;
		for (Map.Entry<String, RollingData> e : rollingData.entrySet()) {
			// Lookup is by identity, so an equal but distinct model object finds no name.
			if (e.getValue() == data) {
				result = e.getKey();
				break;
			}
		}
		return result;
	}

	private void flushPending(String name) {
		List<String> records = pendingWrites.remove(name);
		if (EmptyUtils.isEmpty(records)) {
			return;
		}

		// Records are joined with no separator; for example, "a" and "b" become "ab". Any
		// delimiter has to be part of the records themselves.
		StringBuilder joined = new StringBuilder();
		for (String record : records) {
			joined.append(record);
		}
		// The joined text goes back through writeData unforced, so if the model is still not
		// loaded it is queued again.
		writeData(name, joined.toString(), false);
	}

	private void postRollEvent(String name, RollingData model) {
		pendingRollNames.remove(name);
		putEvent(new RollEvent(4001, name, model));
	}

	private void scheduleRoll(String name) {
		Logger.debug(TAG, "[%s]Wrote data, schedule alarm", name);
		// Every written name joins the pending set, so all names written before the next tick roll
		// together when it fires.
		pendingRollNames.add(name);

		Intent intent = new Intent();
		intent.setAction(WRITE_TICK_ACTION);
		Alarms.schedule(rollDelayMs, intent, rollAlarmReceiver);
	}

	private void putEvent(RollEvent event) {
		eventBus.put(event.code, Params.of(1001, event));
	}

	private void appendPending(String name, String record) {
		// Empty records are dropped rather than buffered.
		if (TextUtils.isEmpty(record)) {
			return;
		}

		List<String> recordList = pendingWrites.get(name);
		if (recordList == null) {
			recordList = new ArrayList<>();
			pendingWrites.put(name, recordList);
		}
		recordList.add(record);
	}

	public void onConfigRefresh(Params config) {
		if (config == null) {
			return;
		}

		rollDelayMs = config.getOrDefault(3004, rollDelayMs);
		Map<String, Params> paramMap = config.getOrDefault(3007, Collections.<String, Params>emptyMap());
		// Per-model settings under key 3007 are keyed by name; entries for unregistered names are
		// skipped.
		for (Map.Entry<String, Params> entry : paramMap.entrySet()) {
			RollingData data = rollingData.get(entry.getKey());
			if (data == null) {
				continue;
			}
			data.onConfigRefresh(entry.getValue());
		}
	}

	public void registerModel(String name, RollingData model) {
		// Empty and already registered names are ignored, so the first model registered under a
		// name is the one kept.
		if (StringUtils.isEmpty(name) || rollingData.containsKey(name)) {
			return;
		}

		rollingData.put(name, model);
		model.bindServiceController(eventBus);
	}

	public void writeData(final String name, final String data, final boolean force) {
		// Unregistered names are dropped before anything is posted, so the lookup inside run()
		// finds a model.
		if (!rollingData.containsKey(name)) {
			return;
		}

		MainPoster.post(new Runnable() {
			@Override
			public void run() {
				RollingData rollingData = RollingDataManager.this.rollingData.get(name);
				if (rollingData.loaded()) {
					rollingData.write(data, force);
				} else {
					appendPending(name, data);
					rollingData.load();
				}
			}
		});
	}

	@Override
	public boolean handleMessage(int code, Params args, Params result) {
		// Messages with no model under key 2001, or with a model not registered here, return false
		// and stay unhandled.
		RollingData data = (RollingData) args.get(2001);
		if (data == null) {
			return false;
		}

		String name = findName(data);
		if (StringUtils.isEmpty(name)) {
			return false;
		}

		switch (code) {
			case 5001:
				flushPending(name);
				break;
			case 5002:
				postRollEvent(name, data);
				break;
			case 5003:
				scheduleRoll(name);
				break;
			default:
				return false;
		}

		return true;
	}
}
