/*
 * Keeps the application Context in a static field so code without its own Context can reach
 * resources, preferences, the content resolver and the package manager. init must run before any
 * getter.
 */
package com.welnetra.base.component;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.welnetra.base.debug.DebugAssert;

public final class AppContext {
    private static Context appContext;

    public static void init(Context context) {
        // The application context is stored instead of the given one, so a passed Activity is not
        // kept alive by the field.
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        // Only this getter checks initialization; the others use the field directly.
        DebugAssert.checkWithMessage(appContext != null, "init first!");
        return appContext;
    }

    public static Resources getResources() {
        return appContext.getResources();
    }

    public static ContentResolver getContentResolver() {
        return appContext.getContentResolver();
    }

    public static SharedPreferences getSharedPreferences(String name, int mode) {
        return appContext.getSharedPreferences(name, mode);
    }

    public static PackageManager getPackageManager() {
        return appContext.getPackageManager();
    }
}
