/*
 * Initializes the core SDK from caller-supplied options and sets up a one-shot post-init task.
 * initializeApp registers a callback that runs PostInitTask once CoreSdk reports that it is
 * initialized. It then runs PreInitTask and passes the application id, channel and server URL into
 * the CoreSdk configuration.
 */
package com.welnetra.alchemy.common;

import app.core.util.Preconditions;
import com.welnetra.base.debug.Logger;
import sdk.base.lib.core.CoreSdk;
import sdk.base.lib.extra.modules.PostInitTask;
import sdk.base.lib.extra.modules.PreInitTask;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * AlchemyApp 初始化类
 */

public class AlchemyApp {
    public static void initializeApp(@NonNull final Context context, @NonNull AlchemyOptions alchemyOptions) {
        Preconditions.notNull(alchemyOptions, "alchemyOptions");
        CoreSdk.Configuration.Builder builder = new CoreSdk.Configuration.Builder(context);
        // Failures from registration, PreInitTask or CoreSdk.initialize are caught and only
        // logged, so initializeApp returns normally either way.
        try {

            registerInitCallback(new Runnable() {
                public void run() {
                    PostInitTask.run(context);
                }
            });

            PreInitTask.run(context);
            CoreSdk.initialize(builder
                    .applicationId(alchemyOptions.getApplicationId())
                    .channel(alchemyOptions.getChannel())
                    .server(alchemyOptions.getServerUrl())
                    .build()

            );

        } catch (Exception e) {
            Logger.error("AlchemyApp", e.getMessage());
        }

    }


    /**
     * 注册 CoreSdk 初始化完成回调。
     */
    public static void registerInitCallback(final Runnable runnable) {
        if (runnable != null) {
            // The callback unregisters itself after running, so each non-null runnable runs at
            // most once; a null runnable registers nothing.
            CoreSdk.registerCallbacks(new CoreSdk.InitCallbacks() {
                public void onParseInitialized() {
                    runnable.run();
                    CoreSdk.unregisterCallbacks(this);
                }
            });
        }
    }
}
