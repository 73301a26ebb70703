/*
 * App key, app id and sonic flag settings read by the service provider.
 */
package com.galdenix.android.service;

import android.support.annotation.NonNull;

public interface ServiceSettings {

    void setAppKey(@NonNull String appKey);

    String getAppKey();

    String getAppId();

    boolean isSonicEnabled();

}
