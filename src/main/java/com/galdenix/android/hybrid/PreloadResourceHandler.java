/*
 * Preload task that fetches through its own OkHttpRequester tied to the shared PreloadHistory, so
 * cacheable fetches are recorded there. prepare sets the page URL as the referer, and
 * fetchResponse returns null without a request for URLs already recorded. The constructor takes
 * the host from HybridManager, so init must have run first.
 */
package com.galdenix.android.hybrid;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebResourceResponse;

import com.galdenix.android.hybrid.preload.BasePreloadTask;
import com.galdenix.android.hybrid.preload.PreloadHistory;

public abstract class PreloadResourceHandler extends BasePreloadTask {

    private OkHttpRequester requester;

    private PreloadHistory history;

    public PreloadResourceHandler(PreloadHistory history) {
        this.history = history;
        this.requester = new OkHttpRequester(HybridManager.getInstance().getHost());
        this.requester.setBlackList(history);
    }

    @Override
    protected void prepare(@NonNull String url) {
        requester.setReferer(url);
    }

    @Nullable
    @Override
    protected WebResourceResponse fetchResponse(@NonNull String url) {
        if (history != null && history.isPreloaded(url)) {
            return null;
        }

        return requester.load(url);
    }

}
