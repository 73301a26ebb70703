/*
 * Signals an invalid configuration by passing a fixed message and code 11 to GaldeNixException.
 */
package com.galdenix.android.exception;

import com.galdenix.android.GaldeNixException;

/**
 * 配置无效异常
 */
public class ConfigInvalidException extends GaldeNixException {

    public ConfigInvalidException() {
        super("Config invalid", 11);
    }
}
