/*
 * Shows a pooled HybridView inside the host app's layout and routes the page's close events. The
 * view exists only between onCreateView and onDestroyView, so a loadUrl before then parks the URL.
 * The fragment becomes the global page client when it is visible, and when its view is destroyed
 * it clears the client and returns the view to the pool.
 */
package com.galdenix.android.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdenix.android.utils.fragment.OnRequestCloseListener;

import app.hybrid.EmptyHybridClient;
import app.hybrid.HybridManager;
import app.hybrid.HybridView;
import app.hybrid.HybridViewPool;
import app.hybrid.PageCallback;
import app.web.fragment.BaseFragment;

/**
 * The web page GaldeNixContainer embeds in the app's own activity. A close request from the page
 * goes to the app's listener first; if it does not handle it, the fragment removes itself.
 */
public class EmbeddedWebFragment extends BaseFragment implements WebController {

    private OnRequestCloseListener listener;
    private HybridView view;
    /**
     * Only the latest URL given before the view exists is kept.
     */
    private String pendingUrl;
    private final PageCallback client = new EmptyHybridClient() {
        @Override
        public void onClose(HybridView v) {
            // A close from the page takes the same path as a cancel.
            onCancel();
        }

        @Override
        public void onCancel() {
            if (listener == null || !listener.onRequestClose()) {
                // Null once the fragment is detached; commitAllowingStateLoss lets the removal go
                // through even after state has been saved.
                if (getFragmentManager() != null) {
                    getFragmentManager().beginTransaction().remove(EmbeddedWebFragment.this).commitAllowingStateLoss();
                }
            }
        }
    };

    public static EmbeddedWebFragment newInstance(OnRequestCloseListener listener) {
        EmbeddedWebFragment fragment = new EmbeddedWebFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void loadUrl(String url) {
        if (view != null) {
            view.loadPage(url);
        } else {
            pendingUrl = url;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Starts the runtime here when none exists yet, before a view is taken from the pool.
        if (HybridManager.getInstance().getRuntime() == null) {
            HybridManager.getInstance().init(getActivity());
        }
        view = HybridViewPool.getInstance().acquire(getActivity());
        if (pendingUrl != null) {
            view.loadPage(pendingUrl);
            pendingUrl = null;
        }
        return view;
    }

    @Override
    public void onFragmentVisible() {
        HybridManager.getInstance().setClient(client);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HybridManager.getInstance().setClient(null);
        // The view goes back to the pool and the field is cleared, so a later loadUrl is parked
        // until the next onCreateView.
        HybridViewPool.getInstance().recycleView(view);
        view = null;
    }
}
