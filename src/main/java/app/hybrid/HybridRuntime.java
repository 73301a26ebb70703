/*
 * Base runtime holding a context and an OkHttpClient built over a hybrid cache directory;
 * subclasses supply logging, delayed posting and error reporting. The constructor calls
 * getCacheDir, which may call the subclass's log and reportError before the subclass constructor
 * has set its fields.
 */
package app.hybrid;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceResponse;

import app.core.util.Preconditions;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import app.web.util.HttpClientFactory;

import okhttp3.OkHttpClient;

public abstract class HybridRuntime {

    public final Context context;
    public OkHttpClient httpClient;

    public HybridRuntime(Context context) {
        Preconditions.notNull(context, "context");
        // The application context is kept when there is one, so a passed Activity is not retained
        // by the runtime.
        Context applicationContext = context.getApplicationContext();
        if (null == applicationContext) {
            this.context = context;
        } else {
            this.context = applicationContext;
        }

        httpClient = HttpClientFactory.createHttpClient(context, getCacheDir());
    }

    public abstract void log(String from, int priority, String message);

    public abstract void postDelayed(Runnable runnable, long millis);

    public abstract void reportError(String url, int error);

    public WebResourceResponse createResponse(String mimeType, String encoding, InputStream response, Map<String, String> headers) {
        WebResourceResponse res = new WebResourceResponse(mimeType, encoding, response);
        // Response headers can only be set from Lollipop on; on earlier versions they are dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            res.setResponseHeaders(headers);
        }
        return res;
    }

    public Context getContext() {
        return context;
    }

    public File getCacheDir() {
        // The external cache is tried first, then the internal cache. If both mkdir calls fail,
        // the error is logged and reported with code -1003, and the directory is still returned.
        File dir = new File(context.getExternalCacheDir() + "/HybridCache/");
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                log("Hybrid_SonicRuntime", Log.ERROR, "getHybridCacheDir error:make dir(" + dir.getAbsolutePath() + ") fail!");
                String fallbackPath = context.getCacheDir() + "/HybridCache/";
                dir = new File(fallbackPath);

                if (!dir.exists()) {
                    if (!dir.mkdir()) {
                        log("Hybrid_SonicRuntime", Log.ERROR, "getHybridCacheDir error:make dir(" + dir.getAbsolutePath() + ") fail!");
                        reportError(fallbackPath, -1003);
                    }
                }
            }
        }
        return dir;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }
}
