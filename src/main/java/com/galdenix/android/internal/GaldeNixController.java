/*
 * Drives SDK startup as a state machine whose steps are messages handled by mMessageCallback. init
 * records the observer and sets up the app context, push and foreground tracking. It then starts a
 * worker HandlerThread and sends MSG_NONE. The handler walks initSdk, initModules, startModules,
 * updateDebugFlag and setReady, each step sending the next message, while an error goes to
 * setError. Both endings clear the modules, drop the worker handler and post a main-thread task
 * that notifies and clears the observers and quits the worker. The public request methods go
 * through registerInitializeCallback, so they run at once when initialized and otherwise wait for,
 * or start, initialization.
 */
package com.galdenix.android.internal;

import app.control.AlchemyInitializer;
import app.control.CrashReporter;
import app.control.CreativeViewManager;
import app.control.SdkModule;
import app.control.StatisticModule;
import app.core.util.Preconditions;
import app.sdk.core.push.PushManager;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.config.ConfigController;
import app.config.ConfigStore;
import app.config.DataManager;
import app.creative.view.CreativeImageView;

import com.galdenix.android.ActionCallback;
import com.galdenix.android.AppForegroundObserver;
import com.galdenix.android.DataActionCallback;
import com.galdenix.android.TDLog;
import com.galdenix.android.GaldeNix;
import com.galdenix.android.GaldeNixException;
import com.galdenix.android.creative.CreativeRequest;
import com.galdenix.android.internal.data.model.PlacementResponse;
import com.galdenix.android.service.ProviderUris;
import com.galdenix.android.service.impl.ServiceSettingsImpl;
import com.galdenix.android.statistic.ErrorReporter;
import com.welnetra.base.component.AppContext;
import com.welnetra.base.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GaldeNixController {
    /**
     * The numeric order does not follow the step order: MSG_INIT_SDK, with value 1, runs after the
     * modules start and leads to updateDebugFlag.
     */
    private static final int MSG_NONE = 0;
    private static final int MSG_INIT_SDK = 1;
    private static final int MSG_INIT_MODULES = 2;
    private static final int MSG_START_MODULES = 3;
    private static final int MSG_READY = 4;
    private static final int MSG_ERROR = -1;

    private static final int STATE_NONE = 0;
    private static final int STATE_INITIALIZING = 1;
    private static final int STATE_INITIALIZED = 2;
    /**
     * Shares the value -1 with MSG_ERROR.
     */
    private static final int STATE_ERROR = MSG_ERROR;

    /**
     * Observers waiting for the current run. As a HashSet it notifies a callback registered twice,
     * by equals, only once.
     */
    private final Set<ActionCallback> mObservers = new HashSet<>();
    /**
     * Filled by initSdk and cleared when the run ends, so each run registers its modules afresh.
     */
    private final List<SdkModule> mModules = new ArrayList<>();
    private Context mContext;
    private HandlerThread mWorkerThread;
    private Handler mWorkerHandler;
    private Handler mMainHandler;
    /**
     * Volatile because isSdkInitialized reads it without the lock from any thread, while the
     * worker and main threads write it.
     */
    private volatile int mCurrentState = STATE_NONE;
    private String mAppKey;
    private DataManager mDataManager;
    /**
     * Read by the main-thread task that releaseWorker posts; it is null after a success.
     */
    private Exception mInitError;
    private CreativeViewManager mCreativeViewManager;

    /**
     * The holder class creates the instance on first use, and JVM class initialization makes that
     * thread-safe.
     */
    public static GaldeNixController instance() {
        return InstanceHolder.INSTANCE;
    }

    private GaldeNixController() {
    }

    public boolean isSdkInitialized() {
        return mCurrentState == STATE_INITIALIZED;
    }

    /**
     * Synchronized so that concurrent callers see one consistent state and only one run starts.
     */
    public synchronized void init(Context context, String appKey, ActionCallback actionCallback) {
        if (actionCallback != null) {
            mObservers.add(actionCallback);
        }
        //message to immediately notify callbacks.
        if (mCurrentState == STATE_INITIALIZED) {
            // After a success no worker is alive, so MSG_READY goes to the main handler. setReady
            // runs again, and its posted task calls onSucceed on the observer just added.
            sendState(MSG_READY);
            return;
        }

        // A call made during a run only adds its observer, which is notified when that run ends.
        if (mCurrentState == STATE_INITIALIZING) {
            return;
        }
        try {
            Preconditions.notNull(context, "applicationContext");
            Preconditions.notEmpty(appKey, "applicationKey");
        } catch (Exception e) {
            // Before the worker exists, MSG_ERROR is handled on the main looper. setError then
            // notifies the observers with this error. Because the state becomes STATE_ERROR rather
            // than INITIALIZING or INITIALIZED, a later init tries again.
            sendStateWithError(MSG_ERROR, e);
            return;
        }

        // The SDK's 002 code reads the application context from here, in every process.
        AppContext.init(context);
        final String processName = AppUtils.getProcessName(context);
        // Processes whose name ends with "tdWeb", or equals "com.galdenix.notification", stop here
        // after the app context is set: there is no push, no worker and no state change in them.
        if (processName.endsWith("tdWeb") || "com.galdenix.notification".equals(processName)) {
            return;
        }
        PushManager.getInstance().init(context);
        AppForegroundObserver.register(context);

        // State must change before the thread starts so a second initialize call (held on this
        // lock until then) returns early instead of starting another worker.
        mCurrentState = STATE_INITIALIZING;
        mContext = context;
        mAppKey = appKey;
        // The web process reads the app key through the settings provider.
        ServiceSettingsImpl.create(context).setAppKey(appKey);
        // The name includes the singleton's hash code.
        mWorkerThread = new ControllerThread(String.format("GaldeNixController[%s]", hashCode()));
        mWorkerThread.start();
        // MSG_NONE starts initSdk on the worker. getMessageHandler binds the handler to the
        // worker's looper, and HandlerThread.getLooper waits until that looper exists.
        sendState(MSG_NONE);
    }

    /**
     * Tags present means fetchOffers, a multi-request with no cache. Otherwise fetchPlacement is
     * used, which tries the cache, then the network, then the stash.
     */
    public void loadCreative(CreativeRequest request, @NonNull final DataActionCallback<PlacementResponse> callback) {
        Preconditions.notNull(callback, "DataActionCallback");
        // A null request or an empty pid fails at once on the caller's thread, without starting
        // initialization.
        if (request == null || TextUtils.isEmpty(request.pid())) {
            callback.onFailed(new GaldeNixException(new Throwable("placementId is empty!")));
            return;
        }

        registerInitializeCallback(new ActionCallback() {
            @Override
            public void onSucceed() {
                if (!TextUtils.isEmpty(request.pid()) && request.tags() != null && request.tags().length > 0) {
                    mDataManager.fetchOffers(request.pid(), Arrays.asList(request.tags()), new DataActionCallback<PlacementResponse>() {
                        @Override
                        public void onSucceed(PlacementResponse data) {
                            callback.onSucceed(data);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            callback.onFailed(e);
                        }
                    });
                } else if (!TextUtils.isEmpty(request.pid())) {
                    mDataManager.fetchPlacement(request.pid(), new DataActionCallback<PlacementResponse>() {
                        @Override
                        public void onSucceed(PlacementResponse data) {
                            callback.onSucceed(data);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            callback.onFailed(e);
                        }
                    });
                }
            }

            @Override
            public void onFailed(Exception e) {
                callback.onFailed(e);
            }
        });
    }

    /**
     * Runs the callback once the SDK is initialized, starting initialization if needed.
     */
    public void registerInitializeCallback(@NonNull ActionCallback observer) {
        if (observer == null) {
            return;
        }
        // whether sdk is ready now.
        if (isSdkInitialized()) {
            observer.onSucceed();
            return;
        }

        //init sdk.
        init(mContext, mAppKey, observer);
    }

    public void showWeb(final Context context, final String url) {
        // Only writes the URL and flags to the navigation provider; nothing is shown from here
        // directly.
        persistUrl(context, url);
    }

    public void requestOffer(final Context context, final PlacementResponse placementResponse, @NonNull final DataActionCallback<CreativeImageView> callback) {
        registerInitializeCallback(new ActionCallback() {
            @Override
            public void onSucceed() {
                // mCreativeViewManager exists here because onSucceed only follows a successful
                // run, and that run's initSdk created it.
                mCreativeViewManager.loadCreativeView(context, placementResponse, callback);
            }

            @Override
            public void onFailed(Exception e) {
                callback.onFailed(e);
            }
        });
    }

    public void requestPlacement(final String type, final Context context, @NonNull final DataActionCallback<CreativeImageView> callback) {
        registerInitializeCallback(new ActionCallback() {
            @Override
            public void onSucceed() {
                mCreativeViewManager.loadCreativeViewByType(type, context, callback);
            }

            @Override
            public void onFailed(Exception e) {
                callback.onFailed(e);
            }
        });
    }

    /**
     * Refreshes configs from the network only when the SDK is initialized and the cached configs
     * are older than the config refresh interval.
     */
    public void handleAppForeground(Context context) {
        if (context == null) {
            return;
        }
        if (isSdkInitialized() &&
                mDataManager != null && mDataManager.isConfigExpired()) {
            ConfigController.getInstance().refreshConfigsAsync(true);
        }
    }

    private void sendState(int msgType) {
        sendStateWithError(msgType, null);
    }

    /**
     * The error travels in msg.obj and is cast back to Exception in the MSG_ERROR case.
     */
    private void sendStateWithError(int msgType, @Nullable Exception error) {
        final Handler handler = getMessageHandler();
        final Message msg = handler.obtainMessage(msgType);
        if (error != null) {
            msg.obj = error;
        }
        getMessageHandler().sendMessage(msg);
    }

    /**
     * Runs on the worker. The DataManager is created before ConfigController.init, which stores
     * it. The cache-only fetchConfigs calls back synchronously, so MSG_INIT_MODULES is queued
     * before this method returns.
     */
    private void initSdk() {
        final String appKey = mAppKey;
        mDataManager = new DataManager(mContext, appKey);
        mCreativeViewManager = new CreativeViewManager(mDataManager);
        ConfigController.init(mContext, mDataManager);
        // Modules are initialized and started in the order they are added.
        mModules.add(new CrashReporter(appKey));
        mModules.add(new StatisticModule(appKey));
        mModules.add(new AlchemyInitializer(appKey));
        ConfigController.getInstance().fetchConfigs(false, new DataActionCallback<ConfigStore>() {
            @Override
            public void onSucceed(ConfigStore data) {
                sendState(MSG_INIT_MODULES);
            }

            @Override
            public void onFailed(Exception e) {
                sendStateWithError(MSG_ERROR, e);
            }
        });
    }

    private void initModules() {
        // A failing module is logged and skipped, so it stops neither the other modules nor the
        // run.
        for (SdkModule module : mModules) {
            try {
                module.init(mContext);
            } catch (Exception e) {
                TDLog.e(e.toString());
            }
        }
        sendState(MSG_START_MODULES);
    }

    private void startModules() {
        for (SdkModule module : mModules) {
            try {
                module.start();
            } catch (Exception e) {
                TDLog.e(e.toString());
            }
        }

        sendState(MSG_INIT_SDK);
    }

    /**
     * Writes the debug flag to the init provider and starts a network config refresh on the thread
     * pool without waiting. MSG_READY is therefore sent before the new configs arrive, and
     * observers start with the cached configs.
     */
    private void updateDebugFlag() {
        final Context appContext = mContext;
        final Uri config = ProviderUris.getInitUri(appContext);
        final ContentValues values = new ContentValues();
        values.put("key_is_debug_enabled", GaldeNix.isDebugEnabled());
        appContext.getContentResolver().update(config, values, null, null);
        // 刷新配置
        ConfigController.getInstance().refreshConfigsAsync(true);
        sendState(MSG_READY);
    }

    private void setError(Exception error) {
        mCurrentState = STATE_ERROR;
        mInitError = error;
        releaseWorker();
    }

    private void setReady() {
        mCurrentState = STATE_INITIALIZED;
        mInitError = null;
        releaseWorker();
    }

    /**
     * Clearing mWorkerHandler keeps getMessageHandler from reusing a handler bound to the looper
     * being quit. Observers hear the outcome on the main thread.
     */
    private void releaseWorker() {
        mModules.clear();
        mWorkerHandler = null;
        // This run's worker: an observer may start the next run, with a new worker, while notified.
        final HandlerThread worker = mWorkerThread;
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                notifyObservers(mInitError);
                mMainHandler = null;
                if (worker != null) {
                    // quitSafely, available from API 18, lets messages already queued run before
                    // the looper stops, while quit drops them.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        worker.quitSafely();
                    } else {
                        worker.quit();
                    }
                }
            }
        });

    }

    /**
     * Shares its lock with init. Java locks are reentrant, so an observer that calls init from
     * here proceeds on this thread.
     */
    @MainThread
    synchronized private void notifyObservers(Exception error) {
        // The observers are taken out first, so one that initializes again is kept for that run.
        final List<ActionCallback> observers = new ArrayList<>(mObservers);
        mObservers.clear();
        for (ActionCallback observer : observers) {
            if (error == null) {
                observer.onSucceed();
            } else {
                observer.onFailed(error);
            }
        }
    }

    /**
     * Falls back to the main handler when no worker is alive, so messages sent before the worker
     * starts or after it exits run on the main thread.
     */
    private Handler getMessageHandler() {
        final HandlerThread thread = mWorkerThread;
        if (thread == null || !thread.isAlive()) {
            return getMainHandler();
        }

        if (mWorkerHandler == null) {
            // Both handlers use mMessageCallback, so a step runs on whichever looper its message
            // went to.
            mWorkerHandler = new Handler(thread.getLooper(), mMessageCallback);
        }
        return mWorkerHandler;
    }

    private Handler getMainHandler() {
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper(), mMessageCallback);
        }
        return mMainHandler;
    }

    private void persistUrl(Context context, String url) {
        try {
            final ConfigController configController = ConfigController.getInstance();
            final boolean useBrowser = configController.isOpenUrlWithBrowser();
            final Uri config = ProviderUris.getNavUri(context);
            final ContentValues values = new ContentValues();
            values.put("key_url", url);
            values.put("key_is_debug_enabled", GaldeNix.isDebugEnabled());
            values.put("key_is_open_url_with_browser", useBrowser);
            context.getContentResolver().update(config, values, null, null);
        } catch (final Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Returning true marks a message as handled. For MSG_INIT_SDK and unknown codes it returns
     * false, which passes the message on to the plain Handler's empty handleMessage.
     */
    private Handler.Callback mMessageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            TDLog.d("state:" + msg.what);
            switch (msg.what) {
                case MSG_NONE:
                    initSdk();
                    return true;
                case MSG_ERROR:
                    setError((Exception) msg.obj);
                    return true;
                case MSG_INIT_SDK:
                    updateDebugFlag();
                    break;
                case MSG_INIT_MODULES:
                    initModules();
                    return true;
                case MSG_START_MODULES:
                    startModules();
                    return true;
                case MSG_READY:
                    setReady();
                    return true;
                default:
                    TDLog.e("UNKNOWN MSG :" + msg.what);
                    break;
            }
            return false;
        }
    };

    private static class InstanceHolder {
        private static final GaldeNixController INSTANCE = new GaldeNixController();
    }

    private class ControllerThread extends HandlerThread {

        public ControllerThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            try {
                // An exception thrown by any step's handler, such as the cache read in initSdk,
                // propagates out of the looper and is caught here on the worker thread.
                super.run();
            } catch (Exception e) {
                e.printStackTrace();
                TDLog.e(e.toString());
                ErrorReporter.report(e);
                // The looper is gone, so the run ends here as failed and observers hear of it.
                setError(e);
            }
        }
    }
}
