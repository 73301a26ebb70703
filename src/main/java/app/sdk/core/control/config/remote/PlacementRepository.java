/*
 * Contract for getting the config and the offers. Each fetch reports its result through a callback
 * instead of returning it, and getClient exposes the underlying RemoteApi.
 */
package app.sdk.core.control.config.remote;

import com.galdenix.android.DataActionCallback;
import com.galdenix.android.internal.data.model.ConfigResponse;
import com.galdenix.android.internal.data.model.OfferRequest;
import com.galdenix.android.internal.data.model.PlacementResponse;
import com.galdenix.android.internal.data.remote.RemoteApi;

/**
 * Where the config and the offers come from.
 */
public interface PlacementRepository {

    void fetchConfig(DataActionCallback<ConfigResponse> callback);

    void fetchOffers(OfferRequest request, DataActionCallback<PlacementResponse> callback);

    void fetchMultiOffers(OfferRequest request, DataActionCallback<PlacementResponse> callback);

    RemoteApi getClient();
}
