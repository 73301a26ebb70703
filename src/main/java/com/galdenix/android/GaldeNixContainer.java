/*
 * Embeds a web fragment and loads one placement's creative into it. Calling init builds the
 * fragment, makes it the web controller, and forwards its close requests to the host's listener.
 * Calling load then asks the shared controller for the placement's creative and opens its first
 * offer's click URL in that fragment. The result is reported through the caller's callback. init
 * must be called before load, and a load after a success reports success again without another
 * request.
 */
package com.galdenix.android;

import android.support.annotation.Keep;
import android.support.v4.app.Fragment;

import com.welnetra.base.TDLog;
import com.welnetra.base.component.AppContext;
import com.galdenix.android.activity.EmbeddedWebFragment;
import com.galdenix.android.activity.WebController;
import com.galdenix.android.creative.CreativeRequest;
import com.galdenix.android.internal.GaldeNixController;
import com.galdenix.android.internal.data.model.PlacementResponse;
import com.galdenix.android.utils.fragment.OnRequestCloseListener;

import app.hybrid.HybridViewPool;

@Keep
public class GaldeNixContainer {
    /**
     * A interface for developer to customize its own H5 scene after receiving the callback from SDK
     */
    @Keep
    public interface HybridActionListener {
        /**
         * @return true if developer choose to handle the request close event, otherwise false.
         */
        boolean onHybridRequestClose();
    }

    static {
        // Runs once when the class is first initialized, before any instance exists, asking the
        // shared pool to prefill with a count of 1.
        HybridViewPool.getInstance().prefill(AppContext.getContext(), 1);
    }

    /**
     * Set only by init; while null, load throws and initWebView does nothing.
     */
    private WebController mWebController;

    private void initWebView(String url) {
        if (mWebController == null) {
            return;
        }
        mWebController.loadUrl(url);
    }

    public final Fragment init(HybridActionListener listener) {
        EmbeddedWebFragment fragment = EmbeddedWebFragment.newInstance(new OnRequestCloseListener() {
            @Override
            public boolean onRequestClose() {
                // A null listener makes the close request count as not handled (false).
                return listener != null ?listener.onHybridRequestClose(): false;
            }
        });
        mWebController = fragment;
        return fragment;
    }

    /**
     * Becomes true only after a successful load and is never reset, so later loads on this
     * instance skip the request and report success at once.
     */
    private boolean isLoaded = false;
    public final void load (String placementId, final ActionCallback callback) {
        if (mWebController == null) {
            throw new IllegalStateException("GaldeNixContainer::init needs to be called before " +
                    "GaldeNixContainer::load");
        } else if (isLoaded) {
            TDLog.i("GaldeNixContainer is loaded, don't load repeatedly.");
            if (callback != null) {
                callback.onSucceed();
            }
        } else {
            CreativeRequest request = CreativeRequest.builder()
                    .placementId(placementId)
                    .build();
            GaldeNixController.instance().loadCreative(request, new DataActionCallback<PlacementResponse>() {
                @Override
                public void onSucceed(PlacementResponse response) {
                    try {
                        // Only the first offer is used; an empty offer list or a null response
                        // throws here, and the catch below turns that into a failure callback.
                        String accessUrl = response.getOffers().get(0).getCreativeClickUrl();
                        initWebView(accessUrl);
                        // Set after loadUrl, so a throw while loading leaves the container
                        // unloaded and a later load retries.
                        isLoaded = true;
                        if (callback != null) {
                            callback.onSucceed();
                        }
                    } catch (Exception e) {
                        // Sends any exception through the same failure path as a failed request.
                        onFailed(e);
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    if (callback != null) {
                        callback.onFailed(e);
                    }
                }
            });
        }
    }
}
