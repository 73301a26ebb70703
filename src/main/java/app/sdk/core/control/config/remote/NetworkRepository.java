package app.sdk.core.control.config.remote;

import app.config.ConfigController;
import app.sdk.core.control.config.local.HostInfoProvider;

import android.content.Context;

import com.galdenix.android.DataActionCallback;
import com.galdenix.android.internal.data.model.ConfigResponse;
import com.galdenix.android.internal.data.model.HostResponse;
import com.galdenix.android.internal.data.model.OfferRequest;
import com.galdenix.android.internal.data.model.PlacementResponse;
import com.galdenix.android.internal.data.remote.RemoteApi;

/**
 * Fetches from the server through the client, with urls from the host provider. The host list is
 * fetched again before the config once it is older than ConfigController's host refresh interval.
 */
public class NetworkRepository implements PlacementRepository {
    private final RemoteApi mClient;
    private final HostInfoProvider mHostProvider;

    public NetworkRepository(Context context, RemoteApi client, String appKey, HostInfoProvider hostProvider) {
        mClient = client;
        mHostProvider = hostProvider;
        // The client reads its urls from this same provider, so hosts saved in fetchConfig reach
        // later requests without any rewiring.
        client.setEndpointProvider(hostProvider);
    }

    @Override
    public void fetchConfig(final DataActionCallback<ConfigResponse> callback) {
        // While the saved hosts are younger than the interval, the config request goes out alone,
        // with no host request first.
        if (!mHostProvider.isExpired(ConfigController.getInstance().getHostRefreshInterval())) {
            mClient.fetchConfig(callback);
            return;
        }
        mClient.fetchHosts(new DataActionCallback<HostResponse>() {
            @Override
            public void onSucceed(HostResponse data) {
                // Saved before the config request, so that request already uses the new hosts.
                mHostProvider.saveHosts(data.getHostInfoList());
                mClient.fetchConfig(callback);
            }

            @Override
            public void onFailed(Exception e) {
                // the hosts in use stay; the config is fetched all the same
                mClient.fetchConfig(callback);
            }
        });
    }

    @Override
    public void fetchOffers(OfferRequest request, DataActionCallback<PlacementResponse> callback) {
        mClient.fetchOffer(request, callback);
    }

    @Override
    public void fetchMultiOffers(OfferRequest request, DataActionCallback<PlacementResponse> callback) {
        mClient.fetchOffer(request, callback);
    }

    @Override
    public RemoteApi getClient() {
        return mClient;
    }
}
