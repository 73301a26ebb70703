package com.welnetra.hybrid.route;

import android.support.annotation.NonNull;
import android.webkit.WebResourceResponse;

import com.welnetra.hybrid.HybridMessageFactory;
import com.welnetra.hybrid.view.HybridWebView;

import java.util.Map;

/**
 * 本地拦截符合指定URL路径资源的Shell实现
 * <p>
 */
public class ResourceRouter {

    private final RouteHandler handler;

    /**
     * The factory argument is accepted but not stored; only the handler takes part in interception.
     */
    public ResourceRouter(@NonNull HybridMessageFactory factory, @NonNull RouteHandler interceptHandler) {
        this.handler = interceptHandler;
    }

    /**
     * 拦截指定URL请求。
     * <p>
     * 添加自定义的资源拦截
     *
     * @param url 请求的URL
     * @return 已存在资源的返回包装好的资源，否则返回null
     */
    public WebResourceResponse intercept(HybridWebView webView, String url, Map<String, String> requestHeaders) {

        // Returning null lets the WebView load the resource itself; a non-null response is served
        // in its place.
        return handler.intercept(webView, url, requestHeaders);
    }

}
