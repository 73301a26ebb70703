package com.galdenix.android.internal.data.model;

import java.util.List;

/**
 * Offers served for one placement; the pid is set by the client and saved with it.
 */
public class PlacementResponse {
    private String pid;
    private List<Offer> offers;

    /**
     * Null when the answer has no offers; an empty list is also possible.
     */
    public List<Offer> getOffers() {
        return offers;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
