/*
 * Robolectric tests for device identity, JSON validation, device parameter serialization and the
 * shared executor. setUp initializes AppContext and then clears IdentityUtils' cached id by
 * reflection, so each test computes the id afresh instead of reusing one from an earlier test.
 */
package com.welnetra.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.welnetra.base.component.AppContext;
import com.welnetra.base.net.protocol.DeviceParams;
import com.welnetra.base.thread.SharedExecutors;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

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

        // The id must come back equal once the cached field is cleared, so getDeviceId recovers it
        // from somewhere other than that static field.
        forgetCachedId();
        assertEquals(first, IdentityUtils.getDeviceId());
    }

    @Test
    public void androidIdIsUsedOnlyWhenPlausible() throws Exception {
        Settings.Secure.putString(AppContext.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The cache is cleared after each ANDROID_ID change; otherwise getDeviceId would return
        // the earlier id and ignore the new setting.
        forgetCachedId();
        String fallback = IdentityUtils.getDeviceId();
        assertFalse("9774d56d682e549c".equals(fallback));

        Settings.Secure.putString(AppContext.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        forgetCachedId();
        assertEquals("0123456789abcdef", IdentityUtils.getDeviceId());
    }

    @Test
    public void jsonThatFailsItsOwnCheckParsesToNull() {
        // An empty name fails Named.isValid, so fromJson returns null rather than the half-filled
        // object.
        assertNull(JsonUtils.fromJson("{\"name\":\"\"}", Named.class));
        assertEquals("ad", JsonUtils.fromJson("{\"name\":\"ad\"}", Named.class).name);
    }

    @Test
    public void deviceParamsSendTheMeidUnderMeid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("310150123456789");
        shadowOf(app.getSystemService(TelephonyManager.class)).setMeid("A0000012345678");
        JSONObject json = new JSONObject(JsonUtils.toJson(new DeviceParams("p", "1", "2.2.10", "69", "d", "ch",
                "35", "UTC", "1", "1", "en")));
        // Both values are joined so one assertion checks IMSI and MEID together, each under its
        // own key.
        assertEquals("310150123456789 A0000012345678", json.getString("imsi") + " " + json.getString("meid"));
    }

    @Test
    public void sharedExecutorRunsBackgroundTasksSideBySide() throws Exception {
        CountDownLatch second = new CountDownLatch(1);
        CountDownLatch first = new CountDownLatch(1);
        // This task counts down first only if the second task runs while it is still waiting. With
        // a single worker thread, the second task would queue behind it, the 5-second wait would
        // fail, and the 10-second assertion would fail.
        SharedExecutors.getExecutor().execute(() -> {
            try {
                if (second.await(5, TimeUnit.SECONDS)) first.countDown();
            } catch (InterruptedException ignored) {
            }
        });
        SharedExecutors.getExecutor().execute(second::countDown);
        assertTrue(first.await(10, TimeUnit.SECONDS));
    }

    /**
     * Gives JsonUtils.fromJson a Verifiable type, so parsed results pass through isValid.
     */
    static class Named implements Verifiable {
        String name;

        @Override
        public boolean isValid() {
            return name != null && !name.isEmpty();
        }
    }

    /**
     * Passing null as the target works only because deviceId is a static field.
     */
    private static void forgetCachedId() throws Exception {
        Field field = IdentityUtils.class.getDeclaredField("deviceId");
        field.setAccessible(true);
        field.set(null, null);
    }
}
