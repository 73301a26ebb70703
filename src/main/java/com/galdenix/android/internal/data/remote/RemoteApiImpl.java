/*
 * Implements the remote calls on top of HttpClient. Each JSON request goes to a base URL that the
 * endpoint provider looks up by a logical name ("config", "host" or "offer"), followed by a fixed
 * path. Config and host replies count as successful only when their list is non-empty. On success
 * their serial number or device number is written into both the shared NetworkApi instance and
 * DataStore before the caller's callback runs. Offer requests are stamped with the channel id and
 * passed through, and downloads are passed straight to HttpClient.
 */
package com.galdenix.android.internal.data.remote;

import android.content.Context;
import android.support.annotation.NonNull;

import com.welnetra.base.component.AppContext;
import com.welnetra.base.data.DataStore;
import com.welnetra.base.net.NetworkApi;
import com.welnetra.base.net.NetworkManager;
import com.welnetra.base.util.EmptyUtils;
import com.welnetra.base.util.JsonUtils;
import com.galdenix.android.DataActionCallback;
import com.galdenix.android.GaldeNixException;
import com.galdenix.android.internal.DeviceStore;
import com.galdenix.android.internal.data.local.EndpointProvider;
import com.galdenix.android.internal.data.model.ConfigRequest;
import com.galdenix.android.internal.data.model.ConfigResponse;
import com.galdenix.android.internal.data.model.HostInfoRequest;
import com.galdenix.android.internal.data.model.HostResponse;
import com.galdenix.android.internal.data.model.OfferRequest;
import com.galdenix.android.internal.data.model.PlacementResponse;
import com.galdenix.android.net.okhttp.HttpClient;
import com.galdenix.android.statistic.ErrorReporter;
import com.galdenix.android.utils.country.CountryStore;

import java.io.InputStream;

public class RemoteApiImpl implements RemoteApi {

    /**
     * Shared NetworkApi singleton. It holds the channel, read into every request, and the numbers
     * stored from config and host replies.
     */
    private final NetworkApi sdkConfig;
    private HttpClient httpClient;
    /**
     * Null until setEndpointProvider runs. resolveUrl dereferences it, so a fetch made before then
     * throws NullPointerException.
     */
    private EndpointProvider endpointProvider;

    public RemoteApiImpl(Context context, String ownerAppId) {
        this.sdkConfig = NetworkManager.getInstance();
        // The channel set here later becomes the request app id and the x-api-key header in
        // HttpClient.
        this.sdkConfig.setChannel(ownerAppId);
        this.httpClient = new HttpClient(context, sdkConfig, JsonUtils.createGson());
    }

    private String resolveUrl(String url) {
        return this.endpointProvider.getEndpoint(url).getUrl();
    }

    @Override
    public void fetchConfig(@NonNull final DataActionCallback<ConfigResponse> callback) {
        httpClient.postJson(resolveUrl("config") + "/config/list/v1", new ConfigRequest(sdkConfig.getChannel()), new DataActionCallback<ConfigResponse>() {
            @Override
            public void onSucceed(ConfigResponse data) {
                // A null body or an empty config list is turned into a failure, so the caller
                // never receives a response without configs.
                if (data == null || EmptyUtils.isEmpty(data.getConfigs())) {
                    callback.onFailed(new Exception("configs is empty"));
                } else {
                    sdkConfig.setSerialNum(data.getSn());
                    DataStore.getInstance().setSerialNum(data.getSn());
                    callback.onSucceed(data);
                }
            }

            @Override
            public void onFailed(Exception ex) {
                callback.onFailed(ex);
            }
        });
    }

    @Override
    public void fetchHosts(@NonNull final DataActionCallback<HostResponse> callback) {
        httpClient.postJson(resolveUrl("host") + "/host/list/v1", new HostInfoRequest(sdkConfig.getChannel()), new DataActionCallback<HostResponse>() {
            @Override
            public void onSucceed(HostResponse data) {
                if (data == null || EmptyUtils.isEmpty(data.getHostInfoList())) {
                    callback.onFailed(new Exception("hosts is empty"));
                } else {
                    // The device number, country code and device store are updated before the
                    // caller's onSucceed runs.
                    sdkConfig.setDeviceNum(data.getDeviceNum());
                    DataStore.getInstance().setDeviceNum(data.getDeviceNum());
                    CountryStore.saveCountryCode(AppContext.getContext(), data.getCountryCode());
                    DeviceStore.update(AppContext.getContext(), sdkConfig.getChannel());
                    ErrorReporter.reportHostResult("0", "Success");
                    callback.onSucceed(data);
                }
            }

            @Override
            public void onFailed(Exception ex) {
                callback.onFailed(ex);
                // Reported after the caller has been told. A GaldeNixException keeps its own code,
                // and any other exception is reported with code "1".
                ErrorReporter.reportHostResult(ex instanceof GaldeNixException ? String.valueOf(((GaldeNixException) ex).getCode()) : "1", ex.getMessage());
            }
        });
    }

    @Override
    public void downloadStream(String url, DataActionCallback<InputStream> callback) {
        this.httpClient.downloadStream(url, callback);
    }

    @Override
    public void fetchOffer(@NonNull OfferRequest placementRequest, DataActionCallback<PlacementResponse> callback) {
        // Overwrites any app id the caller set with the configured channel.
        placementRequest.setAppId(sdkConfig.getChannel());
        httpClient.postJson(resolveUrl("offer") + "/offer/list/v1", placementRequest, callback);
    }

    @Override
    public void setEndpointProvider(EndpointProvider endpointProvider) {
        this.endpointProvider = endpointProvider;
    }
}
