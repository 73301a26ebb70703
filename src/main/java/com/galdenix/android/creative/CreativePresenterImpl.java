/*
 * Keeps the placement response passed to attach, its first offer and a context, and builds one
 * CreativeMaterial per offer in response order. A click opens that offer's click URL through the
 * controller and then reports it, while an error is reported once, tagged with the first offer.
 * Clicks, errors, loads and material reads first check isAttached, which needs both a first offer
 * and a context; indexOfOffer needs only the response.
 */
package com.galdenix.android.creative;

import android.content.Context;
import android.support.annotation.NonNull;

import com.welnetra.base.TDLog;
import com.galdenix.android.GaldeNixException;
import com.galdenix.android.creative.model.CreativeMaterial;
import com.galdenix.android.internal.GaldeNixController;
import com.galdenix.android.internal.data.model.Offer;
import com.galdenix.android.internal.data.model.PlacementResponse;
import com.galdenix.android.statistic.ErrorReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CreativePresenterImpl implements CreativePresenter {

    private Offer offer;
    private Context context;
    private boolean loaded;
    private boolean errorReported;
    private PlacementResponse placementResponse;
    private final List<CreativeMaterial> creativeMaterials = new ArrayList<>();

    CreativePresenterImpl() {

    }

    private void trackClick(Offer offer) {
        if (!isAttached()) {
            TDLog.w("CreativePresenter is detach! ignore click event.");
            return;
        }
        ErrorReporter.reportClick(placementResponse.getPid(), offer);
    }

    @Override
    public void attach(PlacementResponse response, Context context) {
        this.placementResponse = response;
        // The first offer stands for the whole placement in error reports; an empty offer list
        // throws here, and InnerCreativeDelegate turns empty responses into a failure before
        // calling attach.
        this.offer = response.getOffers().get(0);
        this.context = context;

        // Cleared first so a second attach replaces the materials instead of appending to them.
        creativeMaterials.clear();
        for (Offer offer : placementResponse.getOffers()) {
            creativeMaterials.add(offer.toCreativeMaterial(placementResponse.getPid()));
        }
    }


    @Override
    public boolean performClick(int index) {
        if (!isAttached()) {
            TDLog.w("CreativePresenter is detach! ignore click event.");
            return false;
        }

        // An index outside the offer list throws from get; the null check only handles a null
        // entry at a valid index.
        Offer offer = placementResponse.getOffers().get(index);
        if (offer == null) {
            TDLog.e("Index[%d] Creative not found!",index);
            return false;
        }

        GaldeNixController.instance().showWeb(context, offer.getCreativeClickUrl());
        // Reported after the page is opened; trackClick repeats the attach check.
        trackClick(offer);
        return true;
    }


    @Override
    public void onError(GaldeNixException e) {

        if (!isAttached()) return;
        // attach never resets errorReported, so only the first error in this presenter's life is
        // reported.
        if (errorReported) return;

        ErrorReporter.reportError(placementResponse.getPid(), offer, e);

        errorReported = true;
    }

    @Override
    public void onLoaded() {
        if (!isAttached()) return;
        if (loaded) return;

        loaded = true;

    }

    /**
     * True only after attach has run with a non-null context, since attach is the only place offer
     * is set.
     */
    boolean isAttached() {
        return offer != null && context != null;
    }

    @NonNull
    @Override
    public List<CreativeMaterial> getCreativeMaterial() {
        // After attach, the internal list itself is returned, so a later attach changes what
        // earlier callers hold.
        if (!isAttached())
            return Collections.emptyList();
        return creativeMaterials;
    }

    @Override
    public Integer indexOfOffer(@NonNull String id) {
        // Returns -1 when nothing matches; for offers with ids a and b, id b gives 1.
        if (placementResponse == null)
            return -1;
        List<Offer> offers = placementResponse.getOffers();
        if (null == offers)
            return -1;

        for (int i = 0; i < offers.size(); i++) {
            Offer offer = offers.get(i);
            if (offer != null && id.equals(offer.getOfferId()))
                return i;
        }

        return -1;
    }
}
