package com.welnetra.hybrid.view;

import android.os.Message;

/**
 * Define WebView lifecycle
 */
public interface WebViewListener {
    /**
     * Lifecycle callbacks that a HybridWebView host gets for page loading, titles, errors,
     * progress and window requests.
     */
    void onPageStarted(HybridWebView webView);

    /**
     * Notify that this host's finish loading page.
     *
     * @param webView the webView.
     */
    void onPageFinished(HybridWebView webView);

    void onTitleReceived(HybridWebView webView, String title);

    void onReceivedError(HybridWebView webView, int errorCode, String description, String failingUrl);

    void onProgressChanged(HybridWebView webView, int newProgress);

    /**
     * resultMsg comes from WebChromeClient.onCreateWindow and is used to hand the new WebView back
     * to the system.
     */
    void onCreateWindow(HybridWebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg);

    void onWebViewReady(HybridWebView webView);

    void onHostClosed();
}
