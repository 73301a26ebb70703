package com.welnetra.hybrid.message;

import android.support.annotation.NonNull;

import com.welnetra.base.debug.Logger;
import com.welnetra.hybrid.HybridMessage;
import com.welnetra.hybrid.HybridMessageFactory;
import com.welnetra.hybrid.view.HybridWebView;

/**
 * Routes URLs from the WebView to MessageHandler by message type; URLs that do not form a valid
 * message go to handleNonBridgeUrl.
 */
public class MessageDispatcher {
    private final static String TAG = "a";

    private final HybridMessageFactory factory;
    private final MessageHandler handler;

    public MessageDispatcher(@NonNull HybridMessageFactory factory, @NonNull MessageHandler handler) {
        this.factory = factory;
        this.handler = handler;
    }

    /**
     * Overrides loadUrl before loading on WebView.
     *
     * @param webView the webView that need url loading.
     * @param url the url which is loading
     * @return return true if want host webview stop this loading. return false, if wants webview
     * resume this loading
     */
    public boolean dispatch(HybridWebView webView, String url) {
        HybridMessage message = factory.create(url);
        // Invalid messages skip the type switch, so the non-bridge handler alone decides whether
        // loading stops.
        if (!message.isValid()) {
            return handler.handleNonBridgeUrl(webView, url);
        }
        boolean canHandle = true;

        Logger.info(TAG, "onMessage url : %s", url);
        Logger.warn(TAG, message.toString());

        // Only "ui", "resource" and "route" are handled; any other type, or none (an unknown
        // host), returns false and the WebView keeps loading the URL.
        switch (String.valueOf(message.getType())) {
            case "ui":
                handler.handleUi(webView, message);
                break;
            case "resource":
                handler.handleResource(webView, message);
                break;
            case "route":
                handler.handleRoute(webView, message);
                break;
            default:
                canHandle = false;
                break;
        }

        return canHandle;
    }
}
