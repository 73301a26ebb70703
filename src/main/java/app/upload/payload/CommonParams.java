/*
 * Builds a new map of string fields on each call, from Build, AppInfo, the default locale and the
 * default time zone. The SDK name and code are fixed values.
 */
package app.upload.payload;

import app.core.util.AppInfo;

import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Device and app fields sent in every upload header (names as in DeviceParams). */
public class CommonParams {
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("os", "android");
        params.put("osVer", String.valueOf(Build.VERSION.SDK_INT));
        params.put("appPkg", AppInfo.getPackageName());
        params.put("appVN", AppInfo.getVersionName());
        params.put("appVC", String.valueOf(AppInfo.getVersionCode()));
        params.put("sdkVN", "2.2.10");
        params.put("sdkVC", String.valueOf(69));
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("lang", Locale.getDefault().getLanguage());
        String timeZone = "";
        try {
            // Gives the short standard-time name, for example "GMT+08:00". If this throws, the
            // timeZone key is still sent, with no text.
            timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        } catch (Exception ignored) {
        }
        params.put("timeZone", timeZone);
        return params;
    }
}
