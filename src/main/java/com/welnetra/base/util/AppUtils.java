package com.welnetra.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.webkit.WebSettings;

import com.welnetra.base.component.AppContext;

import app.core.util.AppInfo;

/**
 * Facts about the host app and its process, read through {@link AppContext}.
 */
public final class AppUtils {

    public static String getVersionName() {
        return AppInfo.getVersionName();
    }

    public static int getVersionCode() {
        return AppInfo.getVersionCode();
    }

    /**
     * Name of the calling process, or null when the system does not list it.
     */
    public static String getProcessName(Context context) {
        return AppInfo.getProcessName();
    }

    public static boolean isMainProcess() {
        Context context = AppContext.getContext();
        // The package name is the receiver, so a null process name counts as not the main process.
        return context.getPackageName().equals(getProcessName(context));
    }

    public static String getUserAgent() {
        try {
            // If reading the WebView default fails, the system http.agent property is used
            // instead, and that property may itself be null.
            return WebSettings.getDefaultUserAgent(AppContext.getContext());
        } catch (Exception e) {
            return System.getProperty("http.agent");
        }
    }

    /**
     * Base of the SDK's content provider authorities: the host app's package name.
     */
    public static String getAuthorityBase() {
        return AppContext.getContext().getPackageName();
    }

    /**
     * Authority of the provider that serves the SDK's shared preferences across processes.
     */
    public static String getPrefsAuthority() {
        return getAuthorityBase() + ".TDWebContentProvider";
    }

    public static String getAppStage() {
        ApplicationInfo info = AppContext.getContext().getApplicationInfo();
        // Follows the debuggable flag of the host app, not how this library was built.
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? "debug" : "release";
    }

    public static boolean isVpnEnabled() {
        // getActiveNetwork exists only from API 23, so earlier versions always report no VPN.
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        ConnectivityManager manager = connectivityManager();
        Network network = manager == null ? null : manager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    public static String getNetType() {
        ConnectivityManager manager = connectivityManager();
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No active network, or one that is present but not connected, reports "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Every connected type other than Wi-Fi, Ethernet included, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    private static ConnectivityManager connectivityManager() {
        return (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
