package com.welnetra.hybrid.cookie;

import java.net.CookiePolicy;

import app.sdk.core.web.cookie.AppCookieJar;

/**
 * The OkHttp cookie jar of the 002 web requester: the same WebView-backed jar as AppCookieJar.
 */
public class CookieStore extends AppCookieJar {

    /**
     * Both arguments go to AppCookieJar unchanged.
     */
    public CookieStore(java.net.CookieStore store, CookiePolicy policy) {
        super(store, policy);
    }
}
