/*
 * Gives a subclass a private SharedPreferences file named at construction, fetched through the
 * application context on each access.
 */
package app.service;

import com.welnetra.base.component.AppContext;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

public abstract class PrefsBackedStore
                extends ServiceHolder {
    public static final HashSet<String> registry = new HashSet<>();
    public final String prefsName;

    public PrefsBackedStore(String name) {
        prefsName = name;
    }

    public final SharedPreferences prefs() {
        return AppContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void put(String key, long value) {
        // apply updates memory at once and writes to disk in the background.
        prefs().edit()
                        .putLong(key, value)
                        .apply();
    }
}
