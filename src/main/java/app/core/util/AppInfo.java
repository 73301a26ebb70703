/*
 * Reads facts about the running app from the application context: package name, version, process
 * name, installed non-system packages, metadata, icon and label. Package name, version name,
 * version code and process name are fetched once and cached in static fields. The other lookups
 * run on every call.
 */
package app.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.welnetra.base.component.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用信息
 */
public final class AppInfo {

    public static String getPackageName() {
        if (sPackageName == null) {
            Context context = AppContext.getContext();
            sPackageName = context.getPackageName();
        }
        return sPackageName;
    }

    /**
     * Falls back to the literal text "null" when the lookup fails or gives an empty value, so
     * callers never get null.
     */
    public static String getVersionName() {
        if (sVersionName == null) {
            try {
                Context context = AppContext.getContext();
                sVersionName = context.getPackageManager()
                        .getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            if (TextUtils.isEmpty(sVersionName)) {
                sVersionName = "null";
            }
        }
        return sVersionName;
    }

    public static int getVersionCode() {
        // Integer.MIN_VALUE marks the code as not yet read. If the lookup fails it stays so, and
        // the lookup runs again on the next call.
        if (sVersionCode == Integer.MIN_VALUE) {
            try {
                Context context = AppContext.getContext();
                sVersionCode = context.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return sVersionCode;
    }

    /**
     * Finds this process by matching its pid against the running app processes. When no entry
     * matches, null is returned and nothing is cached, so later calls search again.
     */
    public static String getProcessName() {
        if (sProcessName == null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = null;
            int pid = pid();
            ActivityManager manager = (ActivityManager) AppContext.getContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                processInfos = manager.getRunningAppProcesses();
            }
            if (processInfos != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                    if (processInfo.pid == pid) {
                        sProcessName = processInfo.processName;
                        break;
                    }
                }
            }
        }
        return sProcessName;
    }

    public static int pid() {
        return Process.myPid();
    }

    public static boolean isMainThread() {
        // On a thread with no looper myLooper is null, so the result is false.
        return Looper.getMainLooper() == Looper.myLooper();

    }

    public static List<PackageInfo> getInstalledPackages() {
        PackageManager pm = AppContext.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        List<PackageInfo> installed = new ArrayList<>();
        for (PackageInfo info : packages) {
            // Keeps only packages whose application flags lack FLAG_SYSTEM, i.e. apps not
            // installed as part of the system image.
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                installed.add(info);
            }
        }
        return installed;
    }

    public static Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns null when the package is not found. metaData itself can also be null when no
            // metadata is declared.
            return null;
        }
    }

    public static int getDefaultIconId() {
        return AppContext.getContext().getApplicationInfo().icon;
    }

    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static String sPackageName;

    public static String sVersionName;

    public static int sVersionCode = Integer.MIN_VALUE;

    public static String sProcessName;
}
