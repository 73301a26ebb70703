package com.galdenix.android.internal.data.model;

import java.util.List;

public class ConfigResponse {
    private String sn;
    private List<Config> configs;

    /**
     * Null when the list was never filled; callers must check.
     */
    public List<Config> getConfigs() {
        return configs;
    }

    public String getSn() {
        return sn;
    }
}
