/*
 * Supplies PreloadTask's download steps through a WebRequester built from the HybridManager
 * runtime and given the same BlackList. prepareUrl makes the page URL the referer. loadResource
 * skips listed URLs and fetches the rest.
 */
package app.hybrid;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebResourceResponse;

public abstract class PreloadHandler extends PreloadTask {

    public BlackList blackList;

    public WebRequester requester;

    public PreloadHandler(BlackList blackList) {
        this.blackList = blackList;
        requester = new WebRequester(HybridManager.getInstance().getRuntime());
        requester.setBlackList(blackList);
    }

    @Override
    public void prepareUrl(@NonNull String webUrl) {
        requester.setReferer(webUrl);
    }

    @Nullable
    @Override
    public WebResourceResponse loadResource(@NonNull String url) {
        // Listed URLs return null, so they are never stored in the task's results.
        if (blackList != null && blackList.contains(url)) return null;
        return requester.loadResponse(url);
    }
}
