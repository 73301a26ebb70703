/*
 * Declares the asynchronous calls that fetch hosts, config and offers, and that download raw
 * streams. Each call reports exactly one outcome through a DataActionCallback.
 */
package com.galdenix.android.internal.data.remote;

import com.galdenix.android.DataActionCallback;
import com.galdenix.android.internal.data.local.EndpointProvider;
import com.galdenix.android.internal.data.model.ConfigResponse;
import com.galdenix.android.internal.data.model.HostResponse;
import com.galdenix.android.internal.data.model.OfferRequest;
import com.galdenix.android.internal.data.model.PlacementResponse;

import java.io.InputStream;

public interface RemoteApi {

    void fetchHosts(DataActionCallback<HostResponse> callback);

    void fetchConfig(DataActionCallback<ConfigResponse> callback);

    void fetchOffer(OfferRequest placementRequest, DataActionCallback<PlacementResponse> callback);
    
    void downloadStream(String url, DataActionCallback<InputStream> callback);

    /**
     * Must be called before fetchHosts, fetchConfig or fetchOffer. The implementation resolves
     * those URLs through this provider and dereferences it without a null check.
     */
    void setEndpointProvider(EndpointProvider endpointProvider);

}
