package com.galdenix.android.exception;

import com.galdenix.android.GaldeNixException;

/**
 * A loaded creative that could not be shown (for example its image failed to load).
 */
public class CreativeViewShowException extends GaldeNixException {

    /**
     * Created by InnerCreativeDelegate.performShow when it receives a non-empty message.
     */
    public CreativeViewShowException(String message) {
        // Error code 3 marks a CreativeView that failed to show.
        super(message, 3);
    }
}
