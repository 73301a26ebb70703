/*
 * Holds the process-wide remote configuration and offers typed getters over it. init must run
 * before getInstance, which throws otherwise. init creates the single instance only once, but it
 * replaces the shared DataManager on every call. fetchConfigs fills one ConfigStore either from
 * the DataManager's local cache or from a network fetch. Until a fetch has filled the store, every
 * getter returns its default, because the store starts as an empty map.
 */
package app.config;

import app.core.executor.ThreadPools;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galdenix.android.DataActionCallback;
import com.galdenix.android.TDLog;
import com.galdenix.android.service.ProviderUris;
import com.welnetra.base.component.AppContext;
import com.welnetra.base.util.JsonUtils;

import java.util.Map;

public class ConfigController {
    /**
     * Volatile so that the double-checked lock in init hands a fully built instance to threads
     * that read it through getInstance without the lock.
     */
    private static volatile ConfigController INSTANCE;
    /**
     * Static and overwritten by every init call, so fetches and getStatisticUrl always use the
     * manager passed most recently.
     */
    private static DataManager sDataManager;
    /**
     * The same ConfigStore object is given to every callback, and setConfigs swaps its map, so a
     * caller holding it sees later fetches rather than a fixed copy.
     */
    private ConfigStore mConfigs = new ConfigStore();

    private ConfigController(Context context) {
    }

    /**
     * A second call keeps the existing instance and only swaps the data manager; the context
     * argument is not stored.
     */
    public static void init(@NonNull Context context, @NonNull DataManager manager) {
        if (INSTANCE == null) {
            synchronized (ConfigController.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ConfigController(context);
                }
            }
        }
        sDataManager = manager;
    }

    public static ConfigController getInstance() {
        if (INSTANCE != null) {
            return INSTANCE;
        }

        throw new RuntimeException("init TDConfigController first!!");
    }

    /**
     * With fromNetwork false the cache is read and the callback runs at once on the calling
     * thread. With true the inner callback runs later, on the main looper, because DataManager
     * posts its results there.
     */
    public void fetchConfigs(boolean fromNetwork, @Nullable final DataActionCallback<ConfigStore> callback) {
        // from cache.
        if (!fromNetwork) {
            // A null map from the cache would make setConfigs throw, since it wraps the map with
            // Collections.unmodifiableMap.
            getStore().setConfigs(sDataManager.getConfig());
            if (callback != null) {
                callback.onSucceed(mConfigs);
            }
            return;
        }

        // from network.
        sDataManager.fetchConfig(new DataActionCallback<Map<String, Object>>() {
            @Override
            public void onSucceed(Map<String, Object> data) {
                // The store is updated and the served static resources are handed to the web
                // process to preload before the callback gets the store.
                getStore().setConfigs(data);
                sendStaticResources();
                if (callback != null) {
                    callback.onSucceed(mConfigs);
                }
            }

            @Override
            public void onFailed(Exception e) {
                // A failed fetch leaves the previous store contents in place, so the getters keep
                // their last values.
                TDLog.e("failed to get Configs.");

                if (callback != null) {
                    callback.onFailed(e);
                }
            }
        });
    }

    /**
     * Serializes the "staticResources" entry to JSON and writes it through the preload provider
     * URI. It returns without writing when the key is missing or maps to null, since
     * ConfigStore.get returns null in both cases.
     */
    private void sendStaticResources() {
        final Object value = getStore().get("staticResources");
        if (value == null) {
            return;
        }
        final ContentValues values = new ContentValues();
        values.put("key_static_resource_data", JsonUtils.toJson(value));
        final Context context = AppContext.getContext();
        context.getContentResolver().update(ProviderUris.getPreloadUri(context), values, null, null);
    }

    /**
     * Passes no callback, so a failure shows up only as the log line in fetchConfigs.
     */
    public void refreshConfigsAsync(final boolean fromNetwork) {
        ThreadPools.get().execute(new Runnable() {
            @Override
            public void run() {
                fetchConfigs(fromNetwork, null);
            }
        });
    }

    public long getHostRefreshInterval() {
        // The default 86400000 ms is 24 hours. A numeric value stored as a Double is truncated to
        // a long by getLong.
        return getStore().getLong("hostRefreshInterval", 86400000L);
    }

    public long getConfigRefreshInterval() {
        // The default 43200000 ms is 12 hours. DataManager.isConfigExpired compares the cache age
        // against this value.
        return getStore().getLong("configRefreshInterval", 43200000L);
    }

    public StatisticConfig getStatisticConfig() {
        // The raw entry is handed over as it is; StatisticConfig keeps it only when it is a
        // LinkedTreeMap, and otherwise all its getters return their defaults.
        return new StatisticConfig(getStore().get("statisticConfig"));
    }

    public PushConfig getPushConfig() {
        // Starts from the built-in host with push enabled, then overlays only the fields that the
        // "pushConfigs" map supplies.
        PushConfig config = new PushConfig();
        config.setHost("https://push.service.example/default");
        config.setEnabled(true);// default enabled.
        final Object value = getStore().get("pushConfigs");
        if (!(value instanceof Map)) {
            return config;
        }

        // Round-tripping through JSON turns the generic map into a typed PushConfig.
        final String json = JsonUtils.toJson(value);
        PushConfig parsed = JsonUtils.fromJson(json, PushConfig.class);
        if (parsed == null) {
            return config;
        }

        if (!TextUtils.isEmpty(parsed.getHost())) {
            config.setHost(parsed.getHost());
        }

        if (!TextUtils.isEmpty(parsed.getAppId())) {
            config.setAppId(parsed.getAppId());
        }

        // Unlike host and app id, which are taken only when non-empty, the parsed enabled value
        // always replaces the default true.
        config.setEnabled(parsed.isEnabled());

        return config;
    }

    public boolean isOpenUrlWithBrowser() {
        // Because of ConfigStore.getBoolean, this accepts either a bare Boolean or a map wrapping
        // it under "data".
        return getStore().getBoolean("isOpenWithSystemBrowser", false);
    }

    public boolean isPkgInfoEnabled() {
        return getStore().getBoolean("isPkgInfoEnabled", false);
    }

    public String getStatisticUrl() {
        // Read from the data manager's host provider, not from the config store.
        return sDataManager.getStatisticHost().getUrl();
    }

    private ConfigStore getStore() {
        return mConfigs;
    }
}
