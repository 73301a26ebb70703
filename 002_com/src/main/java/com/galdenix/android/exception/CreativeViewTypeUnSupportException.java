package com.galdenix.android.exception;

import com.galdenix.android.GaldeNixException;

/**
 * Raised for an unsupported creative view type; the type is formatted into the message, code 21.
 */
public class CreativeViewTypeUnSupportException extends GaldeNixException {
    private static final String MSG = "Current CreativeView type[%s] UnSupport.";

    public CreativeViewTypeUnSupportException(String type) {
        super(String.format(MSG, type), 21);
    }
}
