package com.galdenix.android.internal.data.model;

import com.galdenix.android.creative.model.CreativeMaterial;

/**
 * One ad offer of a placement answer (Gson; field names are the wire names):
 * {"offerId":"o1","assetType":"LARGE_BANNER","creativeImageUrl":"...","creativeClickUrl":"..."}.
 */
public class Offer {
    private String offerId;
    /** "LARGE_BANNER", "BADGE" or "INTERSTITIAL". */
    private String assetType;
    private String creativeImageUrl;
    private String creativeClickUrl;

    public String getOfferId() {
        return offerId;
    }

    public String getAssetType() {
        return assetType;
    }

    public String getCreativeImageUrl() {
        return creativeImageUrl;
    }

    public String getCreativeClickUrl() {
        return creativeClickUrl;
    }

    /** What an app gets of this offer to show it itself. */
    public CreativeMaterial toCreativeMaterial(String pid) {
        return CreativeMaterial.from(this, pid);
    }
}
