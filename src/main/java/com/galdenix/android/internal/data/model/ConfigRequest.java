package com.galdenix.android.internal.data.model;

public class ConfigRequest {
    /**
     * With no getter, the value is only reachable by reflection, such as JSON serialization.
     */
    private final String appId;

    public ConfigRequest(String channel) {
        this.appId = channel;
    }
}
