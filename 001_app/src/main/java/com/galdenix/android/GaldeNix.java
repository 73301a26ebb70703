package com.galdenix.android;

import app.control.SdkController;
import app.ads.core.link.DeepLinkRouter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.galdenix.android.internal.Validate;

public class GaldeNix {


    public static final String APPLICATION_ID_PROPERTY = "com.galdenix.android.ApplicationId";

    public static final String APPLICATION_IS_DEBUG_ENABLED = "com.galdenix.android.IsDebugEnabled";

    /**
     * Volatile so that a flag set by one thread is seen by logging on other threads.
     */
    public static volatile boolean isDebugEnabled = false;

    /**
     * Throws through Validate when the manifest has no string application id.
     */
    public static void sdkInitialize(Context context) {
        String appKey = loadApplicationIdFromMetadata(context);
        Validate.notEmpty(appKey, "applicationKey");
        sdkInitialize(context, appKey, null);
    }

    public static void sdkInitialize(Context context, String appKey,
            ActionCallback callback) {
        // A repeated call reports success right away without running initialization again.
        if (isSdkInitialized()) {
            if (callback != null) callback.onSucceed();
            return;
        }
        SdkController.getInstance().initialize(context, appKey, callback);
    }

    public static boolean isSdkInitialized() {
        return SdkController.getInstance().isSdkInitialized();
    }

    public static boolean isDebugEnabled() {
        return isDebugEnabled;
    }

    public static void setIsDebugEnabled(boolean isDebugEnabled) {
        GaldeNix.isDebugEnabled = isDebugEnabled;
    }

    /**
     * Returns null when the context, package info, metadata or a string id is missing. As a side
     * effect, it sets the debug flag from metadata.
     */
    public static String loadApplicationIdFromMetadata(Context context) {
        if (context == null) {
            return null;
        }
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        if (applicationInfo == null || applicationInfo.metaData == null) {
            return null;
        }

        Object debugEnable = applicationInfo.metaData.get(APPLICATION_IS_DEBUG_ENABLED);
        if (debugEnable != null) {
            try {
                // A non-Boolean value makes the cast throw, which is caught here and leaves the
                // flag unchanged.
                GaldeNix.setIsDebugEnabled((Boolean) debugEnable);
            } catch (Exception e) {
                Log.w("GaldeNix", "The value of " + APPLICATION_IS_DEBUG_ENABLED + " must be a boolean.");
            }
        }

        Object appId = applicationInfo.metaData.get(APPLICATION_ID_PROPERTY);
        if (appId instanceof String) {
            return (String) appId;
        } else if (appId instanceof Integer) {
            Log.w("GaldeNix", "App Ids cannot be directly placed in the manifest."
                    + " They must be placed in the string resource file.");
        }

        return null;
    }


    @Deprecated
    public synchronized static void showInterstitialView(Activity activity) {
        showInterstitialView(activity, "");
    }

    public synchronized static void showInterstitialView(Activity activity, String placementId) {
        // The interstitial request is queued until the SDK has finished initializing.
        SdkController.getInstance().whenInitialized(
                new ShowInterstitialCallback(placementId, activity));
    }

    public static boolean handleDeepLink(@NonNull final Context context,
            @NonNull final String uriString) {
        // Guards against an empty string even though the parameter is marked @NonNull.
        if (TextUtils.isEmpty(uriString)) {
            TDLog.e("url is empty!!");
            return false;
        }
        return DeepLinkRouter.handleDeepLink(context, uriString);
    }

}
