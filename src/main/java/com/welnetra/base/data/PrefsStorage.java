package com.welnetra.base.data;

import android.content.SharedPreferences;

/**
 * String and int values kept in a {@link SharedPreferences}.
 */
public class PrefsStorage {

    private final SharedPreferences prefs;

    public PrefsStorage(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
