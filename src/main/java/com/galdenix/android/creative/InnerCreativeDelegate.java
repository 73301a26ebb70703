/*
 * Drives one creative slot: loadCreative asks the controller for a placement, and on success marks
 * the slot loaded, attaches the response to a presenter, replays a show that was asked for too
 * early, and tells the listener. Show, close and click act only once loaded and, when built from a
 * view, once that view is in a window. Listener callbacks receive the view, which is null when the
 * delegate was built from a context. The loaded and showPending flags are shared between the
 * request callback and these calls.
 */
package com.galdenix.android.creative;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.welnetra.base.TDLog;
import com.welnetra.base.util.EmptyUtils;
import com.welnetra.base.util.Preconditions;
import com.galdenix.android.ActionCallback;
import com.galdenix.android.DataActionCallback;
import com.galdenix.android.GaldeNixException;
import com.galdenix.android.creative.model.CreativeMaterial;
import com.galdenix.android.exception.CreativeViewNotFillException;
import com.galdenix.android.exception.CreativeViewShowException;
import com.galdenix.android.internal.GaldeNixController;
import com.galdenix.android.internal.data.model.PlacementResponse;
import com.galdenix.android.statistic.ErrorReporter;

import java.util.List;

public class InnerCreativeDelegate implements ICreative {

    private View view;
    private Context context;
    private CreativeViewListener listener;

    private CreativePresenter presenter;
    private boolean loaded = false;
    private boolean showPending;



    public InnerCreativeDelegate(@NonNull View view) {
        Preconditions.checkNotNull(view, "InnerCreativeViewDelegate[View]");
        this.view = view;
        this.view.setClickable(true);
        this.presenter = new CreativePresenterImpl();
    }

    public InnerCreativeDelegate(@NonNull Context context) {
        Preconditions.checkNotNull(context, "InnerCreativeViewDelegate[Context]");
        this.context = context;
        this.presenter = new CreativePresenterImpl();
    }

    /**
     * Each constructor sets only one of view and context, and a view's own context is used when
     * there is a view.
     */
    private Context getContext() {
        if (null != view) {
            return this.view.getContext();
        }
        return this.context;
    }

    // Without a view there is nothing to attach, so it counts as attached.
    private boolean isViewAttached() {
        if (this.view == null) {
            return true;
        }

        // isAttachedToWindow exists from KitKat on; older versions fall back to checking for a
        // window token.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return view.isAttachedToWindow();
        }

        return view.getWindowToken() !=null;

    }




    @Override
    public boolean performShow(String message) {
        // A too-early show is remembered rather than dropped, and onPlacementLoaded replays it
        // when a placement arrives.
        if (!isViewAttached() || !loaded) {
            showPending = true;
            return false;
        }


        GaldeNixException galdeNixException = null;
        // A non-empty message means the show failed, so the listener gets an error instead of
        // onCreativeShowed.
        if (!EmptyUtils.isEmpty(message)) {
            galdeNixException = new CreativeViewShowException(message);

            notifyError(galdeNixException);

        } else if (null != listener) {
            listener.onCreativeShowed(this.view);

        }

        // Runs on success as well, then passing a null exception to the presenter.
        notifyPresenterError(galdeNixException);
        return true;
    }

    @Override
    public boolean performClosed() {
        if (!isViewAttached() || !loaded) return false;

        if (null != listener) {
            listener.onCreativeClosed(this.view);
        }

        // Clearing the flag keeps a later load from replaying a show that was asked for before
        // this close.
        showPending = false;
        notifyPresenterLoaded();
        return true;
    }

    @Override
    public boolean performClick(int index) {
        if (!isViewAttached() || !loaded) return false;

        // The listener hears of the click before the presenter looks up the offer, so it is told
        // even when that lookup then fails.
        if (null != listener) {
            listener.onCreativeClicked(this.view);
        }

        return presenter.performClick(index);
    }

    @Override
    public void loadCreative(final CreativeRequest placementRequest, final ActionCallback actionCallback) {
        GaldeNixController.instance().loadCreative(placementRequest, new DataActionCallback<PlacementResponse>() {

            @Override
            public void onSucceed(final PlacementResponse data) {

                // A response with no offers counts as a fill failure, which also keeps attach from
                // reading the first offer of an empty list.
                if (EmptyUtils.isEmpty(data.getOffers())) {
                    onFailed(new CreativeViewNotFillException());
                    return;
                }

                // Set before onPlacementLoaded so the replayed performShow passes its loaded
                // check.
                loaded = true;
                onPlacementLoaded(data);
                if (actionCallback != null)
                    actionCallback.onSucceed();
                // A null error reports a successful load.
                ErrorReporter.reportLoadResult(placementRequest.pid(), null);

            }

            @Override
            public void onFailed(Exception e) {

                // A failed load clears loaded, so show, close and click return false until a later
                // load succeeds.
                loaded = false;
                GaldeNixException galdeNixException = new GaldeNixException(e);
                notifyError(galdeNixException);
                if (actionCallback != null) {
                    actionCallback.onFailed(galdeNixException);
                }
                ErrorReporter.reportLoadResult(placementRequest.pid(), galdeNixException);


            }
        });
    }

    void notifyPresenterError(GaldeNixException e) {
        presenter.onError(e);
    }

    void notifyPresenterLoaded() {
        presenter.onLoaded();
    }

    protected void attachPlacement(PlacementResponse placement) {
        presenter.attach(placement, getContext());
    }


    protected void onPlacementLoaded(PlacementResponse placement) {
        attachPlacement(placement);
        // The pending show is replayed once; performShow sets the flag again if it cannot show yet.
        if (showPending) {
            showPending = false;
            performShow(null);
        }

        // Runs after any replayed show, so in that case the listener sees onCreativeShowed before
        // onCreativeLoaded.
        notifyLoaded();
    }

    void notifyError(GaldeNixException error) {
        TDLog.e(error.getMessage());
        if (null != listener) {
            listener.onCreativeError(error);
        }
    }

    void notifyLoaded() {
        if (null != listener) {
            listener.onCreativeLoaded(this.view);
        }
    }

    @Override
    public Integer indexOfOffer(@NonNull String offerId) {
        return presenter.indexOfOffer(offerId);
    }

    @Nullable
    @Override
    public List<CreativeMaterial> getCreativeMaterial() {
        return presenter.getCreativeMaterial();
    }

    @Override
    public void setCreateListener(CreativeViewListener creativeViewListener) {//NOSONAR
        this.listener = creativeViewListener;
    }


    @Override
    public void loadCreative(CreativeRequest placementRequest) {
        // Same as the two-argument form with no callback.
        loadCreative(placementRequest, null);
    }

}
