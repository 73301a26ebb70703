/*
 * Reads phone and SIM details from the TelephonyManager obtained through AppContext. When the
 * manager is missing, each String getter returns "" and isSimReady returns false. The identifier
 * getters (IMEI, subscriber ID, MEID, SIM serial) also catch any exception, such as one from a
 * missing permission, and then keep "". The operator and country getters neither catch exceptions
 * nor replace what the manager returns, so its values pass through as they are.
 */
package com.welnetra.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.welnetra.base.component.AppContext;

/**
 * 电话相关工具
 */
public final class TelephonyUtils {

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImei() {

        String imeiString = "";

        TelephonyManager manager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        if (manager == null) return imeiString;

        try {

            // API 26 and above use getImei; older levels use getDeviceId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imeiString = manager.getImei();
            } else {
                imeiString = manager.getDeviceId();
            }
        } catch (Exception e) {

        }

        return imeiString;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getSubscriberId() {

        String subscriberId = "";

        TelephonyManager manager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        if (manager == null) return subscriberId;

        try {

            // If this throws, subscriberId keeps its initial "". A value returned by the manager
            // is passed on as is.
            subscriberId = manager.getSubscriberId();

        } catch (Exception e) {

        }

        return subscriberId;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getMeid() {

        String meidString = "";

        TelephonyManager manager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        if (manager == null) return meidString;

        try {

            // getMeid exists only from API 26; older versions leave "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                meidString = manager.getMeid();
            }
        } catch (Exception e) {

        }

        return meidString;
    }

    public static boolean isSimReady() {

        TelephonyManager manager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        // Only SIM_STATE_READY counts; every other SIM state gives false.
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static String getSimOperatorName() {

        TelephonyManager manager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        // Unlike the identifier getters, the operator and country getters do not catch exceptions.
        return manager != null ? manager.getSimOperatorName() : "";
    }

    public static String getSimOperator() {

        TelephonyManager manager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        return manager != null ? manager.getSimOperator() : "";
    }

    public static String getSimCountryIso() {

        TelephonyManager manager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        return manager != null ? manager.getSimCountryIso() : "";
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getSimSerialNumber() {


        TelephonyManager manager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        String serialNumber = "";

        if (manager != null) {

            try {

                // If this throws, serialNumber stays "".
                serialNumber = manager.getSimSerialNumber();

            } catch (Exception e) {

            }
        }

        return serialNumber;
    }

    public static String getNetworkOperatorName() {

        TelephonyManager manager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        return manager != null ? manager.getNetworkOperatorName() : "";
    }

    public static String getNetworkOperator() {

        TelephonyManager manager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        return manager != null ? manager.getNetworkOperator() : "";
    }

    public static String getNetworkCountryIso() {

        TelephonyManager manager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        return manager != null ? manager.getNetworkCountryIso() : "";
    }
}
