/*
 * Installs a crash-collection handler during init and tags reports with the device id and the
 * channel. A filter decides per uncaught exception from its thread and its stack trace text. start
 * does nothing, so all setup happens in init.
 */
package app.control;

import app.sdk.core.crash.CrashGuard;
import app.sdk.core.crash.UncaughtExceptionFilter;
import com.welnetra.base.util.IdentityUtils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galdenix.android.TDLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeoutException;

public final class CrashReporter implements SdkModule {
    public final String channel;

    public CrashReporter(String channel) {
        this.channel = channel;
    }

    /**
     * Renders the full printed stack trace, including causes, into a String; the writer is closed
     * even if printing throws.
     */
    public static String getStackTraceString(Throwable tr) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            tr.printStackTrace(pw);
            return sw.toString();
        } finally {
            pw.close();
        }
    }

    @Override
    public void init(Context context) {
        // The filter returns true for a TimeoutException on the FinalizerWatchdogDaemon thread. It
        // returns false when the trace mentions com.galdenix.android or when building the trace
        // throws, and true otherwise.
        CrashGuard.install(context, "YOUR_CRASH_APP_KEY", true)
                .setExceptionFilter(new UncaughtExceptionFilter() {
                    @Override
                    public boolean uncaughtException(@NonNull Thread thread, @NonNull Throwable ex) {
                        // The thread name must match exactly and the exception must be a
                        // TimeoutException; either alone falls through to the trace check.
                        if (thread.getName().equals("FinalizerWatchdogDaemon") &&
                                ex instanceof TimeoutException) {
                            return true;
                        }

                        // only crashes coming from the SDK itself are kept
                        try {
                            if (getStackTraceString(ex).contains("com.galdenix.android")) {
                                return false;
                            }
                        } catch (Exception e) {
                            TDLog.w(e.getMessage());
                            return false;
                        }
                        return true;
                    }
                });

        // Identity and channel are set after install, on the static CrashGuard entry point.
        CrashGuard.setIdentity(IdentityUtils.getDeviceId());
        CrashGuard.setChannel(channel);
    }

    @Override
    public void start() { }
}
