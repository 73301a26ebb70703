package app.stats;

import app.collect.IntKeyMap;

/**
 * Per-store rolling settings, packed into an IntKeyMap under keys 3001 to 3003.
 */
public class RollingDataConfig {
  public IntKeyMap config;

  public RollingDataConfig(RollingDataConfigBuilder builder) {
    // Unset builder fields are null and are stored as null values under their keys.
    config = IntKeyMap.of(3001, builder.rollIntervalMs)
        .put(3002, builder.retryLimit)
        .put(3003, builder.lastPersistTime);
  }

  public static RollingDataConfigBuilder newBuilder() {
    return new RollingDataConfigBuilder();
  }

  public IntKeyMap getConfig() {
    return config;
  }

  /**
   * Builder fields are boxed, so null means not set.
   */
  public static final class RollingDataConfigBuilder {
    /**
     * Interval to roll log file
     */
    public Long rollIntervalMs;
    /**
     * Maximum retry time when rolling failed.
     */
    public Integer retryLimit;

    /**
     * Max persisting time for rolling buffer.
     */
    public Long lastPersistTime;

    public RollingDataConfigBuilder setRollIntervalMs(Long rollIntervalMs) {
      this.rollIntervalMs = rollIntervalMs;
      return this;
    }

    public RollingDataConfigBuilder setRetryLimit(Integer retryLimit) {
      this.retryLimit = retryLimit;
      return this;
    }

    public RollingDataConfigBuilder setLastPersistTime(Long persistTime) {
      this.lastPersistTime = persistTime;
      return this;
    }

    public RollingDataConfig build() {
      return new RollingDataConfig(this);
    }
  }
}
