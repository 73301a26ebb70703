/*
 * Shows an interstitial creative in a dialog fragment. show finds or creates the fragment under
 * one tag. onCreateView inflates the layout, passes the placement id from the arguments to the
 * interstitial view and starts loading. The creative listener shows the view once it loads and
 * closes the dialog on a load error or a click, and the close button also dismisses it.
 */
package com.galdenix.android.splash;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnetra.base.TDLog;
import com.welnetra.base.util.Preconditions;
import com.galdenix.android.R;
import com.galdenix.android.GaldeNixException;
import com.galdenix.android.creative.CreativeViewListener;

public class InterstitialDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = InterstitialDialogFragment.class.getName();

    private TDInterstitialView interstitialView;

    /**
     * A null activity is logged and ignored. Reusing the tagged fragment and checking isAdded
     * keeps repeated calls from stacking a second dialog.
     */
    public static void show(Activity activity, String placementId) {
        try {
            Preconditions.checkNotNull(activity, "Activity");
        } catch (Exception e) {
            TDLog.e(e.getMessage(), e);
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        InterstitialDialogFragment dialogFragment = (InterstitialDialogFragment) fm.findFragmentByTag(TAG);
        if (null == dialogFragment) {
            dialogFragment = InterstitialDialogFragment.newInstance(placementId);
        }

        if (!dialogFragment.isAdded()) {
            try {
                // Exceptions from show are ignored, so a call the fragment manager rejects, such
                // as one after the activity saved its state, simply shows nothing.
                dialogFragment.show(fm, TAG);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * The placement id travels in the arguments bundle, which the framework restores when it
     * recreates the fragment.
     */
    public static InterstitialDialogFragment newInstance(String placementId) {
        Bundle args = new Bundle();
        InterstitialDialogFragment fragment = new InterstitialDialogFragment();
        args.putString("args_placement_id", placementId);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadAd() {
        interstitialView.load();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.TDSplashDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.td_dialog_interstitial, container, false);

        View close = root.findViewById(R.id.td_iv_close);
        close.setOnClickListener(this);

        interstitialView = root.findViewById(R.id.td_iv_interstitial);
        // The error and click callbacks use dismissAllowingStateLoss, so they can close the dialog
        // even after state is saved.
        interstitialView.setCreativeViewListener(new CreativeViewListener() {
            @Override
            public void onCreativeLoaded(View view) {
                interstitialView.show();
            }

            @Override
            public void onCreativeError(GaldeNixException error) {
                dismissAllowingStateLoss();
            }

            @Override
            public void onCreativeShowed(View view) {

            }

            @Override
            public void onCreativeClosed(View view) {

            }

            @Override
            public void onCreativeClicked(View view) {
                dismissAllowingStateLoss();
            }
        });
        // The placement id is set before loadAd runs; when there are no arguments, setPlacementId
        // is skipped.
        Bundle arguments = getArguments();
        if (null != arguments) {
            interstitialView.setPlacementId(arguments.getString("args_placement_id"));
        }

        loadAd();

        return root;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.td_iv_close) {
            dismiss();
        }
    }
}
