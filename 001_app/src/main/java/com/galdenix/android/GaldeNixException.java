package com.galdenix.android;

/**
 * Unchecked SDK exception carrying a numeric code.
 */
public class GaldeNixException extends RuntimeException {
    public int code;

    public GaldeNixException(String message, int code) {
        super(message);
        this.code = code;
    }

    public GaldeNixException(Throwable cause) {
        super(cause);
        // The code of a wrapped GaldeNixException is kept; any other cause gets the generic code 1.
        if (cause instanceof GaldeNixException) {
            this.code = ((GaldeNixException) cause).getCode();
        } else {
            this.code = 1;
        }
    }

    public int getCode() {
        return this.code;
    }
}
