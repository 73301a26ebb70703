package com.galdenix.android.creative.model;

import com.galdenix.android.internal.data.model.Offer;

/**
 * What an app needs to show one offer itself: its image and its id (the id selects the offer in
 * MultiCreativeViewDelegate.performClick).
 */
public class CreativeMaterial {

    /**
     * Fixed at creation; later changes to the offer do not reach an existing material.
     */
    private final String imageUrl;
    private final String creativeId;

    private CreativeMaterial(String imageUrl, String creativeId) {
        this.imageUrl = imageUrl;
        this.creativeId = creativeId;
    }

    public static CreativeMaterial from(Offer offer, String pid) {
        return new CreativeMaterial(offer.getCreativeImageUrl(), offer.getOfferId());
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
