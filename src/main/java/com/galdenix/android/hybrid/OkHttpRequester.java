/*
 * Fetches a single URL with the host's shared OkHttp client and turns the result into a
 * WebResourceResponse for the WebView, or null when the WebView should load it itself. Each
 * request carries Origin, Referer and User-Agent headers built from the state set by setReferer,
 * merged with any caller headers. When a PreloadHistory is attached, server responses that look
 * cacheable are recorded there so that later preloads skip them.
 */
package com.galdenix.android.hybrid;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.welnetra.base.util.AppUtils;
import com.welnetra.base.util.NetworkUtils;
import com.welnetra.hybrid.utils.HttpUtils;
import com.welnetra.hybrid.utils.UrlUtils;
import com.galdenix.android.hybrid.preload.PreloadHistory;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.cache.CacheStrategy;
import okhttp3.internal.http.HttpHeaders;

public class OkHttpRequester {
    /**
     * Used when the Content-Type header names no charset.
     */
    public static final String DEFAULT_CHARSET = Charset.defaultCharset().name();

    /**
     * These start empty rather than null so that buildHeaders skips them and WebResourceLoader can
     * call equals on getReferer before any referer is set.
     */
    private String origin = "";
    private String referer = "";
    private String userAgent;

    /**
     * PreloadResourceHandler attaches one; while this is null, nothing is recorded.
     */
    private PreloadHistory blackList;

    private HybridBase hybridHost;

    OkHttpRequester(HybridBase hybridHost) {
        this.hybridHost = hybridHost;
        userAgent = AppUtils.getUserAgent();
    }

    private WebResourceResponse fetch(@NonNull Request request) {
        String url = request.url().toString();
        // Favicon requests are not fetched, so the WebView handles them.
        if (url.endsWith("/favicon.ico")) {
            return null;
        }

        Response response = null;
        WebResourceResponse webResponse = null;
        try {
            response = hybridHost.getOkHttpClient().newCall(request).execute();

            // A non-null cacheResponse means OkHttp answered from its disk cache, so only network
            // answers go on to be recorded.
            if (response.cacheResponse() != null) {
                logInfo("from disk cache: %s", url);
            } else {
                logInfo("from server: %s", url);
                addToBlackListIfCacheable(request, response, url);
            }

            // Non-2xx responses give null, a 304 too: its body is empty, so the WebView loads the
            // resource itself.
            if (!response.isSuccessful()) {
                return null;
            }

            if (response.body() == null) {
                return null;
            }

            // The MIME type comes from the body's Content-Type, e.g. "text/css"; without one it is
            // guessed from the URL.
            String mimeType = null;
            MediaType mediaType = response.body().contentType();
            if (mediaType != null) {
                mimeType = mediaType.type() + "/" + mediaType.subtype();
            }

            if (mimeType == null) {
                mimeType = UrlUtils.getMimeType(url);
            }

            // The whole body is read into memory before the response is built, which lets the
            // finally block close it straight away.
            webResponse = hybridHost.createResponse(mimeType, parseCharset(response.header("content-type")), new ByteArrayInputStream(response.body().bytes()), NetworkUtils.joinHeaderValues(response.headers().toMultimap()));
        } catch (Exception e) {
            logError("%s", e.getMessage());
        } finally {
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }

        return webResponse;
    }

    private void addToBlackListIfCacheable(Request request, Response response, String url) {
        // A successful, body-bearing response is recorded only when it is not
        // uncacheable, and each URL only once.
        if (blackList != null && response.isSuccessful() && !blackList.isPreloaded(url)
                && HttpHeaders.hasBody(response) && !isUncacheable(response, request)) {
            blackList.markPreloaded(url);
            logInfo("add to black list: %s", url);
        }
    }

    private boolean isUncacheable(Response response, Request request) {
        return !CacheStrategy.isCacheable(response, request) && TextUtils.isEmpty(response.header("cache-control")) && TextUtils.isEmpty(response.header("pragma"));
    }

    private Map<String, String> buildHeaders() {
        // Entries are added only when non-empty; a fresh requester sends just User-Agent, if
        // AppUtils gives one.
        Map<String, String> headerMap = new HashMap<>(3);
        if (!TextUtils.isEmpty(origin)) {
            headerMap.put("Origin", origin);
        }

        if (!TextUtils.isEmpty(referer)) {
            headerMap.put("Referer", referer);
        }

        if (!TextUtils.isEmpty(userAgent)) {
            headerMap.put("User-Agent", userAgent);
        }

        return headerMap;
    }

    /**
     * Mutates and returns srcHeaders, whose entries win on clashes: src {Referer: a} with target
     * {Referer: b, Accept: x} gives {Referer: a, Accept: x}.
     */
    private Map<String, String> mergeHeaders(@NonNull Map<String, String> srcHeaders, @Nullable Map<String, String> targetHeaders) {
        if (targetHeaders == null) {
            return srcHeaders;
        }

        for (Map.Entry<String, String> entry : targetHeaders.entrySet()) {
            if (srcHeaders.containsKey(entry.getKey())) {
                continue;
            }
            srcHeaders.put(entry.getKey(), entry.getValue());
        }
        return srcHeaders;
    }

    /**
     * For example, "text/html; Charset=UTF-8" is lowercased, cut from "charset" and stripped of
     * spaces to "charset=utf-8", giving "utf-8". With "charset=gbk; q" the cut stops at ";",
     * giving "gbk". Missing or empty values fall back to DEFAULT_CHARSET.
     */
    private String parseCharset(String type) {
        String charset = DEFAULT_CHARSET;
        if (TextUtils.isEmpty(type)) {
            return charset;
        }

        if (!TextUtils.isEmpty(type)) {
            type = type.toLowerCase();
            int index = type.indexOf("charset");
            if (index != -1) {
                int end;
                String charsetSubstring = type.substring(index).replace(" ", "");
                if ((end = charsetSubstring.indexOf(";")) == -1) {
                    end = charsetSubstring.length();
                }
                charset = charsetSubstring.substring("charset=".length(), end);
                if (TextUtils.isEmpty(charset)) {
                    charset = DEFAULT_CHARSET;
                }
            }
        }

        return charset;
    }

    void setBlackList(PreloadHistory blackList) {
        this.blackList = blackList;
    }

    public void setReferer(String referer) {
        this.referer = referer;
        // The origin is derived from the referer, so the two change together.
        this.origin = NetworkUtils.extractOrigin(this.referer);
    }

    public WebResourceResponse load(@NonNull String url) {
        // The referer goes both to buildRequest and into the header map.
        return fetch(HttpUtils.buildRequest(url, referer, buildHeaders()));
    }

    public WebResourceResponse load(@NonNull String url, @NonNull Map<String, String>
            headers) {
        return fetch(HttpUtils.buildRequest(url, referer, mergeHeaders(buildHeaders(), headers)));
    }

    void logInfo(String msg, Object... args) {
        hybridHost.log("Hybrid_OkHttpWebRequester", Log.DEBUG, String.format(msg, args));
    }

    void logError(String msg, Object... args) {
        hybridHost.log("Hybrid_OkHttpWebRequester", Log.ERROR, String.format(msg, args));
    }

    public String getReferer() {
        return referer;
    }
}
