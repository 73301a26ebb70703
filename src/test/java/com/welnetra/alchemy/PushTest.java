/*
 * Robolectric tests of push delivery and start-up. One test posts a GCM message as a scheduled
 * job, runs the job service directly and checks that the payload is broadcast again. The other
 * points config fetching at AdServerStandIn through manifest metadata and waits until the fetched
 * push host uses the server's url. It then checks that AlchemyInitializer runs its init callback
 * only once over two starts, and that an opened report reaches the server's pushEvents with the
 * expected application id, channel, push id and event.
 */
package com.welnetra.alchemy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import app.config.ConfigController;
import app.config.DataManager;
import app.control.AlchemyInitializer;

import com.galdenix.standin.AdServerStandIn;
import com.galdenix.standin.GcmDelivery;
import com.welnetra.alchemy.common.AlchemyApp;
import com.welnetra.alchemy.push.gcm.GcmIntentJobService;
import com.welnetra.base.component.AppContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.base.lib.core.PushTracker;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void messageDeliveredAsJobIsBroadcastToo() {
        GcmDelivery.deliverToJob(app, "{\"push_id\":\"p2\"}");
        // The job that GcmDelivery scheduled, looked up by its job id.
        JobInfo job = shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob(GcmDelivery.JOB_ID);
        // Only the job id and extras come from the pending job; the remaining arguments are left
        // empty.
        JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), new Bundle(),
                null, 0, true, false, false, null, null, null);
        // Runs the job directly instead of waiting for the scheduler.
        Robolectric.buildService(GcmIntentJobService.class).create().get().onStartJob(params);
        // The payload broadcast is expected to be the first broadcast sent.
        Intent receive = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("{\"push_id\":\"p2\"}", receive.getStringExtra("com.welnetra.alchemy.core.Data"));
    }

    @Test
    public void servedPushConfigStartsPushOnceAndItsReportsReachThePushHost() throws Exception {
        AdServerStandIn server = new AdServerStandIn().start();
        AppContext.init(app);
        Bundle meta = new Bundle();
        meta.putString("com.galdenix.android.ServerUrl", server.url());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        ConfigController.init(app, new DataManager(app, "app1"));
        // true is passed for the first argument, with no callback.
        ConfigController.getInstance().fetchConfigs(true, null);
        // Up to 200 rounds of 20 ms, idling the main looper each time, until the push host starts
        // with the server url.
        for (int i = 0; i < 200 && !ConfigController.getInstance().getPushConfig().getHost().startsWith(server.url()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A one-element array, so the lambda can count calls.
        int[] runs = {0};
        AlchemyApp.registerInitCallback(() -> runs[0]++);
        AlchemyInitializer push = new AlchemyInitializer("app1");
        push.init(app);
        push.start();
        // The second start must not run the init callback again.
        push.start();
        assertEquals(1, runs[0]);
        PushTracker.trackOpened("p1");
        // Waits up to 100 times 50 ms for the server to record a push event.
        for (int i = 0; i < 100 && server.pushEvents.isEmpty(); i++) Thread.sleep(50);
        JSONObject event = new JSONObject(server.pushEvents.get(0));
        // The four fields are joined with spaces, so any one of them differing fails the check.
        assertEquals("push-app1 app1 p1 opened", event.getString("applicationId") + " " + event.getString("channel")
                + " " + event.getString("push_id") + " " + event.getString("event"));
        server.stop();
    }
}
