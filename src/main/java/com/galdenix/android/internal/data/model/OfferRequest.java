package com.galdenix.android.internal.data.model;

import java.util.List;

public class OfferRequest {
    private String appId;
    private String placementId;
    private List<String> tags;

    /**
     * appId stays null until setAppId; createDefault leaves tags null, unlike a multi request.
     */
    private OfferRequest(String placementId, List<String> tags) {
        this.placementId = placementId;
        this.tags = tags;
    }

    public static OfferRequest createDefault(String placementId) {
        return new OfferRequest(placementId, null);
    }

    public static OfferRequest createMultiRequest(String placementId, List<String> tags) {
        return new OfferRequest(placementId, tags);
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
