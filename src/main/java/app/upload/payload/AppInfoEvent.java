/*
 * Builds one record that lists the installed packages under "packages", beside the "ts" added by
 * BaseInfo. Because isForceRoll is true, the store rolls right after this record is written.
 */
package app.upload.payload;

import app.core.util.AppInfo;

import android.content.pm.PackageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The user-installed packages, written once and rolled at once. */
public class AppInfoEvent extends BaseInfo {
    @Override
    public boolean isForceRoll() {
        return true;
    }

    @Override
    protected void fill(JSONObject json) throws JSONException {
        JSONArray packages = new JSONArray();
        for (PackageInfo info : AppInfo.getInstalledPackages()) {
            // versionCode is the int field, and both times are epoch milliseconds.
            packages.put(new JSONObject()
                    .put("pkg", info.packageName)
                    .put("versionName", info.versionName)
                    .put("versionCode", info.versionCode)
                    .put("firstInstallTime", info.firstInstallTime)
                    .put("lastUpdateTime", info.lastUpdateTime));
        }
        json.put("packages", packages);
    }
}
