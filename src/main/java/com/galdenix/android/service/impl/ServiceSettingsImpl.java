/*
 * Implements ServiceSettings on a SettingsStore backed by RemotePrefs, so the app key is read and
 * written through the prefs provider's authority and shared preference name. Only the app key is
 * stored; the app id and the sonic flag come from fixed values in code.
 */
package com.galdenix.android.service.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welnetra.base.data.PrefsStorage;
import com.welnetra.base.util.AppUtils;
import com.galdenix.android.internal.data.model.ConfigControls;
import com.galdenix.android.remotepreferences.RemotePrefs;
import com.galdenix.android.service.ServiceSettings;
import com.galdenix.android.utils.SettingsStore;

public class ServiceSettingsImpl implements ServiceSettings {

    public static ServiceSettings create(Context context) {
        return new ServiceSettingsImpl(context);
    }

    private SettingsStore store;

    private ServiceSettingsImpl(Context context) {
        store = new SettingsStore(new PrefsStorage(new RemotePrefs(
                context,
                AppUtils.getPrefsAuthority(),
                "GALDENIX%PREF_MAIN"
        )));
    }

    /**
     * Returns null, so isSonicEnabled takes its true branch.
     */
    @Nullable
    private ConfigControls getControls() {
        return null;
    }

    @Override
    public void setAppKey(@NonNull String appKey) {
        store.putString("appKey", appKey);
    }

    @Override
    public String getAppKey() {
        // Falls back to the given default when no appKey has been stored.
        return store.getString("appKey", "");
    }

    @Override
    public String getAppId() {
        return "";
    }

    @Override
    public boolean isSonicEnabled() {
        ConfigControls controls = getControls();
        return controls != null ? controls.isSonicEnable() : true;
    }
}
