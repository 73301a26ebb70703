package com.galdenix.android.activity;

/**
 * Loads a URL into an embedded web page.
 */
public interface WebController {
    /**
     * EmbeddedWebFragment accepts this before its view exists and loads the URL once it does.
     */
    void loadUrl(String url);
}
