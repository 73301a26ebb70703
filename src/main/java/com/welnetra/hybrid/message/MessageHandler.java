/*
 * Callbacks for bridge messages, split by message type into ui, resource and route handlers, plus
 * one for URLs that are not bridge messages, whose boolean result decides whether loading stops.
 */
package com.welnetra.hybrid.message;

import com.welnetra.hybrid.HybridMessage;
import com.welnetra.hybrid.view.HybridWebView;

public interface MessageHandler {
    void handleUi(HybridWebView webView, HybridMessage message);

    void handleResource(HybridWebView webView, HybridMessage message);

    void handleRoute(HybridWebView webView, HybridMessage message);

    boolean handleNonBridgeUrl(HybridWebView webView, String url);
}
