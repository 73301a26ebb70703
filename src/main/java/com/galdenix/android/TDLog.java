/*
 * Static wrappers over android.util.Log, one per level, that run the message through String.format
 * only when arguments are passed.
 */
package com.galdenix.android;

import android.util.Log;

/**
 * Every method logs under the "GaldeNix" tag, and only while debug mode is enabled.
 */
public final class TDLog {
    public static final String TAG = "GaldeNix";

    public static void i(String s, Object... args) {
        if (GaldeNix.isDebugEnabled()) {
            Log.i(TAG, format(s, args));
        }
    }

    public static void d(String s, Object... args) {
        if (GaldeNix.isDebugEnabled()) {
            Log.d(TAG, format(s, args));
        }
    }

    /**
     * A single Throwable argument selects this overload over the varargs one, so the stack trace
     * goes to Log instead of into the format arguments.
     */
    public static void w(String s, Throwable throwable) {
        if (GaldeNix.isDebugEnabled()) {
            Log.w(TAG, s, throwable);
        }
    }

    public static void w(String s, Object... args) {
        if (GaldeNix.isDebugEnabled()) {
            Log.w(TAG, format(s, args));
        }
    }

    public static void e(String s, Throwable throwable) {
        if (GaldeNix.isDebugEnabled()) {
            // String.valueOf turns a null message into the text "null" before logging.
            Log.e(TAG, String.valueOf(s), throwable);
        }
    }

    public static void e(String s, Object... args) {
        if (GaldeNix.isDebugEnabled()) {
            // A null message becomes "null" first, so String.format never receives a null format
            // string.
            Log.e(TAG, format(String.valueOf(s), args));
        }
    }

    public static void v(String s, Object... args) {
        if (GaldeNix.isDebugEnabled()) {
            Log.v(TAG, format(s, args));
        }
    }

    /**
     * With no arguments the string is returned as is, so a literal percent sign passes through
     * only then: format("50%", new Object[0]) returns "50%", while any args make "%" a format
     * specifier.
     */
    public static String format(String s, Object[] args) {
        if (args.length > 0) {
            s = String.format(s, args);
        }
        return s;
    }

}
