/*
 * Builds the service-wide config map that StatisticManager.applyConfig sends down: headers (3006),
 * host (3008) and the upload byte limit (3005) go to LogUploader, while the roll interval (3004)
 * and per-store configs keyed by store name (3007) go to RollingDataController.
 */
package app.stats;

import app.collect.IntKeyMap;

import java.util.HashMap;
import java.util.Map;

public class StatisticManagerConfig {
  public IntKeyMap config;

  public StatisticManagerConfig(StatisticManagerConfigBuilder builder) {
    config = IntKeyMap.of(3006, builder.header)
        .put(3004, builder.rollIntervalMs)
        .put(3005, builder.maxUploadBytes)
        .put(3007, builder.rollingConfigs)
        .put(3008, builder.host);
  }

  public static StatisticManagerConfigBuilder newBuilder() {
    return new StatisticManagerConfigBuilder();
  }

  public IntKeyMap getConfig() {
    return config;
  }

  public static final class StatisticManagerConfigBuilder {
    public Long rollIntervalMs;
    public Long maxUploadBytes;

    /**
     * Http headers for uploading requests
     */
    public final Map<String, String> header = new HashMap<>(8);

    /**
     * Configs for DataHandlers
     */
    public final Map<String, IntKeyMap> rollingConfigs = new HashMap<>(8);

    /**
     * Upload target
     */
    public String host;

    /**
     * A null argument leaves the earlier value in place, as in setMaxUploadBytes.
     */
    public StatisticManagerConfigBuilder setRollInterval(Long rollIntervalMs) {
      if (rollIntervalMs == null) {
        return this;
      }

      this.rollIntervalMs = rollIntervalMs;
      return this;
    }

    public StatisticManagerConfigBuilder setMaxUploadBytes(Long maxBytes) {
      if (maxBytes == null) {
        return this;
      }

      this.maxUploadBytes = maxBytes;
      return this;
    }

    /**
     * Device ID and channel are ordinary headers under fixed keys; a later value for the same key
     * replaces an earlier one.
     */
    public StatisticManagerConfigBuilder setDeviceId(String deviceId) {
      addRequestHeader("deviceId", deviceId);
      return this;
    }

    public StatisticManagerConfigBuilder setChannel(String channel) {
      addRequestHeader("channel", channel);
      return this;
    }

    public StatisticManagerConfigBuilder addRequestHeader(String key, String value) {
      header.put(key, value);
      return this;
    }

    /**
     * Takes the config's map now and stores it under the store name that RollingDataController
     * looks up in dataHandlers.
     */
    public StatisticManagerConfigBuilder addRollingConfig(String name, RollingDataConfig config) {
      rollingConfigs.put(name, config.getConfig());
      return this;
    }

    /**
     * Unlike the two numeric setters, a null host is stored as given.
     */
    public StatisticManagerConfigBuilder setHost(String host) {
      this.host = host;
      return this;
    }

    public StatisticManagerConfig build() {
      return new StatisticManagerConfig(this);
    }
  }
}
