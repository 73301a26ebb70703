/*
 * Stand-in for the Bugsnag crash-service client (com.bugsnag.android.Bugsnag): reports nowhere,
 * only logs the notified throwable under the tag "Bugsnag".
 */
package com.bugsnag.android;

import android.util.Log;

public final class Bugsnag {
    private Bugsnag() {
    }

    public static void notify(Throwable exception) {
        Log.w("Bugsnag", "notify", exception);
    }
}
