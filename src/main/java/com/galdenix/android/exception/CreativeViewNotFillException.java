/*
 * Signals that a creative view failed to load, passing the shared MSG text and code 2 upward.
 */
package com.galdenix.android.exception;

import com.galdenix.android.GaldeNixException;

/**
 * CreativeView加载失败异常
 */
public class CreativeViewNotFillException extends GaldeNixException {

    public static final String MSG = "CreativeView fail to load.";

    public CreativeViewNotFillException() {
        super(MSG, 2);
    }
}
