/*
 * Holds one placement response and its first offer for a creative view, and handles clicks and
 * reporting for it. bind() must run first: every other method checks isAttachedToView, which needs
 * both an offer and a context, and returns early otherwise. Impression and close are each recorded
 * at most once through boolean flags, while a click is reported on every call.
 */
package app.creative.view;

import com.galdenix.android.internal.GaldeNixController;
import com.galdenix.android.statistic.ErrorReporter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.galdenix.android.TDLog;
import com.galdenix.android.GaldeNixException;
import com.galdenix.android.creative.model.CreativeMaterial;
import com.galdenix.android.internal.data.model.Offer;
import com.galdenix.android.internal.data.model.PlacementResponse;

/**
 * As Android MVP model, present business logic which be invoked by view
 */
public class CreativePresenter implements Presenter {

    public PlacementResponse placementResponse;
    public Offer offer;

    public Context mContext;
    public boolean impressionReported;
    public boolean closeReported;

    public void bind(PlacementResponse response, Context context) {
        this.placementResponse = response;
        // The response must hold at least one offer; the delegate only binds non-empty responses.
        this.offer = response.getOffers().get(0);

        this.mContext = context;
    }

    /**
     * Opens the click URL of the offer at index through the controller and then reports the click.
     * Returns false when the presenter is unbound or the offer is null.
     */
    public boolean handleClick(int index) {

        if (!isAttachedToView()) {
            TDLog.w("CreativePresenter is detach! ignore click event.");
            return false;
        }

        Offer offer = placementResponse.getOffers().get(index);

        if (offer == null) {
            TDLog.e("Index[%d] Creative not found!", index);
            return false;
        }

        GaldeNixController.instance().showWeb(mContext, offer.getCreativeClickUrl());
        reportClick();
        return true;
    }

    /**
     * Reports at most once per presenter, because impressionReported is never cleared, not even
     * when bind() runs again.
     */
    public void reportImpression(GaldeNixException error) {

        if (!isAttachedToView()) return;

        if (!impressionReported) {
            ErrorReporter.reportImpression(placementResponse.getPid(), offer, null);
            impressionReported = true;
        }
    }

    public void reportClosed() {
        if (!isAttachedToView()) return;
        if (!closeReported) {
            closeReported = true;
        }
    }

    /**
     * Here, attached means bound: true once bind() has stored an offer and a non-null context.
     */
    public boolean isAttachedToView() {
        return offer != null && mContext != null;
    }


    @Nullable
    public CreativeMaterial getCreativeMaterial() {

        if (!isAttachedToView()) return null;

        // Built from the first offer and the placement id; the method returns null while unbound.
        return CreativeMaterial.from(offer, placementResponse.getPid());
    }

    public final void reportClick() {

        if (!isAttachedToView()) {
            TDLog.w("CreativePresenter is detach! ignore click event.");
            return;
        }
        ErrorReporter.reportClick(placementResponse.getPid(), offer);
    }
}
