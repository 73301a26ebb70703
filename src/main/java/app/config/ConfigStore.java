/*
 * Snapshot of remote config values behind typed getters with defaults. A value may be stored bare
 * or wrapped in a map under "data", and getLong also accepts a Double, which it truncates.
 */
package app.config;

import java.util.Collections;
import java.util.Map;

/**
 * a snapshot of remote config values at that time.
 */
public class ConfigStore {
    /**
     * Empty until setConfigs runs, so every getter returns its default before then.
     */
    private Map<String, Object> mConfigs = Collections.emptyMap();

    /**
     * A key that maps to null counts the same as a missing key.
     */
    public Object get(String key, Object defaultValue) {
        if (!mConfigs.containsKey(key)) {
            return defaultValue;
        }

        if (mConfigs.get(key) == null) {
            return defaultValue;
        }

        return mConfigs.get(key);
    }

    public Object get(String key) {
        return get(key, null);
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        Object value = get(key, defaultVal);
        if (value instanceof Map) {
            value = ((Map) value).get("data");
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }

        return defaultVal;
    }

    public long getLong(String key, long defaultVal) {
        Object value = get(key, defaultVal);
        if (value instanceof Map) {
            value = ((Map) value).get("data");
        }

        if (value instanceof Double) {
            // Truncates toward zero, so 43200000.9 becomes 43200000.
            value = ((Double) value).longValue();
        }

        if (value instanceof Long) {
            return (Long) value;
        }

        return defaultVal;
    }

    public void setConfigs(Map<String, Object> configs) {
        // Wraps the caller's map without copying it, so later changes to that map still show here.
        // A null argument makes this throw NullPointerException.
        mConfigs = Collections.unmodifiableMap(configs);
    }
}
