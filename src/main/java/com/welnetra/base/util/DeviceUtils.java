package com.welnetra.base.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;

import com.welnetra.base.component.AppContext;

import java.io.File;
import java.net.NetworkInterface;

/**
 * Hardware and system identifiers of the device; "" where one can't be read.
 */
public final class DeviceUtils {

    public static String getDeviceId() {
        // Same value as getAndroidId, so "" when the platform has none.
        return getAndroidId();
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        String id = Settings.Secure.getString(AppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getMacAddress() {
        try {
            // Only the interface named wlan0 is read. A missing interface or a missing hardware
            // address gives "".
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder out = new StringBuilder();
            for (byte b : mac) {
                // Each byte becomes two lower-case hex digits joined by colons; negative bytes
                // print unsigned, so {0x0a, -1} gives "0a:ff".
                out.append(out.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return out.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isRooted() {
        // Either check alone is enough: test-keys in the build tags, or an su file in any of the
        // listed directories.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("HardwareIds")
    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            return "";
        }
    }
}
