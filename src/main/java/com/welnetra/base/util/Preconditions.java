/*
 * Static argument guards that throw at once, naming the parameter in the message, so a bad
 * argument fails where it is passed rather than later.
 */
package com.welnetra.base.util;

import android.text.TextUtils;

/**
 * 像Guava的Preconditions一样用法
 */
public class Preconditions {

    public static void checkNotNull(Object reference, String parameter) {
        if (reference == null) {
            throw new NullPointerException("Argument '" + parameter + "' cannot be null");
        }
    }

    /**
     * Both null and "" fail, since TextUtils.isEmpty treats them alike.
     */
    public static void checkNotEmpty(String input, String parameter) {
        if (TextUtils.isEmpty(input)) {
            throw new IllegalArgumentException("String '" + parameter + "' cannot be empty");
        }
    }
}
