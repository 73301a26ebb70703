package app.hybrid;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;

import app.web.util.HttpClientFactory;
import app.web.util.MimeUtils;
import app.web.util.UrlUtils;

import com.welnetra.base.util.AppUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.cache.CacheStrategy;
import okhttp3.internal.http.HttpHeaders;

public class WebRequester {

    public String userAgent;
    /**
     * Empty until setReferer; buildHeaders leaves out empty values, so until then only User-Agent
     * is sent.
     */
    public String origin = "";
    public String referer = "";
    public HybridRuntime runtime;
    public BlackList blackList;

    public WebRequester(HybridRuntime runtime) {
        this.runtime = runtime;
        this.userAgent = AppUtils.getUserAgent();
    }

    public void setBlackList(BlackList blackList) {
        this.blackList = blackList;
    }

    public void setReferer(String referer) {
        this.referer = referer;
        // The origin is recomputed from each new referer, so the two headers stay in step.
        this.origin = UrlUtils.getOrigin(this.referer);
    }

    public WebResourceResponse loadResponse(@NonNull String url) {
        Request request = HttpClientFactory.buildRequest(url, referer, buildHeaders());
        return fetch(request);
    }

    public WebResourceResponse loadResponseWithHeaders(@NonNull String url, @NonNull Map<String, String> headers) {
        // The caller's headers only add names not already set, so the built Origin, Referer and
        // User-Agent take precedence.
        Request request = HttpClientFactory.buildRequest(url, referer, mergeHeaders(buildHeaders(), headers));
        return fetch(request);
    }

    public final WebResourceResponse fetch(@NonNull Request request) {
        String url = request.url().toString();
        // Favicon URLs are never requested; null is treated like any other miss.
        if (url.endsWith("/favicon.ico")) {
            return null;
        }

        Response response = null;
        try {
            Call call = runtime.getHttpClient().newCall(request);
            response = call.execute();

            // A non-null cache response means OkHttp answered from its cache, with or without
            // revalidation. Only replies fetched from the server are checked for the black list.
            if (response.cacheResponse() != null) {
                logInfo("from disk cache: %s", url);
            } else {
                logInfo("from server: %s", url);
                addToBlackList(request, response, url);
            }
            // Only 2xx is passed on; a 304 has no body, so the WebView loads the resource itself.
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    String mimeType = null;
                    MediaType contentType = response.body().contentType();
                    if (contentType != null) {
                        // Parameters are dropped: "text/html; charset=utf-8" gives "text/html".
                        // Without a content type, the MIME type is guessed from the URL.
                        mimeType = contentType.type() + "/" + contentType.subtype();
                    }
                    if (mimeType == null) {
                        mimeType = MimeUtils.getMimeType(url);
                    }
                    return runtime.createResponse(
                            mimeType,
                            parseCharset(response.header("content-type")),
                            new ByteArrayInputStream(response.body().bytes()),
                            UrlUtils.flattenHeaders(response.headers().toMultimap()));
                }
            }
        } catch (Exception e) {
            // Any exception, network failures included, is logged and ends in null.
            logError("%s", e.getMessage());
        } finally {
            // Closing the body releases the connection on every path, including the successful
            // return.
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
        return null;
    }

    public final void addToBlackList(Request request, Response response, String url) {
        if (blackList == null || !response.isSuccessful()
                || blackList.contains(url)) {
            return;
        }
        // Replies OkHttp's HttpHeaders.hasBody reports as bodiless are not listed.
        if (!HttpHeaders.hasBody(response)) {
            return;
        }
        if (isUncacheable(response, request)) {
            blackList.addToBlackList(url);
            logInfo("add to black list: %s", url);
        }
    }

    public final boolean isUncacheable(Response response, Request request) {
        // Lists only replies that are uncacheable without the server saying so. A 200 with
        // "Cache-Control: no-store" is also uncacheable but has the header, so it is not listed.
        return !CacheStrategy.isCacheable(response, request)
                && TextUtils.isEmpty(response.header("cache-control"))
                && TextUtils.isEmpty(response.header("pragma"));
    }

    public final Map<String, String> buildHeaders() {
        Map<String, String> header = new HashMap<>(3);
        if (!TextUtils.isEmpty(origin)) {
            header.put("Origin", origin);
        }
        if (!TextUtils.isEmpty(referer)) {
            header.put("Referer", referer);
        }
        if (!TextUtils.isEmpty(userAgent)) {
            header.put("User-Agent", userAgent);
        }
        return header;
    }

    public final Map<String, String> mergeHeaders(@NonNull Map<String, String> source, @Nullable Map<String, String> target) {
        if (target == null) {
            return source;
        }
        for (Map.Entry<String, String> e : target.entrySet()) {
            // Keys are matched exactly, so a name in different case is kept as a separate entry.
            if (source.containsKey(e.getKey())) {
                continue;
            }
            source.put(e.getKey(), e.getValue());
        }
        return source;
    }

    public static final String DEFAULT_CHARSET = Charset.defaultCharset().name();

    public final String parseCharset(String contentType) {
        // The platform default charset is used when the header is missing or names no charset.
        String cs = DEFAULT_CHARSET;
        if (!TextUtils.isEmpty(contentType)) {
            if (!TextUtils.isEmpty(contentType)) {
                String text = contentType.toLowerCase();
                int i = text.indexOf("charset");
                if (i != -1) {
                    // skip the "charset=" prefix
                    int valueStart = 8;
                    // "text/html; Charset = UTF-8" is lowered, cut at "charset" and stripped of
                    // spaces to "charset=utf-8"; with no ';', the end index is the length 13, so
                    // substring(8, 13) gives "utf-8".
                    String charsets = text.substring(i).replace(" ", "");
                    // For "charset=utf-8;x=1" the value stops at the ';', still giving "utf-8".
                    int index = charsets.indexOf(";");
                    if (index == -1)
                        index = charsets.length();
                    cs = charsets.substring(valueStart, index);
                    if (TextUtils.isEmpty(cs)) {
                        cs = DEFAULT_CHARSET;
                    }
                }
            }
        }
        return cs;
    }

    public void logInfo(String format, Object... args) {
        // Both log helpers send the formatted text through the runtime under one fixed tag, at
        // debug or error level.
        runtime.log("Hybrid_OkHttpWebRequester", Log.DEBUG, String.format(format, args));
    }

    public void logError(String format, Object... args) {
        runtime.log("Hybrid_OkHttpWebRequester", Log.ERROR, String.format(format, args));
    }

    public String getReferer() {
        return referer;
    }
}
