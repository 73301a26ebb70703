package com.galdenix.android.exception;

import com.galdenix.android.GaldeNixException;

/**
 * Thrown when the SDK is used before it has been initialized.
 */
public class GaldeNixNotInitializedException extends GaldeNixException {
    private static final String MSG = "The SDK has not been initialized, make sure to call GaldeNix.sdkInitialize() first.";

    /**
     * Uses error code 1, the code for calling the SDK before initialization.
     */
    public GaldeNixNotInitializedException() {
        super(MSG, 1);
    }
}
