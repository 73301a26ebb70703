/*
 * Signals use of the SDK before initialization, passing the fixed MSG text and code 1 to
 * GaldeNixException.
 */
package com.galdenix.android.exception;

import com.galdenix.android.GaldeNixException;

public class GaldeNixNotInitializedException extends GaldeNixException {

    public static final String MSG = "The SDK has not been initialized, make sure to call GaldeNix.sdkInitialize() first.";

    public GaldeNixNotInitializedException() {
        super(MSG, 1);
    }
}
