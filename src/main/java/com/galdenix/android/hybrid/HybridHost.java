/*
 * Concrete host that routes hybrid logging to the app Logger, posts delayed work on the main
 * thread and reports errors as HybridException through ErrorReporter.
 */
package com.galdenix.android.hybrid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welnetra.base.debug.Logger;
import com.welnetra.base.thread.SharedExecutors;
import com.welnetra.hybrid.HybridException;
import com.galdenix.android.statistic.ErrorReporter;

public class HybridHost extends HybridBase {
    public static final String TAG = "a";

    private final Handler handler;

    public HybridHost(Context context) {
        super(context);
        SharedExecutors.getExecutor();
        // Bound to the main looper, so runnables given to postDelayed run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void log(String tag, int priority, String msg) {
        // The tag argument is not used: every message is wrapped as Hybrid[msg] and logged under
        // TAG, and priorities other than INFO, WARN and ERROR go to debug.
        msg = String.format("Hybrid[%s]", msg);
        switch (priority) {
            case Log.INFO:
                Logger.info(TAG, msg);
                break;
            case Log.WARN:
                Logger.warn(TAG, msg);
                break;
            case Log.ERROR:
                Logger.error(TAG, msg);
                break;
            default:
                Logger.debug(TAG, msg);
                break;
        }
    }

    @Override
    public void postDelayed(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    @Override
    public void reportStatistic(String msg, int errorCode) {
        ErrorReporter.report(new HybridException(msg, errorCode));
    }
}
