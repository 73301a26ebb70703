/*
 * Contract for the object that holds a loaded placement, turns its offers into creative materials,
 * opens and reports clicks by offer position, and reports load and error events.
 */
package com.galdenix.android.creative;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galdenix.android.GaldeNixException;
import com.galdenix.android.creative.model.CreativeMaterial;
import com.galdenix.android.internal.data.model.PlacementResponse;

import java.util.List;

/**
 * Holds the loaded placement and reports click/error behavior.
 */
public interface CreativePresenter {

    void attach(PlacementResponse response, Context context);

    void onLoaded();

    void onError(GaldeNixException e);

    boolean performClick(int index);

    /**
     * Gives the offer's position in the placement, which is how an offer id becomes the index
     * performClick takes.
     */
    Integer indexOfOffer(@NonNull String id);

    @NonNull
    List<CreativeMaterial> getCreativeMaterial();
}
