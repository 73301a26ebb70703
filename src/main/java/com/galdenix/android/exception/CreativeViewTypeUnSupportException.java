/*
 * Signals an unsupported creative view type by putting the type name into MSG and passing code 21.
 */
package com.galdenix.android.exception;

import com.galdenix.android.GaldeNixException;

/**
 * CreativeView不支持异常
 */
public class CreativeViewTypeUnSupportException extends GaldeNixException {

    public static final String MSG = "Current CreativeView type[%s] UnSupport.";

    /**
     * @param adType 不支持的CreativeView类型
     */
    public CreativeViewTypeUnSupportException(String adType) {
        // The type replaces %s, so a null adType produces "Current CreativeView type[null]
        // UnSupport."
        super(String.format(MSG, adType), 21);
    }
}
