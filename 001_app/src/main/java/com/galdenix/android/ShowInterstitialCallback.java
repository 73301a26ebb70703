package com.galdenix.android;

import app.control.SdkController;

import android.app.Activity;

import com.galdenix.android.creative.CreativeRequest;

/**
 * Once the SDK is initialized, loads an "interstitial" placement and hands the result to
 * PlacementCallback.
 */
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
        CreativeRequest request
                = CreativeRequest.builder()
                    .placementId(placementId)
                    .type("interstitial")
                    .build();

        SdkController.getInstance().loadPlacement(
                request, new PlacementCallback(this));
    }

    @Override
    public void onFailed(Exception e) {
        TDLog.e(e.toString());
    }

}
