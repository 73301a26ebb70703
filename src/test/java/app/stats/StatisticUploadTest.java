/*
 * Robolectric tests of the statistics path from ErrorReporter to the server. Reported records are
 * written to rolling file stores, an alarm is scheduled to roll them, and firing that alarm
 * uploads JSON batches whose bodies the local server collects in statisticBodies. setUp clears the
 * static singletons and flags an earlier test may have left, then repeats StatisticModule.init.
 * start() repeats StatisticModule.start, and rollAndUpload waits for the writes, fires the alarm
 * and waits for the uploads.
 */
package app.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import app.control.StatisticModule;
import app.core.util.FileUtils;
import app.core2.MainDispatcher;
import app.reflect.InstanceFactory;
import app.upload.cache.FileStore;
import app.upload.cache.PkgDataFileStore;

import com.galdenix.android.internal.data.model.Offer;
import com.galdenix.android.statistic.ErrorReporter;
import com.galdenix.android.statistic.model.EVBusinessData;
import com.galdenix.android.statistic.model.EVProductData;
import com.galdenix.android.statistic.model.ProductData;
import com.galdenix.standin.AdServerStandIn;
import com.google.gson.Gson;
import com.welnetra.base.component.AppContext;
import com.welnetra.base.util.IdentityUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/** Statistics set up as StatisticModule.init/start do, uploading to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StatisticUploadTest {
    private AdServerStandIn server;
    private StatisticManager manager;

    @Before
    public void setUp() throws Exception {
        server = new AdServerStandIn().start();
        // Static state survives between tests in one JVM, so each singleton and flag is reset
        // before the manager is created again.
        StatisticManager.sInstance = null;
        InstanceFactory.instances.clear();
        FileUtils.sFilesDirPath = null;
        MainDispatcher.state = 3;
        ReflectionHelpers.setStaticField(ErrorReporter.class, "sStarted", false);
        // StatisticModule.init
        AppContext.init(RuntimeEnvironment.getApplication());
        MainDispatcher.open();
        manager = StatisticManager.createInstance("YOUR_APP_KEY", "YOUR_APP_SECRET");
        // Record classes are registered under their class names, the keys that addRollingConfig
        // and maybeUpload also use.
        for (Class c : new Class[] {EVProductData.class, EVBusinessData.class, ProductData.class}) {
            manager.registerRollingDataClass(c.getName(), c);
        }
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        ReflectionHelpers.setStaticField(IdentityUtils.class, "deviceId", null); // cached across tests
    }

    /** StatisticModule.start with an empty statistic config. */
    private void start() {
        // One empty rolling config serves all three stores.
        RollingDataConfig none = RollingDataConfig.newBuilder().build();
        ErrorReporter.init(StatisticManagerConfig.newBuilder().setChannel("ch1")
                .addRollingConfig(EVBusinessData.class.getName(), none)
                .addRollingConfig(EVProductData.class.getName(), none)
                .addRollingConfig(PkgDataFileStore.class.getName(), none)
                .setDeviceId(IdentityUtils.getDeviceId()).setHost(server.statisticUrl()).build());
        ErrorReporter.start();
        StatisticModule.fetchCountry(RuntimeEnvironment.getApplication(), "ch1");
    }

    private void await(Callable<Boolean> done) throws Exception {
        // Up to 400 rounds of idle plus 20 ms, about 8 seconds; the final assert fails the test if
        // the condition never held.
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** Waits until the given stores wrote and the roll alarm is set, fires it, waits for uploads. */
    private void rollAndUpload(final int stores, final int uploads) throws Exception {
        // stores is how many stores must have pending rolls before the alarm fires; uploads is the
        // total count of bodies received so far in the test, not only in this round.
        await(() -> manager.rollingController.pendingRollNames.size() == stores);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        // Fires the earliest scheduled alarm by hand instead of waiting for its time.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        await(() -> server.statisticBodies.size() == uploads);
    }

    @Test
    public void clickExceptionAndPackagesAreUploadedAfterTheRollTimer() throws Exception {
        start();
        ErrorReporter.reportClick("p1", new Gson().fromJson("{\"offerId\":\"o1\"}", Offer.class));
        ErrorReporter.report(new IllegalStateException("boom"));
        ErrorReporter.reportPackageInfo();
        // Three records of three kinds land in three stores and give three upload bodies.
        rollAndUpload(3, 3);

        StringBuilder records = new StringBuilder();
        for (String body : server.statisticBodies) {
            JSONObject json = new JSONObject(body);
            JSONObject header = json.getJSONObject("header");
            assertEquals("YOUR_APP_KEY", header.getString("appId"));
            assertEquals("YOUR_APP_SECRET", header.getString("secret"));
            assertEquals("ch1", header.getString("channel"));
            assertEquals(IdentityUtils.getDeviceId(), header.getString("deviceId"));
            assertEquals("US", header.getString("country")); // no SIM: the locale's
            assertEquals("android", header.getString("os"));
            assertTrue(header.has("uploadtime"));
            JSONArray items = json.getJSONArray("body");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // Each item's data is itself a JSON string, parsed again so the text reads as the
                // btype followed by the object, such as ev_business{...}.
                records.append(item.getString("btype")).append(new JSONObject(item.getString("data")));
            }
        }
        String all = records.toString();
        assertTrue(all, all.contains("ev_business{") && all.contains("\"event\":\"click\"")
                && all.contains("\"offerId\":\"o1\""));
        assertTrue(all, all.contains("product{") && all.contains("\"event\":\"exception\"")
                && all.contains("\"msg\":\"boom\""));
        assertTrue(all, all.contains("pkg{") && all.contains(RuntimeEnvironment.getApplication().getPackageName()));
    }

    @Test
    public void rejectedUploadKeepsItsRecordsForTheNextTry() throws Exception {
        start();
        // A nonzero code makes the server reject the first upload.
        server.statisticCode = 1;
        ErrorReporter.reportConfigResult("0", "first");
        rollAndUpload(1, 1);
        server.statisticCode = 0;
        ErrorReporter.reportConfigResult("0", "second");
        // The second round must end at the second body in total, since rollAndUpload counts all
        // bodies.
        rollAndUpload(1, 2);

        String retry = server.statisticBodies.get(1);
        // The retried body carries the rejected record alongside the new one.
        assertTrue(retry, retry.contains("first") && retry.contains("second"));
    }

    @Test
    public void recordsQueuedBeforeStartAreUploadedOnce() throws Exception {
        ErrorReporter.reportHostResult("0", "queued-1");
        ErrorReporter.reportHostResult("0", "queued-2");
        start();
        rollAndUpload(1, 1);

        String body = server.statisticBodies.get(0);
        // split(...).length - 1 counts occurrences: a body holding queued-1 once splits into two
        // parts, giving 1. split drops trailing empty parts, which does not matter here because
        // the body ends in JSON, not in the marker.
        assertEquals(body, 1, body.split("queued-1").length - 1);
        assertEquals(body, 1, body.split("queued-2").length - 1);
    }

    @Test
    public void oneUploadTakesStashedFilesUntilTheirSizePassesTheLimit() throws Exception {
        start();
        // Uploads are capped at 500 bytes for this test.
        manager.applyConfig(StatisticManagerConfig.newBuilder().setMaxUploadBytes(500L).build());
        FileStore store = InstanceFactory.getInstance(EVProductData.class);
        String pad = new String(new char[80]).replace('\0', 'x');
        // Each line written is 95 characters: 11 before the padding, 80 x's, then 4 closing
        // characters.
        for (int i = 0; i < 3; i++) { // ~100 chars each, counted as 200 bytes
            File file = new File(store.mStashPath, "ev_product-" + i);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), ("{\"n\":\"rec-" + i + pad + "\"}`\t").getBytes());
        }
        // With three files counted as 200 bytes each, 200 and 400 stay under 500, and the third,
        // which takes the total to 600, still goes into the same upload.
        manager.maybeUpload(EVProductData.class.getName(), store);
        await(() -> !server.statisticBodies.isEmpty());

        String body = server.statisticBodies.get(0);
        assertTrue(body, body.contains("rec-0") && body.contains("rec-1") && body.contains("rec-2"));
    }
}
