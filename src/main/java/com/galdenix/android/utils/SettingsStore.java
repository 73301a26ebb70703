package com.galdenix.android.utils;

import com.welnetra.base.data.PrefsStorage;

/**
 * Named string settings kept in a {@link PrefsStorage}.
 */
public class SettingsStore {
    private final PrefsStorage storage;

    public SettingsStore(PrefsStorage storage) {
        this.storage = storage;
    }

    /**
     * Calls pass straight to the storage; nothing is cached or changed here.
     */
    public void putString(String key, String value) {
        storage.putString(key, value);
    }

    public String getString(String key, String defValue) {
        return storage.getString(key, defValue);
    }
}
