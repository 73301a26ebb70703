package com.galdenix.android.internal.data.model;

import java.util.List;

/**
 * A page and the static resources to preload for it.
 */
public class StaticResourceResponse {
    private String webUrl;
    private List<String> resource;

    public String getWebUrl() {
        return webUrl;
    }

    public List<String> getResource() {
        return resource;
    }
}
