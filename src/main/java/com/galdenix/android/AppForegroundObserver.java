/*
 * Counts started activities across the whole application and tells GaldeNixController when the app
 * comes back to the foreground. register attaches a new observer to the Application.
 * onActivityStarted and onActivityStopped keep startedCount and previousCount up to date. A start
 * that lifts the count from zero to one, in the same orientation as the last start, calls
 * notifyForeground. Each register call adds another observer with its own counts.
 */
package com.galdenix.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galdenix.android.internal.GaldeNixController;

public class AppForegroundObserver implements Application.ActivityLifecycleCallbacks {


    private int previousCount = 0;
    private int startedCount = 0;
    /**
     * Starts at 0, which is Configuration.ORIENTATION_UNDEFINED, so the first start of the process
     * reports only if its orientation also reads undefined.
     */
    private int lastOrientation;

    public static void register(Context context) {
        if(!(context.getApplicationContext() instanceof Application)) {
            return;
        }
        Application application = (Application) context.getApplicationContext();
        if (application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new AppForegroundObserver());
    }

    private int getOrientation(Activity activity) {
        if (activity != null && activity.getResources() != null) {
            Configuration configuration = activity.getResources().getConfiguration();
            if (configuration != null) {
                return configuration.orientation;
            }
        }
        return Configuration.ORIENTATION_UNDEFINED;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        previousCount = startedCount;
        startedCount++;
        int orientation = getOrientation(activity);
        // first started activity with an unchanged orientation means the app came to the foreground
        if (previousCount == 0 && startedCount == 1 && orientation == lastOrientation) {
            notifyForeground(activity);
        }
        // This is recorded after the check. When the only activity is stopped and started again in
        // a new orientation, as with a rotation, the count goes from 0 to 1 without a report.
        lastOrientation = orientation;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        previousCount = startedCount;
        startedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }


    public void notifyForeground(Activity activity) {
        GaldeNixController.instance().handleAppForeground(activity);
    }

}
