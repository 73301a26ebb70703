package com.welnetra.base.debug;

import android.util.Log;

import com.welnetra.base.TDLog;

/**
 * Static logging entry points that take a tag and a message.
 */
public final class Logger {


    public static void printThrowable(Throwable throwable) {
        if (TDLog.isDebugEnabled) {
            Log.e(TDLog.TAG, "", throwable);
        }
    }

    /**
     * The args are varargs, so they are meant for formatting into msg.
     */
    public static void debug(String tag, String msg, Object... args) {
        if (TDLog.isDebugEnabled) {
            Log.println(Log.DEBUG, tag, args.length > 0 ? String.format(msg, args) : msg);
        }
    }

    public static void verbose(String tag, String msg, Object... args) {
        if (TDLog.isDebugEnabled) {
            Log.println(Log.VERBOSE, tag, args.length > 0 ? String.format(msg, args) : msg);
        }
    }

    public static void info(String tag, String msg, Object... args) {
        if (TDLog.isDebugEnabled) {
            Log.println(Log.INFO, tag, args.length > 0 ? String.format(msg, args) : msg);
        }
    }

    public static void warn(String tag, String msg, Object... args) {
        if (TDLog.isDebugEnabled) {
            Log.println(Log.WARN, tag, args.length > 0 ? String.format(msg, args) : msg);
        }
    }

    public static void error(String tag, String msg, Object... args) {
        if (TDLog.isDebugEnabled) {
            Log.println(Log.ERROR, tag, args.length > 0 ? String.format(msg, args) : msg);
        }
    }

    /**
     * Takes a Throwable to log alongside the message.
     */
    public static void errorThrowable(String tag, String msg, Throwable e) {
        if (TDLog.isDebugEnabled) {
            Log.e(tag, msg, e);
        }
    }

    public static void infoThrowable(String tag, String msg, Throwable e) {
        if (TDLog.isDebugEnabled) {
            Log.i(tag, msg, e);
        }
    }
}
