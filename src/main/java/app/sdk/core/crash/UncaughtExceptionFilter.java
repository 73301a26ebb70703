package app.sdk.core.crash;

import android.support.annotation.NonNull;

/**
 * Runs on the crashing thread inside CrashGuard; if it throws, the crash is not recorded but still
 * reaches the previous handler.
 */
public interface UncaughtExceptionFilter {
    /** True drops the crash: it is not recorded (the previous handler still gets it). */
    boolean uncaughtException(@NonNull Thread thread, @NonNull Throwable ex);
}
