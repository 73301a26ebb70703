package app.config;

import com.google.gson.internal.LinkedTreeMap;

/**
 * Read-only view over the statistic config map as parsed by Gson; any other value type gives an
 * empty config where every getter returns its default.
 */
public class StatisticConfig {
    private LinkedTreeMap<String, Object> mValues = new LinkedTreeMap<>();

    public StatisticConfig(Object value) {
        if (value instanceof LinkedTreeMap) {
            mValues.putAll((LinkedTreeMap<String, Object>) value);
        }
    }

    /**
     * API记录的最大大小
     */
    public Long getMaxSizePerUpload(Long defaultVal) {
        return getLong("maxSizePerUpload", defaultVal);
    }

    /**
     * 上传间隔
     */
    public Long getScheduleInterval(Long defaultVal) {
        return getLong("scheduleInterval", defaultVal);
    }

    /**
     * Only string values are parsed; numbers or other types fall back to defaultVal, and a
     * non-numeric string throws NumberFormatException.
     */
    public Long getLong(String key, Long defaultVal) {
        final Object value = mValues.get(key);
        if (value == null) {
            return defaultVal;
        }

        if (value instanceof String) {
            return Long.valueOf((String) value);
        }

        return defaultVal;
    }

    /**
     * business数据配置
     */
    public DataConfig getEvBusinessDataConfig() {
        final Object value = mValues.get("evBusinessDataConfig");
        // A missing or non-map entry still yields a DataConfig that returns defaults.
        return new DataConfig(value);
    }

    /**
     * product数据配置
     */
    public DataConfig getEvProductDataConfig() {
        final Object value = mValues.get("evProductDataConfig");
        return new DataConfig(value);
    }

    /**
     * pkg数据配置
     */
    public DataConfig getPkgDataConfig() {
        final Object value = mValues.get("pkgDataConfig");
        return new DataConfig(value);
    }
}
