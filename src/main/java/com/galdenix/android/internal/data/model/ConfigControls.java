package com.galdenix.android.internal.data.model;

/**
 * When the field is not set, isSonicEnable returns false.
 */
public class ConfigControls {
    private boolean sonicEnable;

    public boolean isSonicEnable() {
        return sonicEnable;
    }
}
