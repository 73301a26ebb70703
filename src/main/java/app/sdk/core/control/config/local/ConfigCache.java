package app.sdk.core.control.config.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.welnetra.base.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The served config values as JSON, with the time they were saved. Values read back are as Gson
 * parses them (maps, Doubles, Booleans), the same as those of a fresh fetch.
 */
public class ConfigCache {
    private final SharedPreferences mPrefs;

    public ConfigCache(Context context) {
        mPrefs = context.getSharedPreferences("GALDENIX%CONFIG", Context.MODE_PRIVATE);
    }

    /**
     * The whole map replaces the previous one. update_time is wall-clock milliseconds.
     */
    public void saveConfigs(Map<String, Object> configs) {
        // apply updates the in-memory prefs at once and writes to disk later, so getConfigs sees
        // the new map immediately.
        mPrefs.edit().putString("configs", JsonUtils.toJson(configs))
                .putLong("update_time", System.currentTimeMillis()).apply();
    }

    /**
     * Never null: empty before the first save.
     */
    public Map<String, Object> getConfigs() {
        Map<String, Object> configs = JsonUtils.fromJson(mPrefs.getString("configs", null),
                new TypeToken<Map<String, Object>>() {}.getType());
        return configs == null ? new HashMap<String, Object>() : configs;
    }

    /**
     * 0 when nothing was saved yet.
     */
    public long getLastUpdateTime() {
        return mPrefs.getLong("update_time", 0L);
    }
}
