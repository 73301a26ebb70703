package com.galdenix.android.internal.data.model;

public class HostInfoRequest {
    private final String appId;

    /**
     * Stores the channel as appId, the same way ConfigRequest does.
     */
    public HostInfoRequest(String channel) {
        this.appId = channel;
    }
}
