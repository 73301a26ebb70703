package com.welnetra.base.debug;

/**
 * Static logging entry points that take a tag and a message.
 */
public final class Logger {


    public static void printThrowable(Throwable throwable) {
    }

    /**
     * The args are varargs, so they are meant for formatting into msg.
     */
    public static void debug(String tag, String msg, Object... args) {
    }

    public static void verbose(String tag, String msg, Object... args) {
    }

    public static void info(String tag, String msg, Object... args) {
    }

    public static void warn(String tag, String msg, Object... args) {
    }

    public static void error(String tag, String msg, Object... args) {
    }

    /**
     * Takes a Throwable to log alongside the message.
     */
    public static void errorThrowable(String tag, String msg, Throwable e) {
    }

    public static void infoThrowable(String tag, String msg, Throwable e) {
    }
}
