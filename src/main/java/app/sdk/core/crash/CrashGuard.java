/*
 * When enabled, becomes the default uncaught-exception handler: it logs and reports crashes, then
 * passes each one to the handler that was the default before it. install creates the instance
 * once, and later calls return it unchanged and ignore their arguments. Identity and channel are
 * static and can be set at any time before a crash to tag its log line.
 */
package app.sdk.core.crash;

import android.content.Context;
import android.util.Log;

import com.bugsnag.android.Bugsnag;

/**
 * Crash capture in front of the crash service: wraps the default uncaught-exception handler,
 * records each crash its filter lets through, and always hands the crash to the previous handler.
 */
public final class CrashGuard implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashGuard";
    private static CrashGuard sInstance;
    private static volatile String sIdentity;
    private static volatile String sChannel;

    private final String apiKey;
    private final Thread.UncaughtExceptionHandler previous;
    private volatile UncaughtExceptionFilter filter;

    private CrashGuard(String apiKey, boolean enableHandler) {
        this.apiKey = apiKey;
        // Captured even when enableHandler is false, and before this object is installed, so
        // previous never refers to itself.
        previous = Thread.getDefaultUncaughtExceptionHandler();
        if (enableHandler) {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public static synchronized CrashGuard install(Context context, String apiKey, boolean enableHandler) {
        if (sInstance == null) {
            sInstance = new CrashGuard(apiKey, enableHandler);
        }
        return sInstance;
    }

    public void setExceptionFilter(UncaughtExceptionFilter filter) {
        this.filter = filter;
    }

    public static void setIdentity(String identity) {
        sIdentity = identity;
    }

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            UncaughtExceptionFilter f = filter;
            // A filter that returns true marks the crash as handled, which skips logging and
            // reporting. The previous handler still runs.
            if (f == null || !f.uncaughtException(thread, ex)) {
                Log.e(TAG, "Crash[key=" + apiKey + ", identity=" + sIdentity + ", channel=" + sChannel
                        + ", thread=" + thread.getName() + "]", ex);
                Bugsnag.notify(ex);
            }
        } catch (Throwable ignored) {
        } finally {
            // Any failure in the filter or in reporting is swallowed, so the previous handler
            // always receives the crash.
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            }
        }
    }
}
