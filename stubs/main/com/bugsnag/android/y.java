/*
 * Stand-in for the Bugsnag client's uncaught-exception handler (obfuscated name "y"): notifies
 * the Bugsnag stand-in, then forwards the crash to the handler it wraps.
 */
package com.bugsnag.android;

public class y implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler next;

    public y(Thread.UncaughtExceptionHandler next) {
        this.next = next;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Bugsnag.notify(e);
        if (next != null) {
            next.uncaughtException(t, e);
        }
    }
}
