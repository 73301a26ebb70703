/*
 * Callback that runs once the SDK reports it is initialized. It then requests an interstitial
 * creative for the stored placement and passes itself to InterstitialLoadCallback, so the activity
 * and placement id reach the dialog.
 */
package com.galdenix.android;

import android.app.Activity;

import com.welnetra.base.TDLog;
import com.galdenix.android.creative.CreativeRequest;
import com.galdenix.android.internal.GaldeNixController;

final class InterstitialActionCallback implements ActionCallback {

    final String placementId;
    final Activity activity;

    InterstitialActionCallback(String placementId, Activity activity) {
        this.placementId = placementId;
        this.activity = activity;
    }

    @Override
    public void onSucceed() {
        GaldeNixController.instance().loadCreative(CreativeRequest.builder().placementId(placementId).type("interstitial").build(), new InterstitialLoadCallback(this));
    }

    @Override
    public void onFailed(Exception error) {
        TDLog.e(error.toString());
    }
}
