package com.welnetra.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.provider.Settings;

import com.welnetra.base.component.AppContext;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IdentityUtilsTest {

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        forgetCachedId();
    }

    @Test
    public void deviceIdSurvivesAProcessRestart() throws Exception {
        String first = IdentityUtils.getDeviceId();
        assertFalse(first.isEmpty());

        forgetCachedId();
        assertEquals(first, IdentityUtils.getDeviceId());
    }

    @Test
    public void androidIdIsUsedOnlyWhenPlausible() throws Exception {
        Settings.Secure.putString(AppContext.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        forgetCachedId();
        String fallback = IdentityUtils.getDeviceId();
        assertFalse("9774d56d682e549c".equals(fallback));

        Settings.Secure.putString(AppContext.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        forgetCachedId();
        assertEquals("0123456789abcdef", IdentityUtils.getDeviceId());
    }

    @Test
    public void jsonThatFailsItsOwnCheckParsesToNull() {
        assertNull(JsonUtils.fromJson("{\"name\":\"\"}", Named.class));
        assertEquals("ad", JsonUtils.fromJson("{\"name\":\"ad\"}", Named.class).name);
    }

    static class Named implements Verifiable {
        String name;

        @Override
        public boolean isValid() {
            return name != null && !name.isEmpty();
        }
    }

    private static void forgetCachedId() throws Exception {
        Field field = IdentityUtils.class.getDeclaredField("deviceId");
        field.setAccessible(true);
        field.set(null, null);
    }
}
