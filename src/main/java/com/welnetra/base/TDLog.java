/*
 * Sends log messages to android.util.Log under one fixed tag, and does so only while a single
 * static debug switch is on; every method checks that switch before any formatting work.
 */
package com.welnetra.base;

import android.util.Log;

/**
 * Logs can be disabled by changing isDebugEnabled.
 */
public final class TDLog {

    public static final String TAG = "GaldeNix";

    /**
     * Starts false, so nothing is logged until it is set to true; it is a plain static field
     * shared by all callers.
     */
    public static boolean isDebugEnabled = false;

    public static void i(String msg, Object... args) {
        if (isDebugEnabled) {
            Log.i(TAG, format(msg, args));
        }
    }

    public static void d(String msg, Object... args) {
        if (isDebugEnabled) {
            Log.d(TAG, format(msg, args));
        }
    }

    /**
     * A call such as w("msg", ex) resolves to this overload rather than the varargs one, so the
     * exception's stack trace is logged.
     */
    public static void w(String msg, Throwable e) {
        if (isDebugEnabled) {
            Log.w(TAG, msg, e);
        }
    }

    public static void w(String msg, Object... args) {
        if (isDebugEnabled) {
            Log.w(TAG, format(msg, args));
        }
    }

    public static void e(String msg, Throwable e) {
        if (isDebugEnabled) {
            Log.e(TAG, String.valueOf(msg), e);
        }
    }

    public static void e(String msg, Object... args) {
        if (isDebugEnabled) {
            Log.e(TAG, format(String.valueOf(msg), args));
        }
    }

    public static void v(String msg, Object... args) {
        if (isDebugEnabled) {
            Log.v(TAG, format(msg, args));
        }
    }

    /**
     * Formats only when arguments are given, so format("50%") stays "50%", while format("%d ms",
     * 7) gives "7 ms".
     */
    private static String format(String msg, Object[] args) {
        if (args.length > 0) {
            msg = String.format(msg, args);
        }
        return msg;
    }
}
