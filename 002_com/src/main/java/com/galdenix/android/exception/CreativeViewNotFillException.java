package com.galdenix.android.exception;

import com.galdenix.android.GaldeNixException;

/**
 * Raised when a creative view cannot be loaded; carries error code 2.
 */
public class CreativeViewNotFillException extends GaldeNixException {
    private static final String MSG = "CreativeView fail to load.";

    public CreativeViewNotFillException() {
        super(MSG, 2);
    }
}
