/*
 * Produces the response for a WebView resource request; headers may be null.
 */
package app.web.intercept;

import app.hybrid.HybridView;

import android.support.annotation.Nullable;
import android.webkit.WebResourceResponse;

import java.util.Map;

public interface ResourceHandler {
    WebResourceResponse intercept(HybridView view, String url, @Nullable Map<String, String> headers);
}
