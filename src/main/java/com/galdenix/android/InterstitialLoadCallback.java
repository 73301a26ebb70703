/*
 * Second step of the interstitial flow. On a successful load it shows InterstitialDialogFragment
 * for the activity and placement id held by the originating InterstitialActionCallback. Failures
 * are only logged.
 */
package com.galdenix.android;

import com.welnetra.base.TDLog;
import com.galdenix.android.internal.data.model.PlacementResponse;
import com.galdenix.android.splash.InterstitialDialogFragment;

class InterstitialLoadCallback implements DataActionCallback<PlacementResponse> {

    final InterstitialActionCallback actionCallback;

    InterstitialLoadCallback(InterstitialActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    @Override
    public void onSucceed(PlacementResponse result) {
        // The response itself is not read here.
        InterstitialDialogFragment.show(actionCallback.activity, actionCallback.placementId);
    }

    @Override
    public void onFailed(Exception error) {
        TDLog.e(error.toString());
    }
}
