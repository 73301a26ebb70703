/*
 * Lazily created singleton that sits between hybrid views and the app. It handles bridge messages,
 * forwards page events to the current client, and answers intercepted requests from the preload
 * cache or the resource loader. init must run with a non-null Context before getContext,
 * startPreload, onUrlLoaded or intercept are used, because runtime and loader are only assigned
 * there. Links with non-web schemes and share messages start an external activity and then report
 * onClose to the client.
 */
package app.hybrid;

import com.galdenix.android.statistic.ErrorReporter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceResponse;
import android.widget.Toast;

import com.galdenix.android.TDLog;

import java.util.List;
import java.util.Map;

import app.web.dispatch.MessageObserver;
import app.web.intercept.ResourceHandler;

public class HybridManager implements MessageObserver, PageCallback, ResourceHandler {

    public final PageCallback defaultClient;

    public HybridResourceLoader loader;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed manager
     * to other threads.
     */
    public static volatile HybridManager INSTANCE;

    public HybridRuntime runtime;

    public PageCallback client;

    public final PreloadManager preloadManager;

    public HybridManager() {
        // Cookie acceptance is switched on for the whole process as soon as the manager is built,
        // before any view loads a page.
        CookieManager.getInstance().setAcceptCookie(true);
        preloadManager = new PreloadManager();

        defaultClient = new EmptyHybridClient();
        // The client starts as the no-op client, so forwarding works before setClient is ever
        // called.
        client = defaultClient;
    }

    public static HybridManager getInstance() {
        // Checked once without the lock and again inside it, so two threads racing here create
        // only one manager.
        if (INSTANCE == null) {
            synchronized (HybridManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HybridManager();
                }
            }
        }
        return INSTANCE;
    }

    public void init(Context context) {
        // A null context leaves runtime and loader unset; later calls that dereference them throw
        // NullPointerException.
        if (context == null) {
            return;
        }

        runtime = new AndroidHybridRuntime(context);
        loader = new HybridResourceLoader(runtime);

        CookieSyncManager.createInstance(context);
    }

    public HybridRuntime getRuntime() {
        return runtime;
    }

    public Context getContext() {
        return runtime.getContext();
    }

    public void startPreload(PreloadRequest... requests) {
        // The preload manager is started with the runtime's context before the requests are
        // queued; calling with no arguments passes an empty array.
        preloadManager.start(getContext());
        preloadManager.enqueue(requests);
    }

    @Override
    public void onUi(HybridView view, HybridMessage message) {
        // A null module becomes "" because switching on a null String throws NullPointerException;
        // unknown modules and actions fall through and are ignored.
        switch (message.getModule() == null ? "" : message.getModule()) {
            case "toast":
                if ("show".equals(message.getAction())) {
                    Toast.makeText(view.getContext(), message.getParam("msg"), Toast.LENGTH_SHORT).show();
                }
                break;
            case "share":
                if ("show".equals(message.getAction())) {
                    // The url parameter may be null or empty when absent; openExternalLink then
                    // returns without doing anything.
                    openExternalLink(view, message.getParam("url"));
                }
                break;
        }
    }

    @Override
    public void onResource(HybridView view, HybridMessage message) {
    }

    @Override
    public void onRoute(HybridView view, HybridMessage message) {
    }

    private static final String URL_SCHEME_HTTP = "http";
    private static final String URL_SCHEME_HTTPS = "https";

    @Override
    public boolean shouldOverrideUrl(HybridView view, String url) {
        // An unavailable view gets false, leaving the URL to the WebView's default handling.
        if (!view.isAvailable()) {
            return false;
        }

        // Only URLs starting with "http" stay in the WebView; "https" also starts with "http", so
        // the first test already covers both. A URL such as "mailto:x" goes to another app.
        if (!(url.startsWith(URL_SCHEME_HTTP) || url.startsWith(URL_SCHEME_HTTPS))) {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                List<ResolveInfo> list =
                        view.getContext().getPackageManager()
                                .queryIntentActivities(intent, 0);
                // The activity is started only when something can handle the intent, which avoids
                // ActivityNotFoundException; the client is then told to close.
                if (list != null && !list.isEmpty()) {
                    view.getContext().startActivity(intent);
                    onClose(view);
                }
            } catch (Exception e) {
                TDLog.e("Handle share link error", e);
                ErrorReporter.report(e);
            }
            // True is returned even when nothing was launched or an error was caught, so the
            // WebView never loads a non-http URL itself.
            return true;
        }

        return false;
    }

    @Override
    public void onPageStarted(HybridView view) {
        // setClient never stores null, so this branch is reached only if the public client field
        // is assigned null directly.
        if (client == null) {
            TDLog.w("CurrentHybridClient is null, please call connectHybridClient()");
            return;
        }
        client.onPageStarted(view);
    }

    @Override
    public void onPageFinished(HybridView view) {
        if (client == null) {
            TDLog.w("CurrentHybridClient is null, please call connectHybridClient()");
            return;
        }
        client.onPageFinished(view);
    }

    @Override
    public void onUrlLoaded(HybridView view, String url) {
        if (client == null) {
            TDLog.w("CurrentHybridClient is null, please call connectHybridClient()");
            return;
        }
        // The loaded URL becomes the loader's referer before the client hears of it; the loader
        // skips non-http URLs.
        loader.preload(url);
        client.onUrlLoaded(view, url);
    }

    @Override
    public void onError(HybridView view, int errorCode, String description, String failingUrl) {
        if (client == null) {
            TDLog.w("CurrentHybridClient is null, please call connectHybridClient()");
            return;
        }
        client.onError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onProgress(HybridView view, int newProgress) {
        if (client == null) {
            TDLog.w("CurrentHybridClient is null, please call connectHybridClient()");
            return;
        }
        client.onProgress(view, newProgress);
    }

    @Override
    public void onSendMessage(HybridView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if (client == null) {
            TDLog.w("CurrentHybridClient is null, please call connectHybridClient()");
            return;
        }
        client.onSendMessage(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onClose(HybridView view) {
        if (client == null) {
            TDLog.w("CurrentHybridClient is null, please call connectHybridClient()");
            return;
        }
        client.onClose(view);
    }

    @Override
    public void onCancel() {
        if (client == null) {
            TDLog.w("CurrentHybridClient is null, please call connectHybridClient()");
            return;
        }
        client.onCancel();
    }

    @Override
    public WebResourceResponse intercept(HybridView view, String url, @Nullable Map<String, String> headers) {
        // On KitKat and older, nothing is intercepted and null lets the WebView load the request
        // normally.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return null;
        }
        // Requests carrying headers take the header-aware path; both paths try the preload cache
        // before the network backend.
        return headers == null ? loader.shouldInterceptRequest(url) : loader.interceptWithHeaders(url, headers);
    }

    /**
     * Obtains cached response of the pre-load module.
     *
     * @param url request URL.
     * @return response correspond to the URL, if hit.
     */
    public final WebResourceResponse getCachedResponse(String url) {
        // The resource loader calls this before going to its backend, so a hit here skips the
        // network.
        return preloadManager.takeResponse(url);
    }

    /**
     * Adds callback listener to the pre-load module.
     *
     * @param listener callback interested in the preloading operation.
     */
    public void addBridgeListener(PreloadManager.PreloadListener listener) {
        preloadManager.setListener(listener);
    }

    /**
     * Clears the pooled hybrid views and releases the pre-load cache.
     */
    public void recycle() {
        HybridViewPool.getInstance().clear();
        preloadManager.releaseCache();
    }

    public boolean isReady() {
        // Ready means the preload manager is idle.
        return preloadManager.isIdle();
    }

    public void cancelPreloadIfBusy() {
        // Cancelling happens only while preloading is in progress.
        if (isReady()) {
            return;
        }
        preloadManager.cancelAll();
    }

    public void setClient(@Nullable PageCallback client) {
        // Null restores the no-op client, so the forwarding methods never reach a null client
        // through this setter.
        if (client == null) {
            this.client = defaultClient;
        } else {
            this.client = client;
        }
    }

    public final void openExternalLink(HybridView view, String link) {
        // Null or empty links are ignored.
        if (TextUtils.isEmpty(link)) {
            return;
        }

        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Unlike shouldOverrideUrl, nothing checks for a handling activity; a launch failure
            // is caught, logged and reported, and onClose is then skipped.
            view.getContext().startActivity(intent);
            onClose(view);
        } catch (Exception e) {
            TDLog.e("Handle share link error", e);
            ErrorReporter.report(e);
        }
    }
}
