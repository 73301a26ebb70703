/*
 * Public entry point of the SDK. It starts initialization, reads the application id and debug flag
 * from manifest meta-data, and forwards interstitial, deep-link and image-loader requests. Both
 * sdkInitialize forms end in GaldeNixController.init. Before that call, the default image loader
 * is registered under TDImageProtocolKey, the same key registerImageLoaderImp uses for a custom
 * loader. setIsDebugEnabled sets the volatile debug flag and copies it into TDLog.
 */
package com.galdenix.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.welnetra.base.TDLog;
import com.welnetra.base.util.Preconditions;
import com.galdenix.android.internal.GaldeNixController;
import com.galdenix.android.protocolmanager.IimageLoader;
import com.galdenix.android.protocolmanager.ProtocolManager;
import com.galdenix.android.statistic.ErrorReporter;
import com.galdenix.android.utils.DeepLinkHandler;
import com.galdenix.android.utils.drawable.DefaultImageLoader;

/**
 * Top-level class for initializing the GaldeNixSDK on Android and setting up application-wide behavior.
 */
public class GaldeNix {

    public static final String APPLICATION_ID_PROPERTY = "com.galdenix.android.ApplicationId";
    public static final String APPLICATION_IS_DEBUG_ENABLED = "com.galdenix.android.IsDebugEnabled";


    private static volatile boolean isDebugEnabled = false;

    /**
     * Initializes the SDK with the application id read from the manifest meta-data.
     *
     * @param context The Android application context for your application.
     */
    public static void sdkInitialize(Context context) {
        // Reading the id also applies the meta-data debug flag as a side effect, before the id is
        // checked with Preconditions.
        String applicationId = loadApplicationIdFromMetadata(context);
        Preconditions.checkNotEmpty(applicationId, "applicationKey");

        // Passes a null callback, so the caller is not told whether initialization finishes.
        sdkInitialize(context, applicationId, null);
    }

    /**
     * 初始化
     *
     * @param context       application context
     * @param applicationId The application key for initialize
     * @param callback      回调
     */
    public static void sdkInitialize(final Context context, final String applicationId, final ActionCallback callback) {
        // When the SDK is already initialized, the callback succeeds at once and nothing is
        // registered or initialized again.
        if (isSdkInitialized()) {
            if (callback != null) {
                callback.onSucceed();
            }
            return;
        }
        try {
            // The default image loader is registered before init, through the two-argument
            // register form.
            registerCommonImps();
            GaldeNixController.instance().init(context, applicationId, callback);
        } catch (Exception ex) {
            // A failure here is only reported. It is not rethrown, and this method does not call
            // the callback itself.
            ErrorReporter.report(ex);
        }
    }

    /**
     * Check if the SDK is initialized
     *
     * @return A boolean indicating if the SDK is initialized
     */
    public static boolean isSdkInitialized() {
        try {
            return GaldeNixController.instance().isSdkInitialized();
        } catch (Exception ex) {
            // Any error while asking the controller counts as not initialized.
            ErrorReporter.report(ex);
            return false;
        }
    }

    public static boolean isDebugEnabled() {
        return isDebugEnabled;
    }

    public static void setIsDebugEnabled(boolean isDebugEnabled) {
        GaldeNix.isDebugEnabled = isDebugEnabled;
        // Mirrors the flag into TDLog so logging follows the same setting.
        TDLog.isDebugEnabled = isDebugEnabled;
    }

    /**
     * Returns the application id from meta-data. It returns null when the context is null, the
     * package is not found, there is no meta-data, or the id value is not a String.
     */
    public static String loadApplicationIdFromMetadata(Context context) {
        if (context == null) {
            return null;
        }
        ApplicationInfo ai;
        try {
            ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (ai == null || ai.metaData == null) {
            return null;
        }
        try {
            // A debug value that is not a Boolean fails the cast. The warning is logged and
            // reading goes on to the id.
            Object debugValue = ai.metaData.get(APPLICATION_IS_DEBUG_ENABLED);
            if (debugValue != null) {
                GaldeNix.setIsDebugEnabled((Boolean) debugValue);
            }
        } catch (Exception e) {
            TDLog.w("The value of " + APPLICATION_IS_DEBUG_ENABLED + " must be a boolean.");
        }

        Object applicationIdObject = ai.metaData.get(APPLICATION_ID_PROPERTY);
        if (applicationIdObject instanceof String) {
            return (String) applicationIdObject;
        } else if (applicationIdObject instanceof Integer) {
            TDLog.w("App Ids cannot be directly placed in the manifest. " +
                    "They must be placed in the string resource file.");
        }
        return null;
    }

    /**
     * 显示 interstitial  view
     *
     * @param activity Activity
     * @deprecated 此方式已经废弃
     */
    @Deprecated
    public static synchronized void showInterstitialView(Activity activity) {
        // Uses an empty placement id.
        showInterstitialView(activity, "");
    }

    /**
     * 显示 interstitial  view
     *
     * @param activity    Activity
     * @param placementId placement id
     */
    public static synchronized void showInterstitialView(Activity activity, String placementId) {
        // Nothing is shown here. The callback is handed to the controller, and its onSucceed loads
        // the interstitial and then shows it.
        GaldeNixController.instance().registerInitializeCallback(new InterstitialActionCallback(placementId, activity));
    }

    /**
     * 执行deep link
     *
     * @param context 上下文对象
     * @param url     deep link
     * @return 是否处理成功
     */
    public static boolean handleDeepLink(@NonNull Context context, @NonNull String url) {
        // An empty or null url is logged and returns false without calling DeepLinkHandler.
        if (TextUtils.isEmpty(url)) {
            TDLog.e("url is empty!!");
            return false;
        }
        return DeepLinkHandler.handle(context, url);
    }

    /**
     * 注册图片加载的自定义实现
     *
     * @param imageLoader {@link IimageLoader}
     */
    public static void registerImageLoaderImp(IimageLoader imageLoader) {
        ProtocolManager.getInstance().register("TDImageProtocolKey", imageLoader, "Preferred");
    }

    /**
     * Describe:注册默认的图片加载方式
     */
    private static void registerCommonImps() {
        ProtocolManager.getInstance().register("TDImageProtocolKey", new DefaultImageLoader());
    }


}
