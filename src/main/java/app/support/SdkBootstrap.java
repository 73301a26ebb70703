/*
 * Holds process-wide SDK identifiers and a one-time init flag. init2 stores the ids and starts the
 * hybrid, statistics, crash and country modules once. The state methods carry the ids through a
 * Bundle so that a recreated process can initialise again.
 */
package app.support;

import app.control.CrashReporter;
import app.control.StatisticModule;
import app.hybrid.HybridManager;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galdenix.android.TDLog;

public class SdkBootstrap {
    public static boolean initialized = false;

    public static String gaId;
    public static String appId;

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean init2(Context context, String gaId, String appKey) {
        // Any null argument leaves the ids untouched and marks the SDK uninitialised, so init2
        // returns false.
        if (context == null || gaId == null || appKey == null) {
            TDLog.w("SDK initCore error, configResponse==null");
            initialized = false;
        } else {
            SdkBootstrap.gaId = gaId;
            SdkBootstrap.appId = appKey;

            // Later calls only refresh the ids, and the modules start just once.
            if (!initialized) {
                HybridManager.getInstance().init(context);

                // 初始化采集
                new StatisticModule(appKey).init(context);

                // 初始化崩溃堆栈
                new CrashReporter(appKey).init(context);

                // 采集国家信息
                StatisticModule.fetchCountry(context, appKey);

                initialized = true;
            }
        }
        return initialized;
    }

    public static void onSaveInstanceState(Bundle outState) {
        if (outState == null) return;

        outState.putString("key_ga_id", gaId);
        outState.putString("key_app_id", appId);
    }

    public static void restoreState(@NonNull Context context, Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        if (!isInitialized()) {
            gaId = savedInstanceState.getString("key_ga_id");
            // A missing app id becomes an empty string, which passes the null check in init2,
            // while a missing gaId makes init2 return false.
            appId = savedInstanceState.getString("key_app_id", "");
            init2(context, gaId, appId);
        }
    }
}
