/*
 * Routes writes to named FileStore instances and rolls them on an alarm. writeData posts to
 * MainDispatcher; a store not yet loaded gets its data queued in pendingWrites while loading
 * starts. Messages carrying a registered store under key 2001 drive the rest: 5001 flushes the
 * queue, 5003 records the name and schedules a broadcast alarm whose receiver rolls each recorded
 * store, and 5002 drops the name and sends a 4001 PendingEntry that StatisticManager turns into an
 * upload check. dataHandlers, pendingWrites and pendingRollNames are plain collections shared by
 * these paths.
 */
package app.stats;

import app.collect.IntKeyMap;
import app.core.MessageHandler;
import app.core.UiModule;
import com.welnetra.base.util.EmptyUtils;
import app.core2.AlarmHelper;
import app.core2.MainDispatcher;
import app.log.TrackingLog;
import app.upload.cache.FileStore;
import app.upload.model.PendingEntry;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class RollingDataController implements MessageHandler {
  public static final String TAG = "c";

  // Initiate from a alarm to roll all data files
  public static final String WRITE_TICK_ACTION = RollingDataController.class.getName() + ".WriteTick";

  /**
   * Default roll interval of one minute; key 3004 replaces it.
   */
  public static final long ALARM_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);

  public final Map<String, FileStore> dataHandlers;
  public final UiModule mServiceController;
  public long rollIntervalMs;

  public final Map<String, List<String>> pendingWrites;
  /**
   * Names written since the last alarm tick; it is a set, so repeated writes roll a store once per
   * tick.
   */
  public final Set<String> pendingRollNames;

  public RollingDataController(UiModule serviceController) {
    mServiceController = serviceController;

    dataHandlers = new HashMap<>();
    pendingWrites = new HashMap<>();
    pendingRollNames = new HashSet<>();

    mServiceController.addListener(this);

    // Default
    rollIntervalMs = ALARM_INTERVAL_MS;
  }

  public void onConfigRefresh(IntKeyMap config) {
    if (config == null) {
      return;
    }

    rollIntervalMs = config.get(3004, rollIntervalMs);

    // Only names with a registered handler receive their config; others are skipped.
    Map<String, IntKeyMap> configs = config.get(3007, Collections.<String, IntKeyMap>emptyMap());
    for (Map.Entry<String, IntKeyMap> entry : configs.entrySet()) {
      FileStore handler = dataHandlers.get(entry.getKey());
      if (handler == null) {
        continue;
      }

      dataHandlers.get(entry.getKey()).onConfigRefresh(entry.getValue());
    }
  }

  public void registerHandler(String name, FileStore handler) {
    // Empty and duplicate names are ignored, so the first registration wins.
    if (EmptyUtils.isEmpty(name) || dataHandlers.containsKey(name)) {
      return;
    }
    dataHandlers.put(name, handler);
    pendingWrites.put(name, new ArrayList<String>());
    handler.bindServiceController(mServiceController);
  }

  public void writeData(final String name, final String data, final boolean roll) {
    if (!dataHandlers.containsKey(name)) {
      return;
    }

    MainDispatcher.post(new Runnable() {
      @Override
      public void run() {
        FileStore store = dataHandlers.get(name);
        if (store.loaded()) {
          store.write(data, roll);
        } else {
          // The roll flag is not queued: rollPendingData later writes the queued data with roll
          // false.
          pendingWrites.get(name).add(data);
          store.load();
        }
      }
    });
  }

  @Override
  public boolean handleMessage(int id, IntKeyMap data, IntKeyMap output) {
    // Messages without a store, or with one not registered here, return false.
    FileStore store = data.get(2001);
    if (store == null) {
      return false;
    }
    String name = findNameOf(store);
    if (EmptyUtils.isEmpty(name)) {
      return false;
    }

    switch (id) {
      case 5001:
        rollPendingData(name);
        break;
      case 5002:
        finishRoll(name, store);
        break;
      case 5003:
        scheduleRollAlarm(name);
        break;
      default:
        return false;
    }

    return true;
  }

  public final String findNameOf(FileStore store) {
    String name = null;
    for (Map.Entry<String, FileStore> entry : dataHandlers.entrySet()) {
      if (entry.getValue() == store) {
        name = entry.getKey();
        break;
      }
    }
    return name;
  }

  public final void rollPendingData(String name) {
    // Joins queued fragments with no separator and writes them as one non-roll write; the queued
    // list is cleared so a later load does not write them again.
    if (!pendingWrites.containsKey(name) || pendingWrites.get(name).isEmpty()) {
      return;
    }

    List<String> pendingWritesOfName = pendingWrites.get(name);
    StringBuilder sb = new StringBuilder();
    for (String s : pendingWritesOfName) {
      sb.append(s);
    }
    pendingWritesOfName.clear();

    // Example: queued "a" and "b" become one write "ab", which goes through writeData and its load
    // check again.
    writeData(name, sb.toString(), false);
  }

  public final void finishRoll(String name, FileStore store) {
    // Removing the name keeps the next tick from rolling the store unless a later 5003 adds it
    // back.
    pendingRollNames.remove(name);
    postRollEvent(new PendingEntry(4001, name, store));
  }

  /**
   * Schedules an alarm that rolls the pending data
   */
  public final void scheduleRollAlarm(String name) {
    TrackingLog.info(TAG, "[%s]Wrote data, schedule alarm", name);
    pendingRollNames.add(name);
    Intent intent = new Intent();
    intent.setAction(WRITE_TICK_ACTION);
    // Reads rollIntervalMs at each call, so a changed interval applies from the next alarm
    // scheduled.
    AlarmHelper.scheduleBroadcast(rollIntervalMs, intent, rollAlarmReceiver);
  }

  public final void postRollEvent(PendingEntry data) {
    mServiceController.sendMessage(data.id, IntKeyMap.of(1001, data));
  }

  public final AlarmHelper.ActionReceiver rollAlarmReceiver = new AlarmHelper.ActionReceiver(WRITE_TICK_ACTION) {
    @Override
    public void handle(Context context, Intent intent) {
      // Rolls each recorded name that still has a handler, then clears the whole set.
      TrackingLog.info(TAG, "Alarm tick, start roll pending[%d] data", pendingRollNames.size());
      for (String name : pendingRollNames) {
        if (!dataHandlers.containsKey(name)) {
          continue;
        }

        dataHandlers.get(name).roll();
      }
      pendingRollNames.clear();
    }
  };
}
