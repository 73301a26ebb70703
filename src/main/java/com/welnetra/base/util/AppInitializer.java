package com.welnetra.base.util;

import android.content.Context;

import com.welnetra.base.component.AppContext;

/**
 * Prepares what the network layer reads about the device; runs once per process.
 */
public final class AppInitializer {

    private static boolean initialized;

    public static synchronized void initialize(Context context) {
        // Once the first call has run, later calls are ignored, even with a different context.
        if (initialized) {
            return;
        }
        AppContext.init(context);
        // The advertising id service is not part of this build, so DataStore's gaid stays unset.
        initialized = true;
    }
}
