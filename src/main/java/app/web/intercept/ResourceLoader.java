/*
 * Forwards each intercepted WebView request, with its headers, to the ResourceHandler and returns
 * whatever response the handler gives.
 */
package app.web.intercept;

import app.hybrid.HybridView;
import app.hybrid.RequestFactory;

import android.support.annotation.NonNull;
import android.webkit.WebResourceResponse;

import java.util.Map;

public class ResourceLoader {
    public final RequestFactory mFactory;
    public final ResourceHandler handler;

    public ResourceLoader(@NonNull RequestFactory factory, @NonNull ResourceHandler handler) {
        mFactory = factory;
        this.handler = handler;
    }

    public WebResourceResponse interceptRequest(HybridView view, String url, Map<String, String> headers) {
        return handler.intercept(view, url, headers);
    }
}
