package com.galdenix.android;

import com.galdenix.android.internal.data.model.PlacementResponse;
import com.galdenix.android.splash.InterstitialDialogFragment;

@SuppressWarnings("ALL")
public class PlacementCallback implements DataActionCallback<PlacementResponse> {

    public final ShowInterstitialCallback owner;

    public PlacementCallback(ShowInterstitialCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSucceed(PlacementResponse data) {
        // Whatever the placement response holds, the interstitial is shown on the owner's activity
        // for the owner's placement id.
        InterstitialDialogFragment.show(owner.activity, owner.placementId);
    }

    @Override
    public void onFailed(Exception e) {
        TDLog.e(e.toString());
    }

}
