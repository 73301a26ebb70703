/*
 * Answers intercepted web requests by first checking the preload cache held by the HybridManager
 * singleton and only then asking its WebRequester backend. preload records each loaded http or
 * https page URL as the backend's referer.
 */
package app.hybrid;

import android.support.annotation.NonNull;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;

import java.util.Map;

public class HybridResourceLoader {

    public WebRequester backend;

    public HybridResourceLoader(HybridRuntime runtime) {
        backend = new WebRequester(runtime);
    }

    public void preload(String url) {
        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
            return;
        }
        // Non-web URLs and a URL equal to the current referer leave the referer unchanged.
        if (backend.getReferer().equals(url)) {
            return;
        }
        backend.setReferer(url);
    }

    public final WebResourceResponse shouldInterceptRequest(String url) {
        WebResourceResponse resourceResponse = getMemoryResponse(url);
        if (resourceResponse == null) {
            resourceResponse = backend.loadResponse(url);
        }
        return resourceResponse;
    }

    public final WebResourceResponse interceptWithHeaders(String url, @NonNull Map<String, String> headers) {
        WebResourceResponse resourceResponse = getMemoryResponse(url);
        if (resourceResponse == null) {
            resourceResponse = backend.loadResponseWithHeaders(url, headers);
        }
        return resourceResponse;
    }

    /**
     * A cache hit is logged through the backend and returned; null tells the caller to load the
     * resource from the backend.
     */
    public final WebResourceResponse getMemoryResponse(String url) {
        WebResourceResponse response = HybridManager.getInstance().getCachedResponse(url);
        if (response != null) {
            backend.logInfo("from memory cache: %s", url);
        }
        return response;
    }
}
