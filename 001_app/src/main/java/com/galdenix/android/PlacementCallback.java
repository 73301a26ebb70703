package com.galdenix.android;

import app.ads.core.launch.AdActivityLauncher;

import com.galdenix.android.internal.data.model.PlacementResponse;

@SuppressWarnings("ALL")
public class PlacementCallback implements DataActionCallback<PlacementResponse> {

    public final ShowInterstitialCallback owner;

    public PlacementCallback(ShowInterstitialCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSucceed(PlacementResponse data) {
        // Whatever the placement response holds, the interstitial activity is launched from the
        // owner's activity and placement id.
        AdActivityLauncher.launch(owner.activity, owner.placementId);
    }

    @Override
    public void onFailed(Exception e) {
        TDLog.e(e.toString());
    }

}
