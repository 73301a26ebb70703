/*
 * Builds the OkHttp client and requests used by the hybrid layer: a client with a disk cache,
 * proxy authentication, an accept-all cookie store and modern TLS or cleartext connections, and
 * GET requests tagged with a string and carrying extra headers.
 */
package com.welnetra.hybrid.utils;

import android.content.Context;

import com.welnetra.base.okhttp3.ProxyAuthenticator;
import com.welnetra.hybrid.cookie.CookieStore;
import com.welnetra.hybrid.utils.ssl.TrustAllCertsManager;

import java.io.File;
import java.net.CookiePolicy;
import java.util.Arrays;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpUtils {

    public static OkHttpClient createHttpClient(Context context, File cacheDir) {
        new TrustAllCertsManager();

        // 100 * 1024 * 1024 = 104,857,600 bytes, the cache's maximum size inside cacheDir.
        final Cache cache = new Cache(cacheDir, 100 * 1024 * 1024);

        return new OkHttpClient.Builder()
                .cache(cache)
                .authenticator(new ProxyAuthenticator())
                .cookieJar(new CookieStore(null, CookiePolicy.ACCEPT_ALL))
                .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
                .build();
    }

    public static Request buildRequest(String url, String tag, Map<String, String> header) {
        // The tag is stored under String.class, so it can be read back with
        // request.tag(String.class).
        final Request.Builder builder = new Request.Builder().url(url).tag(String.class, tag);
        addHeaders(builder, header);
        return builder.build();
    }

    private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        // A null map adds nothing; addHeader appends, so a name already present gets a second
        // value instead of replacing the first.
        if (headers == null) return;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
    }
}
