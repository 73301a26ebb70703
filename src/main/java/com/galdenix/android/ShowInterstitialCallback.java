/*
 * When the watched action succeeds, requests an interstitial creative for the stored placement
 * through the controller singleton. It passes a PlacementCallback that keeps this object, so the
 * show step can reuse the same activity and placement id. Failures are only logged.
 */
package com.galdenix.android;

import android.app.Activity;

import com.galdenix.android.creative.CreativeRequest;
import com.galdenix.android.internal.GaldeNixController;

@SuppressWarnings("ALL")
public final class ShowInterstitialCallback implements ActionCallback {

    public final String placementId;
    public final Activity activity;

    public ShowInterstitialCallback(String pId, Activity activity) {
        this.placementId = pId;
        this.activity = activity;
    }

    @Override
    public void onSucceed() {
        // The creative type is fixed to "interstitial"; only the placement id varies per instance.
        CreativeRequest request
                = CreativeRequest.builder()
                    .placementId(placementId)
                    .type("interstitial")
                    .build();

        GaldeNixController.instance().loadCreative(
                request, new PlacementCallback(this));
    }

    @Override
    public void onFailed(Exception e) {
        TDLog.e(e.toString());
    }

}
