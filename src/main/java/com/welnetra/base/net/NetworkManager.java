package com.welnetra.base.net;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;

import com.google.gson.reflect.TypeToken;
import com.welnetra.base.component.AppContext;
import com.welnetra.base.data.DataStore;
import com.welnetra.base.debug.Logger;
import com.welnetra.base.net.protocol.DeviceParams;
import com.welnetra.base.thread.SharedExecutors;
import com.welnetra.base.util.AppInitializer;
import com.welnetra.base.util.AppUtils;
import com.welnetra.base.util.IdentityUtils;
import com.welnetra.base.util.JsonUtils;
import com.ta.utdid2.device.UTDevice;

import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Process-wide holder of the device and app parameters sent with requests. It also refreshes SIM
 * data when connectivity changes.
 */
public class NetworkManager implements NetworkApi {

    private Context context;
    private DeviceParams protocolParams;
    private String channel;

    private DataStore dataStore;

    private Map<String, Object> paramCache;

    /**
     * Lazy holder idiom: the instance is created on the first call, and class initialisation makes
     * creation thread-safe.
     */
    public static NetworkApi getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * In the main process, init runs on a shared executor so construction does not block. In other
     * processes it runs synchronously. In the main process, protocolParams may therefore still be
     * null right after getInstance returns.
     */
    private NetworkManager(Context context) {
        this.context = context;
        this.dataStore = DataStore.getInstance();
        if (AppUtils.isMainProcess()) {
            SharedExecutors.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
        } else {
            init();
        }
    }

    /**
     * The null check avoids overwriting params that getProtocolParams already built lazily before
     * this background init ran.
     */
    private void init() {
        AppInitializer.initialize(context);
        synchronized (this) {
            if (protocolParams == null) {
                protocolParams = buildProtocolParams();
            }
        }
        registerConnectivityListener();
    }

    /**
     * API 21+ uses a NetworkCallback. Older versions use the CONNECTIVITY_ACTION broadcast
     * instead.
     */
    private void registerConnectivityListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            registerNetworkCallback();
        } else {
            context.registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void registerNetworkCallback() {
        // A request with no capabilities set matches any network.
        NetworkRequest request = new NetworkRequest.Builder()
                .build();
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return;
        connectivityManager.registerNetworkCallback(request, new NetworkCallbackImpl());
    }

    /**
     * Snapshots device, app and locale details into a new DeviceParams.
     */
    private DeviceParams buildProtocolParams() {
        TimeZone timeZone = TimeZone.getDefault();
        String timezone = "";
        // The timezone falls back to "" if reading its short name throws.
        try {
            timezone = timeZone.getDisplayName(false, TimeZone.SHORT);
        } catch (Exception e) {
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        // Channel is read at build time, so a channel set after the build does not reach these
        // params.
        DeviceParams params = new DeviceParams(context.getPackageName(), AppUtils.getVersionName(), "2.2.10",
                String.valueOf(69), IdentityUtils.getDeviceId(), channel, String.valueOf(Build.VERSION.SDK_INT),
                timezone, AppUtils.getVersionName(), String.valueOf(AppUtils.getVersionCode()),
                Locale.getDefault().getLanguage());
        // Formatted as width*height, for example 1080*1920.
        params.setResolution(widthPixels + "*" + heightPixels);
        params.setDeviceNum(dataStore.getDeviceNum());
        params.setSerialNum(dataStore.getSerialNum());
        params.setGaid(DataStore.getInstance().getGaid());
        params.setUtdid(UTDevice.getUtdid(context));
        return params;

    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Ignored until protocolParams exists.
     */
    @Override
    public void setDeviceNum(String num) {
        if (protocolParams == null) return;
        protocolParams.setDeviceNum(num);
    }

    @Override
    public void setSerialNum(String num) {
        if (protocolParams == null) return;
        protocolParams.setSerialNum(num);
    }

    @Override
    public synchronized DeviceParams getProtocolParams() {
        if (protocolParams == null) {
            protocolParams = buildProtocolParams();
        }
        return protocolParams;
    }

    /**
     * Built once from the params at that moment and cached. Later changes to the params, such as a
     * SIM refresh or a new device number, are not reflected in the cached map.
     */
    @Override
    public Map<String, Object> getParamMap() {
        if (paramCache == null) {
            Type type = new TypeToken<Map<String, Object>>() {}.getType();
            paramCache = JsonUtils.fromJson(JsonUtils.toJson(getProtocolParams()), type);
        }
        return paramCache;
    }

    /**
     * Does nothing before the params are built.
     */
    @Override
    public void refreshSimInfo() {
        if (protocolParams == null) return;
        protocolParams.refreshSimInfo();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            Logger.info("NetworkCallbackImpl", "Receiver network change available");
            refreshSimInfo();
        }
    }

    private static class InstanceHolder {
        private static final NetworkApi INSTANCE = new NetworkManager(AppContext.getContext());
    }
}
