package com.galdenix.android.internal;

import android.content.Context;

import com.galdenix.android.utils.country.CountryStore;
import com.welnetra.base.data.DataStore;

/**
 * Snapshot of the identity the server last gave this device, with the channel it was given for.
 */
public class DeviceStore {

    public static void update(Context context, String channel) {
        // Each call overwrites all three values in the private "GALDENIX%DEVICE" file; apply
        // writes to disk in the background.
        context.getSharedPreferences("GALDENIX%DEVICE", Context.MODE_PRIVATE).edit()
                .putString("channel", channel)
                .putString("device_num", DataStore.getInstance().getDeviceNum())
                .putString("country", CountryStore.getCountryCode(context))
                .apply();
    }
}
