package com.galdenix.android.internal.data.model;

/**
 * Base url of the server that serves one kind of request ("host", "config", "offer",
 * "statistic").
 */
public class HostInfo {
    private String name;
    private String url;

    /**
     * Both values are stored as given; neither is checked for null or format.
     */
    public HostInfo(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
