/*
 * Serves the shared preference file that ServiceSettingsImpl reads through RemotePrefs, under the
 * prefs authority from AppUtils. In any process other than the main one, onCreate first keeps the
 * main looper alive across exceptions and installs a default uncaught exception handler.
 * onTrimMemory frees hybrid static resources when memory is tight.
 */
package com.galdenix.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bugsnag.android.y;
import com.welnetra.base.component.AppContext;
import com.welnetra.base.component.MainPoster;
import com.welnetra.base.util.AppUtils;
import com.galdenix.android.remotepreferences.PrefsProvider;
import com.galdenix.android.statistic.ErrorReporter;

import app.hybrid.HybridManager;

public class TDWebContentProvider extends PrefsProvider {

    public TDWebContentProvider() {
        // Uses the same preference name that ServiceSettingsImpl passes to RemotePrefs.
        super(new String[]{"GALDENIX%PREF_MAIN"});
    }

    @Override
    protected String getAuthority(Context context) {
        return AppUtils.getPrefsAuthority();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_MODERATE is 60, so UI_HIDDEN (20) and BACKGROUND (40) keep the resources,
        // while MODERATE and COMPLETE (80) recycle them.
        if (level >= TRIM_MEMORY_MODERATE) {
            //内存紧张的时候释放静态资源
            HybridManager.getInstance().recycle();
        }
    }

    @Override
    public boolean onCreate() {
        AppContext.init(getContext());
        MainPoster.setup();
        // The guards below are for the web process the manifest names; a one-process host skips them.
        if (AppUtils.isMainProcess()) {
            return super.onCreate();
        }
        // keeps the main looper running after an uncaught exception in a message
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Each time Looper.loop throws, the error is reported and the loop restarts; this
                // runnable never returns.
                while (true) {
                    try {
                        Looper.loop();
                    } catch (Throwable e) {
                        ErrorReporter.report(new Exception(e));
                    }
                }
            }
        });
        Thread.setDefaultUncaughtExceptionHandler(new y(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {

            }
        }));
        return super.onCreate();
    }
}
