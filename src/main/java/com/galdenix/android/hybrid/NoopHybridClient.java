/*
 * Implements every WebViewListener callback as an empty method. HybridManager uses it as its
 * fallback listener when no client, or a null one, is connected, so the lifecycle events it
 * forwards are simply dropped.
 */
package com.galdenix.android.hybrid;

import android.os.Message;

import com.welnetra.hybrid.view.HybridWebView;
import com.welnetra.hybrid.view.WebViewListener;

public class NoopHybridClient implements WebViewListener {

    @Override
    public void onPageStarted(HybridWebView webView) {
    }

    @Override
    public void onPageFinished(HybridWebView webView) {
    }

    @Override
    public void onTitleReceived(HybridWebView webView, String title) {
    }

    @Override
    public void onReceivedError(HybridWebView webView, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onProgressChanged(HybridWebView webView, int progress) {
    }

    @Override
    public void onCreateWindow(HybridWebView webView, boolean isDialog, boolean
            isUserGesture, Message resultMsg) {
    }

    @Override
    public void onWebViewReady(HybridWebView webView) {
    }

    @Override
    public void onHostClosed() {
    }
}
