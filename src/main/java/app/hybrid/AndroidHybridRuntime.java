/*
 * Android implementation of the runtime hooks. Log text is wrapped and routed by Android log
 * priority to TDLog. Delayed tasks run on the main thread's looper. Errors are wrapped in a
 * HybridException and passed to ErrorReporter.
 */
package app.hybrid;

import app.core.executor.ThreadPools;
import com.galdenix.android.statistic.ErrorReporter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galdenix.android.TDLog;

import java.util.concurrent.ExecutorService;

public class AndroidHybridRuntime extends HybridRuntime {

    public final Handler mMainHandler;
    public final ExecutorService executor;

    public AndroidHybridRuntime(Context context) {
        super(context);
        executor = ThreadPools.get();
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void log(String from, int type, String message) {
        // The message fills the %s, so "load" becomes "Hybrid[load]"; the from argument is not
        // logged.
        message = String.format("Hybrid[%s]", message);
        switch (type) {
            case Log.INFO:
                TDLog.i(message);
                break;
            case Log.WARN:
                TDLog.w(message);
                break;
            case Log.ERROR:
                TDLog.e(message);
                break;
            // Any priority other than INFO, WARN or ERROR, such as Log.VERBOSE or Log.DEBUG, is
            // logged at debug level.
            default:
                TDLog.d(message);
                break;
        }
    }

    @Override
    public void postDelayed(Runnable runnable, long delay) {
        // The handler is bound to the main looper, so the runnable runs on the main thread even
        // when this is called from a worker thread.
        mMainHandler.postDelayed(runnable, delay);
    }

    @Override
    public void reportError(String url, int error) {
        ErrorReporter.report(new HybridException(url, error));
    }
}
