/*
 * Sits between the controllers and the repositories: it builds the network repository, the host
 * store, the image loader and the config cache. It serves config and placement fetches. Every
 * result goes through notifySuccess or notifyFailure, which post to the main looper, so callers
 * receive results on the main thread whichever thread the repository uses. Config responses are
 * flattened to a name-to-value map and cached. Placements are tried from the cache first, then
 * from the network, then from a stashed copy. Network failures mark the matching host as failed in
 * the host provider.
 */
package app.config;

import app.sdk.core.control.config.local.ConfigCache;
import app.sdk.core.control.config.local.HostInfoProvider;
import app.sdk.core.control.config.local.HostRepository;
import app.sdk.core.control.config.remote.NetworkRepository;
import app.sdk.core.control.config.remote.PlacementRepository;
import app.sdk.core.creative.image.ImageLoader;
import app.core.executor.ThreadPools;
import com.galdenix.android.statistic.ErrorReporter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.galdenix.android.DataActionCallback;
import com.galdenix.android.GaldeNixException;
import com.galdenix.android.internal.data.model.Config;
import com.galdenix.android.internal.data.model.ConfigResponse;
import com.galdenix.android.internal.data.model.HostInfo;
import com.galdenix.android.internal.data.model.OfferRequest;
import com.galdenix.android.internal.data.model.PlacementResponse;
import com.galdenix.android.internal.data.remote.RemoteApiImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataManager {
    private PlacementRepository mRepository;
    private ConfigCache mConfigCache;
    private HostRepository mHostStore;
    private HostInfoProvider mHostProvider;
    private ImageLoader mImageLoader;

    /**
     * Order matters here. The host provider is built first because the network repository takes
     * it. The image loader is created after the host store has loaded for this app key, and it
     * uses the repository's client and the host store's storage.
     */
    public DataManager(Context context, String appKey) {
        mHostProvider = new HostInfoProvider(context);
        mRepository = new NetworkRepository(
                context, new RemoteApiImpl(context, appKey), appKey, mHostProvider);
        mHostStore = new HostRepository(context);
        mHostStore.load(appKey);
        mImageLoader = new ImageLoader(mRepository.getClient(), mHostStore.getStorage());
        mConfigCache = new ConfigCache(context);
    }

    public HostInfo getStatisticHost() {
        // ConfigController.getStatisticUrl reads its URL from this host entry.
        return mHostProvider.getHostInfo("statistic");
    }

    public void fetchConfig(final DataActionCallback<Map<String, Object>> callback) {
        mRepository.fetchConfig(new DataActionCallback<ConfigResponse>() {
            @Override
            public void onSucceed(ConfigResponse response) {
                // A null or empty response gives an empty map. That map is still cached and
                // delivered as a success, so it clears the stored configs.
                final Map<String, Object> parsedData = toConfigMap(response);
                // save local cache.
                mConfigCache.saveConfigs(parsedData);
                notifySuccess(callback, parsedData);
                // The report is sent after the success has only been posted, so it can come before
                // the caller's callback runs.
                ErrorReporter.reportConfigResult("0", "success");
            }

            @Override
            public void onFailed(Exception e) {
                notifyFailure(callback, e);

                // Code 1 is used for any failure that is not a GaldeNixException.
                int code = 1;
                if (e instanceof GaldeNixException) {
                    code = ((GaldeNixException) e).getCode();
                }
                // e.getMessage() may be null, in which case null is passed as the report message.
                ErrorReporter.reportConfigResult(String.valueOf(code), e.getMessage());
                mHostProvider.markHostFailed("config");
            }
        });
    }

    /**
     * For example, if the last update was 13 hours ago and the default 12-hour interval applies,
     * this returns true. It calls ConfigController.getInstance, so ConfigController must already
     * be initialized.
     */
    public boolean isConfigExpired() {
        return System.currentTimeMillis() - mConfigCache.getLastUpdateTime()
                > ConfigController.getInstance().getConfigRefreshInterval();
    }

    public Map<String, Object> getConfig() {
        return mConfigCache.getConfigs();
    }

    /**
     * All work runs on the thread pool, so the cache read never blocks the caller.
     */
    public void fetchPlacement(@NonNull final String placementId, final DataActionCallback<PlacementResponse> callback) {

        ThreadPools.get().execute(new Runnable() {
            @Override
            public void run() {
                // 1. read from cache.
                PlacementResponse cache = mHostStore.getCachedPlacement(placementId);
                // A cached placement skips the network entirely.
                if (cache != null) {
                    notifySuccess(callback, cache);
                    return;
                }

                final OfferRequest request = OfferRequest.createDefault(placementId);
                // 2. read from network.
                mRepository.fetchOffers(request, new DataActionCallback<PlacementResponse>() {
                    @Override
                    public void onSucceed(final PlacementResponse response) {
                        // An empty offer list counts as a failure. Unlike a network failure, it
                        // neither falls back to the stashed copy nor marks the host as failed.
                        if (response.getOffers() == null || response.getOffers().size() <= 0) {
                            notifyFailure(callback, new Exception(String.format("data is empty! data = [%s]", response.getOffers())));
                            return;
                        }
                        // The requested id is set before saving, so both the stored response and
                        // the delivered response carry it.
                        response.setPid(placementId);
                        mHostStore.savePlacement(response);
                        notifySuccess(callback, response);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // After a network failure a stashed placement, if one exists, is delivered
                        // as a success, while the offer host is still marked failed.
                        final PlacementResponse stashed = mHostStore.getStashedPlacement(placementId);
                        mHostProvider.markHostFailed("offer");

                        if (stashed != null) {
                            notifySuccess(callback, stashed);
                            return;
                        }
                        notifyFailure(callback, e);
                    }
                });
            }
        });
    }

    /**
     * Uses no cache and no stash, and does not switch to the thread pool: the request is issued on
     * the caller's thread, and only the result is posted to the main looper.
     */
    public void fetchOffers(String placementId, List<String> tags, final DataActionCallback<PlacementResponse> callback) {

        final OfferRequest request = OfferRequest.createMultiRequest(placementId, tags);
        mRepository.fetchMultiOffers(request, new DataActionCallback<PlacementResponse>() {
            @Override
            public void onSucceed(PlacementResponse response) {
                // The id comes from the built request, not from the placementId argument.
                response.setPid(request.getPlacementId());
                notifySuccess(callback, response);
            }

            @Override
            public void onFailed(Exception e) {
                notifyFailure(callback, e);
                mHostProvider.markHostFailed("offer");
            }
        });
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Null entries are skipped. With duplicate names the later entry wins, so two configs named
     * "x" leave the second value.
     */
    private Map<String, Object> toConfigMap(ConfigResponse response) {
        final Map<String, Object> map = new HashMap<>();
        if (response == null || response.getConfigs() == null || response.getConfigs().isEmpty()) {
            return map;
        }
        for (Config c : response.getConfigs()) {
            if (c != null) {
                map.put(c.getName(), c.getValue());
            }
        }
        return map;
    }

    /**
     * Static, so all DataManager instances share it. It is created lazily under the class lock.
     */
    private static Handler sMainHandler;

    private static Handler getMainHandler() {
        synchronized (DataManager.class) {
            if (sMainHandler == null) {
                sMainHandler = new Handler(Looper.getMainLooper());
            }
            return sMainHandler;
        }
    }

    /**
     * A null callback drops the result. Otherwise the callback runs later on the main thread with
     * the data captured here.
     */
    public <T> void notifySuccess(final DataActionCallback<T> callback, final T data) {
        if (callback != null) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onSucceed(data);
                }
            });
        }
    }

    public <T> void notifyFailure(final DataActionCallback<T> callback, final Exception exception) {
        if (callback != null) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(exception);
                }
            });
        }
    }
}
