/*
 * Keeps the application context in a static field set by init, which must run before any accessor
 * is used.
 */
package app.core2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import app.log.ErrorUtils;

@SuppressWarnings("WeakerAccess")
public final class AppContext {
    public static Context sAppContext;

    public static void init(Context context) {
        sAppContext = context.getApplicationContext();
    }

    public static Context requireContext() {
        ErrorUtils.checkWithMessage(sAppContext != null, "init first!");
        return sAppContext;
    }

    public static SharedPreferences getPrefs(String name, int mode) {
        // Unlike requireContext, these accessors skip the init check and throw
        // NullPointerException if init never ran.
        return sAppContext.getSharedPreferences(name, mode);
    }
    public static PackageManager getPackageManager() {
        return sAppContext.getPackageManager();
    }

}
