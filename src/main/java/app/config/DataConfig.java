/*
 * Typed read-only view over one nested config object, as handed out by StatisticConfig. Values are
 * expected as strings and are parsed on every read. A constructor argument that is not a
 * LinkedTreeMap leaves it empty, so every getter returns its default.
 */
package app.config;

import com.google.gson.internal.LinkedTreeMap;

public class DataConfig {
    /**
     * Holds a copy of the entries, so the source map can change without affecting this view.
     */
    private LinkedTreeMap<String, Object> mValues = new LinkedTreeMap<>();

    public DataConfig(Object value) {
        if (value instanceof LinkedTreeMap) {
            mValues.putAll((LinkedTreeMap<String, Object>) value);
        }
    }

    /**
     * 上传间隔
     */
    public Long getUploadInterval(Long defaultVal) {
        return getLong("uploadInterval", defaultVal);
    }

    public Integer getKeepStashedFileCount(Integer defaultVal) {
        return getInteger("keepStashedFileCount", defaultVal);
    }

    public Long getMaxPerFileSize(Long defaultVal) {
        return getLong("maxPerFileSize", defaultVal);
    }

    public Long getLong(String key, Long defaultVal) {
        final Object value = mValues.get(key);
        if (value == null) {
            return defaultVal;
        }

        if (value instanceof String) {
            // A non-numeric string such as "abc" makes Long.valueOf throw NumberFormatException. A
            // value of any type other than String, for example a Double, yields the default.
            return Long.valueOf((String) value);
        }

        return defaultVal;
    }

    public Integer getInteger(String key, Integer defaultVal) {
        final Object value = mValues.get(key);
        if (value == null) {
            return defaultVal;
        }

        if (value instanceof String) {
            // Integer.valueOf throws NumberFormatException for a non-numeric string and also for
            // one outside the int range, such as "3000000000".
            return Integer.valueOf((String) value);
        }

        return defaultVal;
    }
}
