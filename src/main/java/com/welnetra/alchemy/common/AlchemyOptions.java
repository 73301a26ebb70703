/*
 * Holds the application id, channel and server URL that are handed to the SDK. Instances come only
 * from newBuilder, which checks the application id before seeding a Builder, and build copies the
 * builder's three values into a new options object.
 */
package com.welnetra.alchemy.common;

import app.core.util.Preconditions;

/***
 * 将 AlchemyOptions 通过 Builder 方式，构建。
 */
public class AlchemyOptions {
    public String applicationId; // 一个 APP 分配一个 id
    public String channel; // APP 渠道，比如 Google，baidu 等
    public String serverUrl; // 服务器数据反馈地址

    /**
     * Values are copied at build time, so changing the builder afterwards does not alter options
     * already built.
     */
    private AlchemyOptions(Builder builder) {
        this.applicationId = builder.applicationId;
        this.channel = builder.channel;
        this.serverUrl = builder.serverUrl;
    }

    public static Builder newBuilder(String applicationId) {
        Preconditions.notEmpty(applicationId, "applicationId");
        return new Builder()
                .applicationId(applicationId);
    }

    public static final class Builder {
        public String applicationId;
        public String channel;
        /**
         * Used when serverUrl is never called; channel has no default and stays null unless it is
         * set.
         */
        public String serverUrl = "https://push.example/api";

        /**
         * Private so that a Builder can only be obtained through newBuilder, which has already
         * passed the application id through Preconditions.notEmpty.
         */
        private Builder() {
        }

        public Builder applicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder serverUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        /***
         * build 的时候构造一个  AlchemyOptions 对象
         */
        public AlchemyOptions build() {
            return new AlchemyOptions(this);
        }
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getChannel() {
        return channel;
    }

    public String getServerUrl() {
        return serverUrl;
    }


}
