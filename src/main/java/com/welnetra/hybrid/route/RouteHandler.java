package com.welnetra.hybrid.route;

import android.support.annotation.Nullable;
import android.webkit.WebResourceResponse;

import com.welnetra.hybrid.view.HybridWebView;

import java.util.Map;

/**
 * Supplies local responses for intercepted requests. headers may be null, so implementations must
 * check before reading them.
 */
public interface RouteHandler {
    /**
     * 拦截指定URL请求。
     *
     * @param webView 源WebView
     * @param url          请求的URL
     * @param headers      URL相关头信息
     * @return 资源的返回包装好的资源，否则返回null
     */
    WebResourceResponse intercept(HybridWebView webView, String url, @Nullable Map<String, String> headers);

}
