/*
 * Creates the shared OkHttp client and its requests. The client has a disk cache, basic-auth
 * challenge handling, a cookie jar that accepts all cookies, and TLS or cleartext connections.
 * Requests carry a String tag and optional headers.
 */
package app.web.util;

import proxyauth.BasicAuthenticator;

import app.sdk.core.web.cookie.AppCookieJar;

import android.content.Context;

import java.io.File;
import java.net.CookiePolicy;
import java.util.Arrays;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpClientFactory {
    public static OkHttpClient createHttpClient(Context context, File dir) {
        // 1024 * 1024 * 100 = 104,857,600 bytes, a 100 MiB limit for the cache in dir.
        Cache cache = new Cache(dir, 1024 * 1024 * 100);
        return new OkHttpClient.Builder()
                .cache(cache)
                .authenticator(new BasicAuthenticator())
                .cookieJar(new AppCookieJar(null, CookiePolicy.ACCEPT_ALL))
                .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
                .build();
    }

    public static Request buildRequest(String url, String tag, Map<String, String> headerMap) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .tag(String.class, tag);
        addHeaders(builder, headerMap);
        return builder.build();
    }

    public static void addHeaders(Request.Builder builder, Map<String, String> headerMap) {
        // A null map adds no headers. addHeader appends, so a name already on the builder is kept
        // alongside the new one.
        if (headerMap == null) {
            return;
        }

        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
    }
}
