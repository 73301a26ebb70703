/*
 * Wraps one WebView set up for scripts, DOM storage and pop-up windows, and forwards its events to
 * the current HybridComponents. init must run before any method that uses webView. Each page
 * callback copies components into a local and skips its work when that is null, so after release
 * clears the field, page events stop reaching any callback. destroy then frees the WebView itself.
 * The navigation helpers step through the back/forward history, skipping entries whose URL equals
 * a given string.
 */
package app.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.galdenix.android.GaldeNix;
import com.galdenix.android.hybrid.jsbridge.JsCommandHandler;
import com.galdenix.android.hybrid.jsbridge.core.CallBackFunction;
import com.welnetra.hybrid.utils.FileChooser;

import org.json.JSONObject;

import app.web.dispatch.MessageRouter;
import app.web.intercept.ResourceLoader;

/**
 * The SDK's web view: a FrameLayout holding one WebView whose page events, galdenix:// URLs and
 * sub-resource requests go to the HybridComponents set by the pool.
 */
public class HybridView extends FrameLayout {

    public WebView webView;
    public HybridComponents components;

    public HybridView(Context context) {
        super(context);
    }

    public void init() {
        webView = new WebView(getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Multiple windows are enabled so that window.open reaches onCreateWindow, which hands the
        // request message to the callback. setWebViewMessage completes that request later.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new Client());
        webView.setWebChromeClient(new ChromeClient());
        // Timing instrumentation follows the SDK's debug flag.
        PerformanceBridge.setEnabled(webView, GaldeNix.isDebugEnabled());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setComponents(HybridComponents components) {
        this.components = components;
    }

    /**
     * The page calls window.galdenixBridge.send(json, callbackName); the command runs on the main
     * thread and the reply goes to callbackName.
     */
    public void setBridgeHandle(final JsCommandHandler handle) {
        // JavascriptInterface methods are called on a WebView background thread, so each command
        // is posted to the main thread before the handler runs.
        final Handler main = new Handler(Looper.getMainLooper());
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void send(final String json, final String callbackName) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handle.handler(json, new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {
                                // JSONObject.quote turns the reply into a JavaScript string
                                // literal, so quotes and newlines in data stay inside the string.
                                // callbackName must name a function the page defines.
                                webView.evaluateJavascript(callbackName + "(" + JSONObject.quote(data) + ")", null);
                            }
                        });
                    }
                });
            }
        }, "galdenixBridge");
    }

    public void release() {
        // Stops loading and detaches the view from its parent, but leaves the WebView alive until
        // destroy.
        webView.stopLoading();
        components = null;
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
    }

    public void destroy() {
        webView.destroy();
    }

    public boolean isAvailable() {
        // True only when getActivity finds an activity behind the view's context.
        return getActivity() != null;
    }

    @Nullable
    public Activity getActivity() {
        Context context = getContext();
        // Unwraps only one ContextWrapper layer, so an activity wrapped twice yields null.
        if (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void loadPage(String url) {
        webView.loadUrl(url);
    }

    public void setWebViewMessage(@Nullable Message message) {
        // Ignores any message that does not carry a WebViewTransport. Setting this view's WebView
        // on the transport and sending the message makes that WebView the new window.
        if (message == null || !(message.obj instanceof WebView.WebViewTransport)) {
            return;
        }
        ((WebView.WebViewTransport) message.obj).setWebView(webView);
        message.sendToTarget();
    }

    public String getCurrentUrl() {
        return webView.getUrl();
    }

    public void goBack() {
        webView.goBack();
    }

    public void reload() {
        webView.reload();
    }

    public boolean canGoBackOrForward(int steps) {
        return webView.canGoBackOrForward(steps);
    }

    public void goForwardSkipping(String skip) {
        // When no forward entry qualifies, the step count points past the end. canGoBackOrForward
        // is then false and nothing happens.
        int steps = forwardStepsSkipping(skip);
        if (canGoBackOrForward(steps)) {
            webView.goBackOrForward(steps);
        }
    }

    /** Goes back to the nearest history entry whose URL is not skip; false if there is none. */
    public boolean goBackSkipping(String skip) {
        WebBackForwardList list = webView.copyBackForwardList();
        int current = list.getCurrentIndex();
        // For example, with history [A, B, A], current index 2 and skip A, index 1 (B) is the
        // first other URL, so the view moves by 1 - 2 = -1.
        for (int i = current - 1; i >= 0; i--) {
            if (!skip.equals(list.getItemAtIndex(i).getUrl())) {
                webView.goBackOrForward(i - current);
                return true;
            }
        }
        return false;
    }

    /** Steps to the next forward entry whose URL is not skip, or past the end if there is none. */
    public int forwardStepsSkipping(String skip) {
        WebBackForwardList list = webView.copyBackForwardList();
        int current = list.getCurrentIndex();
        // For example, with size 4, current 0, entries 1 and 2 equal to skip and entry 3
        // different, the result is 3. If every entry matches, size - current is one step beyond
        // the last entry.
        for (int i = current + 1; i < list.getSize(); i++) {
            if (!skip.equals(list.getItemAtIndex(i).getUrl())) {
                return i - current;
            }
        }
        return list.getSize() - current;
    }

    private class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // components is copied to a local because shouldInterceptRequest runs off the main
            // thread, and release could otherwise null it between the check and its use. A new
            // MessageRouter is built for each URL, and a true result stops the WebView from
            // loading that URL.
            HybridComponents c = components;
            return c != null && new MessageRouter(c.getRequestFactory(), c.getMessageObserver()).dispatch(HybridView.this, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            HybridComponents c = components;
            // Returning null lets the WebView fetch the resource itself. This older overload
            // passes no headers.
            return c == null ? null : new ResourceLoader(c.getRequestFactory(), c.getResourceHandler()).interceptRequest(HybridView.this, url, null);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            HybridComponents c = components;
            // This overload forwards the request's headers.
            return c == null ? null : new ResourceLoader(c.getRequestFactory(), c.getResourceHandler())
                    .interceptRequest(HybridView.this, request.getUrl().toString(), request.getRequestHeaders());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            HybridComponents c = components;
            if (c != null) {
                // onUrlLoaded is reported before onPageStarted each time a page starts.
                c.getCallback().onUrlLoaded(HybridView.this, url);
                c.getCallback().onPageStarted(HybridView.this);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            HybridComponents c = components;
            if (c != null) {
                c.getCallback().onPageFinished(HybridView.this);
            }
            // Called whether or not components is set.
            PerformanceBridge.injectTimingScript(webView, null);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            HybridComponents c = components;
            if (c != null) {
                c.getCallback().onError(HybridView.this, errorCode, description, failingUrl);
            }
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            HybridComponents c = components;
            if (c != null) {
                c.getCallback().onProgress(HybridView.this, newProgress);
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            HybridComponents c = components;
            if (c != null) {
                c.getCallback().onSendMessage(HybridView.this, isDialog, isUserGesture, resultMsg);
            }
            // Returning true tells the WebView the window is being handled. The window opens only
            // when setWebViewMessage sends resultMsg.
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            HybridComponents c = components;
            if (c != null) {
                c.getCallback().onClose(HybridView.this);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
            Activity activity = getActivity();
            // Without an activity no chooser can be shown, and returning false leaves the request
            // to the WebView's default handling.
            if (activity == null) {
                return false;
            }
            new FileChooser(activity).showChooser(callback, params);
            return true;
        }
    }
}
