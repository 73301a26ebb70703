/*
 * Robolectric test that an app key set through ServiceSettingsImpl is stored under "appKey" in the
 * "GALDENIX%PREF_MAIN" preference file and read back by a new instance.
 */
package com.galdenix.android.service.impl;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.welnetra.base.component.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceSettingsTest {

    @Test
    public void appKeySetAtInitIsKeptByTheWebProcessProviderAndReadBack() {
        Application app = RuntimeEnvironment.getApplication();
        // Gives AppContext the application before any settings object is created.
        AppContext.init(app);
        ServiceSettingsImpl.create(app).setAppKey("key-1");
        // stored in the provider's own preference file, through TDWebContentProvider
        assertEquals("key-1", app.getSharedPreferences("GALDENIX%PREF_MAIN", Context.MODE_PRIVATE).getString("appKey", null));
        // A fresh instance reads the key from storage, not from the first object.
        assertEquals("key-1", ServiceSettingsImpl.create(app).getAppKey());
    }
}
