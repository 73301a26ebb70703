package com.galdenix.android.internal.data.model;

import java.util.List;

public class HostResponse {
    private String deviceNum;
    private String countryCode;
    private List<HostInfo> hostInfoList;

    /**
     * Null when the answer has no host list; each entry is one kind's base url.
     */
    public List<HostInfo> getHostInfoList() {
        return hostInfoList;
    }

    public String getDeviceNum() {
        return deviceNum;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
