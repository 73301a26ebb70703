/*
 * Holds the controller that subclasses use for listeners and events; bindServiceController must
 * run before they call serviceController().
 */
package app.service;

import app.core.UiModule;

import android.support.annotation.NonNull;

public abstract class ServiceHolder {

    public UiModule mServiceController;

    public void bindServiceController( @NonNull UiModule serviceController) {
        mServiceController = serviceController;
    }

    public UiModule serviceController () {
        return mServiceController;
    }
}
