package app.sdk.core.control.config.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.galdenix.android.internal.data.local.EndpointProvider;
import com.galdenix.android.internal.data.model.HostInfo;
import com.welnetra.base.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base urls by name from the host list the server sent last; a name it does not list gets the
 * server url of the manifest meta-data {@link #SERVER_URL_PROPERTY}.
 */
public class HostInfoProvider implements EndpointProvider {
    public static final String SERVER_URL_PROPERTY = "com.galdenix.android.ServerUrl";

    private final SharedPreferences mPrefs;
    private final String mServerUrl;
    private List<HostInfo> mHosts;

    public HostInfoProvider(Context context) {
        mPrefs = context.getSharedPreferences("GALDENIX%HOSTS", Context.MODE_PRIVATE);
        // Null when the meta-data is missing or not a String. Fallback hosts then carry a null
        // url.
        mServerUrl = loadServerUrl(context);
        List<HostInfo> saved = JsonUtils.fromJsonList(mPrefs.getString("hosts", null), HostInfo.class);
        // Read from prefs once, here. Later changes go through saveHosts or markHostFailed, which
        // write the list back.
        mHosts = saved == null ? new ArrayList<HostInfo>() : saved;
    }

    private static String loadServerUrl(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object url = ai.metaData == null ? null : ai.metaData.get(SERVER_URL_PROPERTY);
            return url instanceof String ? (String) url : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public synchronized HostInfo getHostInfo(String name) {
        for (HostInfo host : mHosts) {
            // The first match in list order wins. name must not be null.
            if (host != null && name.equals(host.getName())) {
                return host;
            }
        }
        // A fresh object on each call; it is not added to the list.
        return new HostInfo(name, mServerUrl);
    }

    @Override
    public HostInfo getEndpoint(String name) {
        return getHostInfo(name);
    }

    /**
     * Drops the host in use for that name, so the next one listed (else the server url) serves it,
     * and marks the list stale so it is fetched again.
     */
    public synchronized void markHostFailed(String name) {
        HostInfo failed = getHostInfo(name);
        mHosts.remove(failed);
        // Time 0 makes isExpired true for any interval below the current epoch milliseconds.
        save(0L);
    }

    public synchronized void saveHosts(List<HostInfo> hosts) {
        // Copied, so later changes to the caller's list do not reach this one.
        mHosts = new ArrayList<>(hosts);
        save(System.currentTimeMillis());
    }

    public synchronized boolean isExpired(long refreshInterval) {
        // Strictly greater: saved at 1000, checked at 4000 with interval 3000 is not yet expired;
        // at 4001 it is.
        return System.currentTimeMillis() - mPrefs.getLong("hosts_time", 0L) > refreshInterval;
    }

    /**
     * Called only from synchronized methods, so it runs under the instance lock.
     */
    private void save(long fetchTime) {
        mPrefs.edit().putString("hosts", JsonUtils.toJson(mHosts)).putLong("hosts_time", fetchTime).apply();
    }
}
