/*
 * Process-wide singleton that ties the hybrid WebView layer together. It forwards WebView
 * lifecycle callbacks to the current listener, answers bridge UI messages such as toasts and share
 * links, opens non-web URLs in external apps, and intercepts resource requests. Interception goes
 * through WebResourceLoader, which asks the PreloadManager's in-memory cache via loadResource
 * before fetching with OkHttp. Title callbacks also rely on the loader created in init.
 */
package com.galdenix.android.hybrid;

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
import android.widget.FrameLayout;
import android.widget.Toast;

import com.welnetra.base.debug.Logger;
import com.welnetra.hybrid.HybridMessage;
import com.welnetra.hybrid.message.MessageHandler;
import com.welnetra.hybrid.route.RouteHandler;
import com.welnetra.hybrid.view.HybridWebView;
import com.welnetra.hybrid.view.WebViewListener;
import com.galdenix.android.hybrid.preload.PreloadRequest;
import com.galdenix.android.statistic.ErrorReporter;

import java.util.List;
import java.util.Map;

public class HybridManager implements MessageHandler, WebViewListener, RouteHandler {
    public static final String TAG = "c";

    /**
     * Declaring the field volatile, together with the double-checked lock in getInstance, makes a
     * thread that sees a non-null instance also see its constructed fields.
     */
    private static volatile HybridManager instance;

    private WebViewListener currentClient;
    /**
     * Stands in whenever no listener, or a null one, is set, so forwarded callbacks go nowhere
     * instead of failing.
     */
    private final WebViewListener fallbackClient = new NoopHybridClient();
    private WebResourceLoader resourceLoader;
    private HybridBase hybridHost;
    private final PreloadManager preloadManager;

    private HybridManager() {
        currentClient = fallbackClient;
        // Cookies are accepted app-wide as soon as the manager is created.
        CookieManager.getInstance().setAcceptCookie(true);
        this.preloadManager = new PreloadManager();
    }

    public static HybridManager getInstance() {
        if (instance == null) {
            synchronized (HybridManager.class) {
                if (instance == null) {
                    instance = new HybridManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before preload, getContext or intercept, because those use hybridHost and
     * resourceLoader, which start out null.
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }

        // Calling init again replaces both the host and the loader, which drops the previous
        // loader's referer.
        this.hybridHost = new HybridHost(context);
        this.resourceLoader = new WebResourceLoader(hybridHost);

        // CookieSyncManager requires createInstance before its getInstance may be used.
        CookieSyncManager.createInstance(context);
    }

    public HybridBase getHost() {
        return hybridHost;
    }

    public Context getContext() {
        return hybridHost.getContext();
    }

    public void preload(PreloadRequest... preloadRequests) {
        // The preload manager gets the context before any task is queued.
        this.preloadManager.prepare(getContext());
        this.preloadManager.addTasks(preloadRequests);
    }

    public final WebResourceResponse loadResource(String url) {
        // Called by WebResourceLoader for each intercepted URL; a non-null result is served in
        // place of a network fetch.
        return this.preloadManager.takeCachedResponse(url);
    }

    public void addListener(PreloadManager.PreloadListener preloadListener) {
        this.preloadManager.setListener(preloadListener);
    }

    public boolean isReady() {
        return preloadManager.isAcceptingTasks();
    }

    /**
     * Does nothing while the preload manager accepts tasks; otherwise it cancels all of its tasks.
     */
    public void initialize() {
        if (this.isReady()) {
            return;
        }

        preloadManager.cancelAll();
    }

    public void addListener(WebViewListener webViewListener) {
        if (webViewListener == null) {
            this.currentClient = this.fallbackClient;
            return;
        }
        this.currentClient = webViewListener;
    }

    @Override
    public void handleUi(HybridWebView webView, HybridMessage message) {
        switch (message.getModule()) {
            case "toast":
                if ("show".equals(message.getName())) {
                    Toast.makeText(((FrameLayout) webView).getContext(), message.getParam("msg"), Toast.LENGTH_SHORT).show();
                }
                break;
            case "share":
                if ("show".equals(message.getName())) {
                    openShareLink(webView, message.getParam("url"));
                }
                break;
            case "pay":
                break;
        }
    }

    private void openShareLink(HybridWebView webView, String shareUrl) {
        if (TextUtils.isEmpty(shareUrl)) {
            return;
        }

        // Any failure, such as no activity for the URL, is logged and reported. onWebViewReady is
        // signalled only after the activity starts.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));
            ((FrameLayout) webView).getContext().startActivity(intent);
            this.onWebViewReady(webView);
        } catch (Exception e) {
            Logger.debug(TAG, "Handle share link error", e);
            ErrorReporter.report(e);
        }
    }

    @Override
    public void handleResource(HybridWebView webView, HybridMessage message) {
    }

    @Override
    public void handleRoute(HybridWebView webView, HybridMessage message) {
    }

    @Override
    public boolean handleNonBridgeUrl(HybridWebView webView, String url) {
        // Returning false lets the WebView load the URL itself.
        if (!webView.canOpenExternalApp()) {
            return false;
        }

        // Any URL starting with "http" stays in the WebView. Other schemes, e.g. "tel:123", open
        // in an external app only when PackageManager finds an activity for the intent. True is
        // returned even when none is found or starting fails, so the WebView never loads such
        // URLs.
        if (!url.startsWith("http") && !url.startsWith("https")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                List<ResolveInfo> activities = ((FrameLayout) webView).getContext().getPackageManager().
                        queryIntentActivities(intent, 0);
                boolean isIntentSafe = activities != null && !activities.isEmpty();
                if (isIntentSafe) {
                    ((FrameLayout) webView).getContext().startActivity(intent);
                    this.onWebViewReady(webView);
                }
            } catch (Exception e) {
                Logger.debug(TAG, "Handle share link error", e);
            }

            return true;
        }

        return false;
    }

    @Override
    public void onPageStarted(HybridWebView webView) {
        if (currentClient == null) {
            Logger.warn(TAG, "CurrentHybridClient is null, please call connectHybridClient()");
            return;
        }
        currentClient.onPageStarted(webView);
    }

    @Override
    public void onPageFinished(HybridWebView webView) {
        if (currentClient == null) {
            Logger.warn(TAG, "CurrentHybridClient is null, please call connectHybridClient()");
            return;
        }
        currentClient.onPageFinished(webView);
    }

    @Override
    public void onTitleReceived(HybridWebView webView, String title) {
        if (currentClient == null) {
            Logger.warn(TAG, "CurrentHybridClient is null, please call connectHybridClient()");
            return;
        }
        // The title is offered as the new referer; WebResourceLoader keeps the current one unless
        // the title is a different http or https URL.
        resourceLoader.setReferer(title);
        currentClient.onTitleReceived(webView, title);
    }

    @Override
    public void onReceivedError(HybridWebView webView, int errorCode, String description, String failingUrl) {
        if (currentClient == null) {
            Logger.warn(TAG, "CurrentHybridClient is null, please call connectHybridClient()");
            return;
        }
        currentClient.onReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public void onProgressChanged(HybridWebView webView, int newProgress) {
        if (currentClient == null) {
            Logger.warn(TAG, "CurrentHybridClient is null, please call connectHybridClient()");
            return;
        }
        currentClient.onProgressChanged(webView, newProgress);
    }

    @Override
    public void onCreateWindow(HybridWebView webView, boolean isDialog, boolean
            isUserGesture, Message resultMsg) {
        if (currentClient == null) {
            Logger.warn(TAG, "CurrentHybridClient is null, please call connectHybridClient()");
            return;
        }
        currentClient.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onWebViewReady(HybridWebView webView) {
        if (currentClient == null) {
            Logger.warn(TAG, "CurrentHybridClient is null, please call connectHybridClient()");
            return;
        }
        currentClient.onWebViewReady(webView);
    }

    @Override
    public void onHostClosed() {
        if (currentClient == null) {
            Logger.warn(TAG, "CurrentHybridClient is null, please call connectHybridClient()");
            return;
        }
        currentClient.onHostClosed();
    }

    @Override
    public WebResourceResponse intercept(HybridWebView webView, String url, @Nullable Map<String,
            String> headerMap) {
        // On API 19 and below nothing is intercepted; null makes the WebView load every resource
        // itself.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return null;
        }

        // Without request headers the loader sends only its own Origin, Referer and User-Agent;
        // otherwise the given headers are merged in beneath those, and the loader's own headers
        // win on any clash.
        if (headerMap == null) {
            return resourceLoader.load(url);
        }

        return resourceLoader.load(url, headerMap);
    }

    public void release() {
        // Clears the shared view pool and the preload manager's cached responses; the host and the
        // loader are left in place.
        HybridViewPool.getInstance().clearPool();
        this.preloadManager.clearCache();
    }
}
