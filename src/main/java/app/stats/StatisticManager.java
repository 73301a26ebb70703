/*
 * Ties a RollingDataController and a LogUploader to one singleton UiModule and routes their
 * messages. Registering a store class creates the store, hands it to the controller and subscribes
 * its upload delegate class under the same name. Message 4001 schedules an upload when more than
 * the store's upload frequency has passed since the time recorded in SettingsStore, and 3002
 * records the current time there under the task name. Other ids, or these two without a payload
 * under key 1001, go to the superclass.
 */
package app.stats;

import app.collect.IntKeyMap;
import app.core.UiModule;
import app.core.util.Preconditions;
import app.reflect.InstanceFactory;
import app.upload.cache.FileStore;
import app.upload.cache.PkgDataFileStore;
import app.upload.cache.SettingsStore;
import app.upload.model.PendingEntry;
import app.upload.model.UploadTask;
import app.upload.payload.AppInfoEvent;
import app.upload.payload.BaseInfo;

public class StatisticManager extends UiModule {
  public static StatisticManager sInstance;

  public final RollingDataController rollingController;
  public final LogUploader logUploader;

  public StatisticManager(String appKey, String appSecret) {
    rollingController = new RollingDataController(this);
    logUploader = new LogUploader(this, appKey, appSecret);

    // The built-in store is registered under its class name, the name registerDefaultData writes
    // to.
    registerRollingDataClass(PkgDataFileStore.class.getName(),
        PkgDataFileStore.class);
  }

  public static StatisticManager createInstance(String appId, String token) {
    Preconditions.notEmpty(appId, "appId");
    Preconditions.notEmpty(token, "token");
    // Later calls still validate their arguments but return the first instance and ignore them.
    if (sInstance == null) {
      sInstance = new StatisticManager(appId, token);
    }

    return sInstance;
  }

  public static StatisticManager getInstance() {
    if (sInstance == null) {
      throw new IllegalStateException(
          "StatisticManager::createInstance(String appId, String token) "
              + "needs to be called before StatisticManager::getInstance()");
    }

    return sInstance;
  }

  public final void applyConfig(StatisticManagerConfig config) {
    Preconditions.notNull(config, "StatisticManagerConfig");
    // Passes the built map to both components through onConfigRefresh, which ignores a null map.
    onConfigRefresh(config.getConfig());
  }

  public final void writeRollingData(String name, BaseInfo data) {
    Preconditions.notNull(data, "BaseInfo");
    Preconditions.notEmpty(name, "RollingDataName");
    String dataStr = data.toString();
    // The force-roll flag is passed as the roll argument.
    rollingController.writeData(name, dataStr, data.isForceRoll());
  }

  /**
   * Write system default data.
   */
  public final void registerDefaultData() {
    writeRollingData(PkgDataFileStore.class.getName(), new AppInfoEvent());
  }

  /**
   * Add a rolling data handler for writing [name]'s data into log file, and upload them.
   *
   * @param name Name of the rolling data, which rolling config is bound to the name
   * @param dataClass Class of the rolling data generator
   */
  public final void registerRollingDataClass(String name, Class<? extends FileStore> dataClass) {
    Preconditions.notNull(dataClass, "RollingDataClass");
    Preconditions.notEmpty(name, "RollingDataName");

    FileStore data = InstanceFactory.getInstance(dataClass);
    rollingController.registerHandler(name, data);
    // For a name already registered, the controller keeps its old store, but subscribe still
    // replaces the delegate class.
    logUploader.subscribe(name, data.getUploadDelegateClass());
  }

  @Override
  public void onMessage(int id, IntKeyMap output, Object input) {
    boolean accept = false;
    switch (id) {
      case 4001:
        PendingEntry entry = output.get(1001, null);
        if (entry != null) {
          maybeUpload(entry.name, entry.store);
          accept = true;
        }
        break;
      case 3002:
        UploadTask task = output.get(1001, null);
        if (task != null) {
          InstanceFactory.getInstance(SettingsStore.class).put(task.getName(),
              System.currentTimeMillis());
          accept = true;
        }
        break;
    }

    if (accept) {
      return;
    }

    super.onMessage(id, output, input);
  }

  public final void onConfigRefresh(IntKeyMap config) {
    if (config == null) {
      return;
    }
    rollingController.onConfigRefresh(config);
    logUploader.onConfigRefresh(config);
  }

  public final void maybeUpload(String name, FileStore store) {
    long lastUploadTime = InstanceFactory.getInstance(SettingsStore.class).getLong(name, 0L);
    // Math.abs treats a clock set back like one set forward. Example: a last upload of 1,000,000,
    // a current time of 4,700,000 and a frequency of 3,600,000 give 3,700,000 > 3,600,000, so the
    // upload is scheduled.
    if (Math.abs(System.currentTimeMillis() - lastUploadTime) > store.uploadFrequency()) {
      logUploader.schedule(name, store);
    }
  }
}
