/*
 * Bridges OkHttp to the WebView's global android.webkit.CookieManager. Responses write each cookie
 * into it under the request URL, and requests read back the cookie header it holds for that URL
 * and parse it into OkHttp cookies.
 */
package app.sdk.core.web.cookie;

import java.net.CookiePolicy;
import java.net.CookieStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * OkHttp cookie jar backed by the WebView's cookie store, so fetches made for a page share its
 * cookies.
 */
public class AppCookieJar extends java.net.CookieManager implements CookieJar {

    public AppCookieJar(CookieStore store, CookiePolicy policy) {
        super(null, policy);
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        android.webkit.CookieManager manager = android.webkit.CookieManager.getInstance();
        for (Cookie cookie : cookies) {
            // Cookie.toString gives the Set-Cookie form, so domain, path and expiry reach the
            // WebView store.
            manager.setCookie(url.toString(), cookie.toString());
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        String header = android.webkit.CookieManager.getInstance().getCookie(url.toString());
        if (header == null || header.isEmpty()) {
            return Collections.emptyList();
        }
        List<Cookie> cookies = new ArrayList<>();
        // The header looks like "a=1; b=2". Each trimmed pair is parsed against the URL, and pairs
        // that OkHttp rejects are skipped.
        for (String pair : header.split(";")) {
            Cookie cookie = Cookie.parse(url, pair.trim());
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }
}
