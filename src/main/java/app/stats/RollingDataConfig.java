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
     * Minimum time between uploads of the store (ms)
     */
    public Long rollIntervalMs;
    /**
     * Number of stashed files kept.
     */
    public Integer retryLimit;

    /**
     * Work file size that stashes the file (bytes).
     */
    public Long lastPersistTime;

    public RollingDataConfigBuilder setUploadInterval(Long rollIntervalMs) {
      this.rollIntervalMs = rollIntervalMs;
      return this;
    }

    public RollingDataConfigBuilder setKeepStashedFileCount(Integer retryLimit) {
      this.retryLimit = retryLimit;
      return this;
    }

    public RollingDataConfigBuilder setMaxPerFileSize(Long persistTime) {
      this.lastPersistTime = persistTime;
      return this;
    }

    public RollingDataConfig build() {
      return new RollingDataConfig(this);
    }
  }
}
