/*
 * Wraps one OkHttpClient, which has a disk cache, short timeouts and a concurrency cap. It offers
 * two asynchronous operations: a GET download that buffers the whole body in memory, and a JSON
 * POST whose reply is parsed into the type named by the callback. Both check connectivity first
 * and fail at once with code 4096 when offline. Errors while building the request or in transport
 * are turned into GaldeNixException codes before they reach the caller.
 */
package com.galdenix.android.net.okhttp;

import android.content.Context;

import com.google.gson.Gson;
import com.welnetra.base.net.NetworkApi;
import com.welnetra.base.net.parse.JsonResponseParser;
import com.welnetra.base.net.protocol.BaseResponse;
import com.welnetra.base.util.FileUtils;
import com.welnetra.base.util.JsonHelper;
import com.welnetra.base.util.JsonUtils;
import com.galdenix.android.DataActionCallback;
import com.galdenix.android.GaldeNixException;
import com.welnetra.base.util.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {

    private final NetworkApi sdkConfig;
    private JsonHelper jsonParser;

    private OkHttpClient okHttpClient;

    private Context context;

    public HttpClient(Context context, NetworkApi sdkConfig, Gson gson) {
        this.context = context;
        this.sdkConfig = sdkConfig;

        this.jsonParser = new JsonHelper(gson);

        File cacheFile = new File(FileUtils.getFilesDirPath(), "okhttp_cache");
        // 1024 * 1024 * 20 = 20,971,520 bytes of HTTP cache, kept under the app files directory.
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 20);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new com.welnetra.base.NetUtils.RequestInterceptor())
                .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
                .cache(cache);
        okHttpClient = builder.build();
        // At most 10 calls run at once and at most 3 per host. Further enqueued calls wait in the
        // dispatcher.
        okHttpClient.dispatcher().setMaxRequests(10);
        okHttpClient.dispatcher().setMaxRequestsPerHost(3);
    }

    /**
     * When there is no connection, reports code 4096 to the callback, if there is one, and returns
     * false. Callers then return without sending anything.
     */
    private <T> boolean isNetworkAvailable(DataActionCallback<T> callback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            if (callback != null) {
                callback.onFailed(new GaldeNixException("net::ERR_INTERNET_DISCONNECTED", 4096));
            }
            return false;
        }
        return true;
    }

    public void downloadStream(String url, final DataActionCallback<InputStream> callback) {
        if (!isNetworkAvailable(callback)) {
            return;
        }
        try {
            Request request = new Request.Builder().url(url).build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        callback.onFailed(new GaldeNixException(e.getMessage(), 4097));
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A missing body or an HTTP error status goes through the same failure path,
                    // with code 4097.
                    if (response.body() == null) {
                        onFailure(call, new IOException("Empty response body"));
                        return;
                    }
                    if (!response.isSuccessful()) {
                        response.close();
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    if (callback != null) {
                        // The whole body is read into memory before the callback fires, so the
                        // stream handed over does not depend on the connection, and a large
                        // download costs its full size in memory.
                        callback.onSucceed(new ByteArrayInputStream(response.body().bytes()));
                    }
                }
            });
        } catch (Exception e) {
            // Catches errors from building or enqueuing the request, such as an invalid URL passed
            // to Request.Builder, and reports them with the same code 4097.
            if (callback != null) {
                callback.onFailed(new GaldeNixException(e.getMessage(), 4097));
            }
        }
    }

    public <T> void postJson(String url, Object data, DataActionCallback<T> callback) {
        if (!isNetworkAvailable(callback)) {
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                JsonUtils.toJson(new BaseResponse(data, sdkConfig.getProtocolParams())));
        JsonResponseParser<T> parser = null;
        if (callback != null) {
            // The response type is taken from the callback's generic interface argument
            ParameterizedType type = (ParameterizedType) callback.getClass().getGenericInterfaces()[0];
            // Precondition: the callback's class must list DataActionCallback with a concrete type
            // argument as its first interface. For example, new
            // DataActionCallback<ConfigResponse>() {...} yields ConfigResponse.class.
            Class<T> clazz = (Class<T>) type.getActualTypeArguments()[0];
            parser = new JsonResponseParser<>(clazz, jsonParser.getGson());
        }
        try {
            // The channel doubles as the x-api-key header. With no callback the parser stays null,
            // and JsonResponseCallback closes the response without parsing it.
            Request request = new Request.Builder().header("content-type", "application/json")
                    .addHeader("x-api-key", sdkConfig.getChannel())
                    .url(url)
                    .post(body)
                    .build();
            okHttpClient.newCall(request).enqueue(new JsonResponseCallback<>(callback, parser));
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailed(new GaldeNixException(e.getMessage(), 4097));
            }
        }
    }

}
