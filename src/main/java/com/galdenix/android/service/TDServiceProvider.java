/*
 * Runs a content provider as a command channel: callers send update calls to the init, preload or
 * nav paths, and update hands each one to a handler, while query, insert, delete and getType do
 * nothing. onCreate sets up the shared app context, the main poster and the settings that the
 * handlers read for the app id and key. Preload and navigation verify the account only if the SDK
 * is not yet initialized, and init verifies unconditionally. A successful init also registers a
 * listener that closes the waiting dialog when preloading finishes.
 */
package com.galdenix.android.service;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import com.welnetra.base.TDLog;
import com.welnetra.base.component.AppContext;
import com.welnetra.base.component.MainPoster;
import com.welnetra.base.data.DataStore;
import com.welnetra.base.util.IdentityUtils;
import com.welnetra.base.util.JsonUtils;
import com.galdenix.android.GaldeNix;
import com.galdenix.android.activity.TDWaitingNavDialog;
import com.galdenix.android.internal.data.model.StaticResourceResponse;
import com.galdenix.android.service.impl.ServiceSettingsImpl;
import com.galdenix.android.statistic.ErrorReporter;
import com.galdenix.android.utils.BrowserHelper;

import java.util.List;

import app.hybrid.HybridManager;
import app.hybrid.HybridViewPool;
import app.hybrid.PreloadManager;
import app.hybrid.PreloadRequest;
import app.support.SdkBootstrap;

public class TDServiceProvider extends ContentProvider {
    private Context context;
    private ServiceSettings settings;

    /**
     * Matches the current pid against the running app processes and returns null when no entry
     * matches.
     */
    public static String getProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        context = getContext();

        AppContext.init(context);
        MainPoster.setup();
        settings = ServiceSettingsImpl.create(context);

        // setDataDirectorySuffix exists from API 28 and must be called before WebView is first
        // used in the process, which is why it happens here at provider creation. Any exception is
        // swallowed so startup continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                // Only the process named with the :tdWeb suffix gets its own WebView data
                // directory.
                String processName = getContext().getPackageName() + ":tdWeb";
                if (processName.equals(getProcessName(getContext()))) {
                    //支持不同进程使用WebView
                    WebView.setDataDirectorySuffix("tdweb");
                }
            } catch (Exception e) {
            }
        }

        return true;
    }

    /**
     * Reads are unsupported; this and the other non-update operations return null or 0.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, String selection, String[] selectionArgs) {
        // A null uri, path or values is ignored, and every path, including an unknown one, reports
        // 0 rows.
        if (uri == null || uri.getPath() == null || values == null)
            return 0;
        switch (uri.getPath()) {
            case "/init":
                handleInit(values);
                break;
            case "/preload":
                handlePreload(values);
                break;
            case "/nav":
                handleNavigation(values);
                break;
        }

        return 0;
    }

    private void handlePreload(ContentValues values) {
        // Verification here runs as a pre-check, so it never registers the dismiss listener; if it
        // fails, the preload is dropped.
        if(!SdkBootstrap.isInitialized()){
            String appId = settings.getAppId();
            String appKey = settings.getAppKey();
            if(!verifyAccount(context, appId, appKey, true)){
                return;
            }
        }

        // A null or empty resource list parsed from this JSON ends the preload here.
        String json = values.getAsString("key_static_resource_data");
        List<StaticResourceResponse> resourceList = JsonUtils.fromJsonList(json, StaticResourceResponse.class);
        if (resourceList == null || resourceList.size() == 0)
            return;

        preloadResources(resourceList);
    }

    /**
     * Builds one PreloadRequest per resource, in list order, then starts them all as a single
     * batch.
     */
    private void preloadResources(List<StaticResourceResponse> resourceList) {
        PreloadRequest[] requests = new PreloadRequest[resourceList.size()];
        for (int i = 0, size = resourceList.size(); i < size; i++) {
            StaticResourceResponse res = resourceList.get(i);
            requests[i] = new PreloadRequest(
                    res.getWebUrl(),
                    res.getResource()
            );
        }

        HybridManager.getInstance().startPreload(requests);
    }

    private void handleNavigation(final ContentValues values) {
        if(!SdkBootstrap.isInitialized()) {
            String appId = settings.getAppId();
            String appKey = settings.getAppKey();
            if(!verifyAccount(context, appId, appKey, true)){
                return;
            }
        }

        // Picks between opening key_url in an external browser and passing it as an Intent extra
        // to the waiting navigation dialog.
        boolean isOpenUrlWithBrowser = values.getAsBoolean("key_is_open_url_with_browser");
        if (isOpenUrlWithBrowser) {
            BrowserHelper.openUrl(context, values.getAsString("key_url"));
        } else {
            Intent intent = new Intent();
            intent.putExtra("key_url", values.getAsString("key_url"));
            TDWaitingNavDialog.open(context, intent);
        }
    }

    private void handleInit(ContentValues values) {
        try {
            boolean debugEnabled = values.getAsBoolean("key_is_debug_enabled");
            GaldeNix.setIsDebugEnabled(debugEnabled);
            String appId = settings.getAppId();
            String appKey = settings.getAppKey();
            if(!verifyAccount(context, appId, appKey, false)){
                return;
            }
            TDLog.d("Current user:" + IdentityUtils.getDeviceId());
            reportInitStat();
            // Prefill of one pooled view is queued on the hybrid runtime with zero delay rather
            // than run inline.
            HybridManager.getInstance().getRuntime().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HybridViewPool.getInstance().prefill(context, 1);
                }
            }, 0L);
        } catch (Throwable e) {
            // Any Throwable from the steps above is reported, and then the process exits.
            ErrorReporter.report(new Exception(e));
            System.exit(0);
        }
    }

    /**
     * Returns the result of SdkBootstrap.init2. isPreCheck decides whether a success also
     * registers a preload listener.
     */
    private boolean verifyAccount(Context context, String appId, String appKey,boolean isPreCheck) {
        boolean verifyResult = SdkBootstrap.init2(context, appId, appKey);

        // Each successful non-pre-check call adds another listener, so repeated init calls
        // register one listener per call.
        if(verifyResult && !isPreCheck) {
            //账号鉴权完成 销毁等待页
            HybridManager.getInstance().addBridgeListener(new PreloadManager.PreloadListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onItemStart(PreloadRequest request) {

                }

                @Override
                public void onFinish() {
                    TDWaitingNavDialog.dismiss(context);
                }
            });
        }
        return verifyResult;
    }

    private void reportInitStat() {
        DataStore dataStore = DataStore.getInstance();
        dataStore.track(69);
    }
}
