package com.welnetra.base.data;

import com.welnetra.base.component.AppContext;

/**
 * Identity values the SDK keeps across process restarts.
 */
public final class DataStore {

    private static final String KEY_DEVICE_NUM = "device_num";
    private static final String KEY_SERIAL_NUM = "serial_num";
    private static final String KEY_GAID = "gaid";
    private static final String KEY_STORED_ID = "stored_id";
    private static final String KEY_SDK_VERSION = "sdk_ver";

    private static DataStore instance;

    private final PreferenceStore store;

    private DataStore() {
        store = new PreferenceStore(AppContext.getContext(), "GALDENIX%DATA_STORE");
    }

    public static synchronized DataStore getInstance() {
        if (instance == null) {
            instance = new DataStore();
        }
        return instance;
    }

    public String getDeviceNum() {
        return store.getString(KEY_DEVICE_NUM, null);
    }

    public void setDeviceNum(String deviceNum) {
        store.putString(KEY_DEVICE_NUM, deviceNum);
    }

    public String getSerialNum() {
        return store.getString(KEY_SERIAL_NUM, null);
    }

    public void setSerialNum(String serialNum) {
        store.putString(KEY_SERIAL_NUM, serialNum);
    }

    public String getGaid() {
        return store.getString(KEY_GAID, null);
    }

    public String getStoredId() {
        return store.getString(KEY_STORED_ID, null);
    }

    public void setStoredId(String id) {
        store.putString(KEY_STORED_ID, id);
    }

    public String getId() {
        return getStoredId();
    }

    /**
     * Records the SDK version code that last ran.
     */
    public void track(int sdkVersion) {
        store.putInt(KEY_SDK_VERSION, sdkVersion);
    }
}
