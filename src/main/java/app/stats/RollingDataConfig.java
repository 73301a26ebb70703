/*
 * Packs one store's rolling settings into an IntKeyMap: the upload interval under key 3001, the
 * kept stashed-file count under 3002 and the per-file size under 3003;
 * StatisticManagerConfig.addRollingConfig files it by store name.
 */
package app.stats;

import app.collect.IntKeyMap;

public class RollingDataConfig {
  public IntKeyMap config;

  public RollingDataConfig(RollingDataConfigBuilder builder) {
    // Built once in the constructor, so setting builder fields after build() does not change this
    // config.
    config = IntKeyMap.of(3001, builder.uploadInterval)
        .put(3002, builder.keepStashedFileCount)
        .put(3003, builder.maxPerFileSize);
  }

  public static RollingDataConfigBuilder newBuilder() {
    return new RollingDataConfigBuilder();
  }

  public IntKeyMap getConfig() {
    return config;
  }

  /**
   * Fields are boxed, so a setting never given stays null rather than 0.
   */
  public static final class RollingDataConfigBuilder {
    /**
     * Minimum time between uploads of the store (ms)
     */
    public Long uploadInterval;
    /**
     * Number of stashed files kept.
     */
    public Integer keepStashedFileCount;

    /**
     * Work file size that stashes the file (bytes).
     */
    public Long maxPerFileSize;

    public RollingDataConfigBuilder setUploadInterval(Long uploadInterval) {
      this.uploadInterval = uploadInterval;
      return this;
    }

    public RollingDataConfigBuilder setKeepStashedFileCount(Integer keepStashedFileCount) {
      this.keepStashedFileCount = keepStashedFileCount;
      return this;
    }

    public RollingDataConfigBuilder setMaxPerFileSize(Long maxPerFileSize) {
      this.maxPerFileSize = maxPerFileSize;
      return this;
    }

    public RollingDataConfig build() {
      return new RollingDataConfig(this);
    }
  }
}
