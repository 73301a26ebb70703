/*
 * Serves intercepted WebView requests. Each load first asks HybridManager for a response preloaded
 * into memory, then falls back to a network fetch through a single OkHttpRequester that has no
 * preload history.
 */
package com.galdenix.android.hybrid;

import android.support.annotation.NonNull;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;

import java.util.Map;

public class WebResourceLoader {
    private OkHttpRequester requester;

    public WebResourceLoader(HybridBase hybridHost) {
        requester = new OkHttpRequester(hybridHost);
    }

    private WebResourceResponse loadFromMemoryCache(String url) {
        WebResourceResponse response = HybridManager.getInstance().loadResource(url);
        if (response != null) {
            requester.logInfo("from memory cache: %s", url);
        }
        return response;
    }

    public void setReferer(String referer) {
        // Values that are not http or https URLs, or that equal the current referer, leave the
        // referer and its derived origin untouched.
        if (!URLUtil.isHttpUrl(referer) && !URLUtil.isHttpsUrl(referer)) {
            return;
        }

        if (requester.getReferer().equals(referer)) {
            return;
        }

        requester.setReferer(referer);
    }

    public final WebResourceResponse load(String url) {
        // A memory hit is returned as it is, without the referer or request headers being applied.
        WebResourceResponse response = loadFromMemoryCache(url);
        if (response == null) {
            response = requester.load(url);
        }

        return response;
    }

    public final WebResourceResponse load(String url, @NonNull Map<String, String> headerMap) {
        WebResourceResponse response = loadFromMemoryCache(url);
        if (response == null) {
            response = requester.load(url, headerMap);
        }

        return response;
    }
}
