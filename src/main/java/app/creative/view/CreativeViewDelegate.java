/*
 * Implements the ICreative operations for either a view or a bare context and keeps the load and
 * show bookkeeping in one place. requestCreative loads through GaldeNixController. A non-empty
 * response sets loaded, binds the presenter, replays any show that was requested too early, and
 * then hands the response to the optional ResponseCallback. performShow, performClick and
 * performClosed all need loaded and an attached view, and they leave reporting to
 * CreativePresenter.
 */
package app.creative.view;

import com.galdenix.android.internal.GaldeNixController;
import com.galdenix.android.statistic.ErrorReporter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galdenix.android.DataActionCallback;
import com.galdenix.android.TDLog;
import com.galdenix.android.GaldeNixException;
import com.galdenix.android.creative.CreativeRequest;
import com.galdenix.android.creative.CreativeViewListener;
import com.galdenix.android.creative.ICreative;
import com.galdenix.android.creative.model.CreativeMaterial;
import com.galdenix.android.exception.CreativeViewNotFillException;
import app.core.util.Preconditions;
import com.galdenix.android.internal.data.model.PlacementResponse;

/**
 * As View's proxy which is implementing of ICreative interface
 * all the core logic in this class base on ICreative to implementing.
 */
public class CreativeViewDelegate implements ICreative {

    /**
     * Set only by the view constructor. The context constructor leaves it null, which makes
     * isAttachedToView return true.
     */
    public View mView;
    public Context mContext;

    //data & logic
    public CreativePresenter presenter;
    public boolean loaded = false;
    /**
     * Set when performShow runs before loading or attachment; onResponse retries the show once
     * data arrives.
     */
    public boolean showPending;

    public CreativeViewListener listener;
    /**
     * Kept across requests: a null callback in requestCreative leaves the previous one in place.
     */
    public ResponseCallback responseCallback;

    public CreativeViewDelegate(@NonNull View view) {
        Preconditions.notNull(view, "InnerCreativeViewDelegate[View]");

        mView = view;
        mView.setClickable(true); //ensure clickable
        presenter = new CreativePresenter();
    }

    public CreativeViewDelegate(@NonNull Context ctx) {
        Preconditions.notNull(ctx, "InnerCreativeViewDelegate[Context]");
        mContext = ctx;
        presenter = new CreativePresenter();
    }

    public boolean performShow() {

        // A show that comes too early is remembered rather than dropped.
        if (!isAttachedToView() || !loaded) {
            showPending = true;
            return false;
        }

        showPending = false;
        if (listener != null) listener.onCreativeShowed(mView);
        // Showing counts as the impression, because onShowError forwards to the presenter's
        // one-time impression report.
        onShowError(null);
        return true;
    }

    public boolean performClosed() {

        if (!isAttachedToView() || !loaded) return false;

        if (listener != null) {
            listener.onCreativeClosed(mView);
        }

        showPending = false;

        reportClosed();
        return true;
    }


    public boolean performClick(int index) {

        if (!isAttachedToView() || !loaded) return false;

        if (listener != null) {
            listener.onCreativeClicked(mView);
        }
        // The listener is told before the presenter checks the index, so it also hears clicks for
        // which this method returns false.
        return presenter.handleClick(index);
    }

    public void requestCreative(final CreativeRequest request, ResponseCallback cb) {

        if (cb != null) {
            this.responseCallback = cb;
        }

        GaldeNixController.instance().loadCreative(request, new DataActionCallback<PlacementResponse>() {
            @Override
            public void onSucceed(PlacementResponse response) {
                // An empty offer list is treated as a no-fill and takes the same failure path as a
                // request error.
                if (response.getOffers().isEmpty()) {
                    onFailed(new CreativeViewNotFillException());
                } else {
                    // loaded must be true before onResponse so that a pending performShow can
                    // succeed.
                    loaded = true;
                    onResponse(response);

                    if (listener != null) {
                        listener.onCreativeLoaded(mView);
                    }

                    // report
                    ErrorReporter.reportLoadResult(request.pid(), null);
                }
            }

            @Override
            public void onFailed(Exception e) {
                // A failure resets loaded, so show, click and close calls return false until a
                // later load succeeds.
                loaded = false;

                // The cause is wrapped for the callback and the report, and onLoadError wraps it
                // again for the listener.
                GaldeNixException error = new GaldeNixException(e);
                if (responseCallback != null) {
                    responseCallback.onError(error);
                }
                onLoadError(e);

                // report
                ErrorReporter.reportLoadResult(request.pid(), error);
            }
        });
    }

    public void onShowError(GaldeNixException exception) {
        presenter.reportImpression(exception);
    }

    public void reportClosed() {
        presenter.reportClosed();
    }

    public void bindResponse(PlacementResponse response) {
        presenter.bind(response, getContext());
    }

    public void onResponse(PlacementResponse response) {

        // Binding comes first because the pending show's impression report and the callback need
        // the presenter to hold the new offer.
        bindResponse(response);

        if (showPending) {
            performShow();
        }
        if (responseCallback != null) {
            responseCallback.onResponse(response);
        }
    }

    public void onLoadError(Exception e) {
        TDLog.e(e.getMessage());

        GaldeNixException error = new GaldeNixException(e);

        if (listener != null) {
            listener.onCreativeError(error);
        }
    }

    public void notifyLoaded() {
        if (listener != null) {
            listener.onCreativeLoaded(mView);
        }
    }

    /**
     * Lets an owning layout act on the raw response or error as well as the listener.
     */
    interface ResponseCallback {

        void onResponse(PlacementResponse response);

        void onError(GaldeNixException error);
    }


    /**
     * inner expose API
     */

    @Nullable
    public CreativeMaterial getCreativeMaterial() {
        return presenter.getCreativeMaterial();
    }


    /**
     * ICreative API
     */

    @Override
    public void setCreateListener(CreativeViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadCreative(CreativeRequest request) {
        requestCreative(request, null);
    }

    public final Context getContext() {
        // The view's context is used when a view exists; only the context constructor leaves mView
        // null.
        return mView != null ? mView.getContext() : mContext;
    }

    public final boolean isAttachedToView() {

        // A delegate without a view counts as attached, so only loaded gates its actions.
        if (mView == null) return true;

        // isAttachedToWindow exists from KitKat on; older versions check for a window token
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return mView.isAttachedToWindow();
        }
        return mView.getWindowToken() != null;
    }

}
