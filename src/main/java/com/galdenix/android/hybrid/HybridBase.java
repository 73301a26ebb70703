/*
 * Base for a hybrid web host. It keeps the application context, builds one OkHttp client whose
 * cache directory comes from getHybridCacheDir, and wraps fetched data as WebResourceResponse
 * objects. Subclasses supply logging, delayed posting and error reporting, which the base itself
 * calls while choosing the cache directory.
 */
package com.galdenix.android.hybrid;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.welnetra.base.util.Preconditions;
import com.welnetra.hybrid.utils.HttpUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;

public abstract class HybridBase {
    protected final Context appContext;
    private OkHttpClient okHttpClient;

    public HybridBase(Context context) {
        Preconditions.checkNotNull(context, "context");
        // The application context is kept when available so the long-lived host does not hold an
        // activity; the given context is used only when it returns null.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            appContext = context;
        } else {
            appContext = applicationContext;
        }
        // Runs during construction, so getHybridCacheDir and any log or reportStatistic call it
        // makes run before subclass constructor bodies.
        okHttpClient = HttpUtils.createHttpClient(context, getHybridCacheDir());
    }

    public WebResourceResponse createResponse(String contentType, String encoding, InputStream
            data, Map<String, String> responseHeaders) {
        WebResourceResponse response = new WebResourceResponse(contentType, encoding, data);
        // Response headers can only be attached from API 21 on; on older versions they are
        // dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            response.setResponseHeaders(responseHeaders);
        }

        return response;
    }

    public Context getContext() {
        return appContext;
    }

    public abstract void log(String tag, int priority, String msg);

    public abstract void postDelayed(Runnable runnable, long delay);

    public abstract void reportStatistic(String msg, int errorCode);

    public File getHybridCacheDir() {
        String path = appContext.getExternalCacheDir() + "/HybridCache/";
        File requestCacheDir = new File(path);
        // The external cache directory is tried first, then the internal one. If both fail, -1003
        // is reported and the internal path is still returned, even though it does not exist.
        if (!requestCacheDir.exists() && !requestCacheDir.mkdir()) {
            log("Hybrid_SonicRuntime", Log.ERROR, "getHybridCacheDir " + "error:make dir(" +
                    requestCacheDir.getAbsolutePath() + ") fail!");
            path = appContext.getCacheDir() + "/HybridCache/";
            requestCacheDir = new File(path);
            if (!requestCacheDir.exists() && !requestCacheDir.mkdir()) {
                log("Hybrid_SonicRuntime", Log.ERROR, "getHybridCacheDir " + "error:make dir(" +
                        requestCacheDir.getAbsolutePath() + ") fail!");
                reportStatistic(path, -1003);
            }
        }
        return requestCacheDir;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
