package com.welnetra.alchemy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import com.galdenix.standin.AdServerStandIn;
import com.galdenix.standin.GcmDelivery;
import com.welnetra.alchemy.common.AlchemyApp;
import com.welnetra.alchemy.common.AlchemyOptions;
import com.welnetra.alchemy.push.gcm.GcmIntentService;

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
    public void deliveredMessageIsBroadcastAndHandedToNotificationService() {
        String data = "{\"push_id\":\"p1\",\"alert\":\"hi\"}";
        GcmDelivery.deliverToService(app, data);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        Intent receive = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.welnetra.alchemy.push.intent.RECEIVE", receive.getAction());
        assertEquals(data, receive.getStringExtra("com.welnetra.alchemy.core.Data"));
        shadowOf(Looper.getMainLooper()).idle();
        JobInfo work = shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob(10010);
        assertEquals("com.galdenix.android.push.NotificationService", work.getService().getClassName());
    }

    @Test
    public void initializeAppRunsCallbacksOnceAndReportsToItsServer() throws Exception {
        AdServerStandIn server = new AdServerStandIn().start();
        int[] runs = {0};
        AlchemyApp.registerInitCallback(() -> runs[0]++);
        AlchemyOptions options = AlchemyOptions.newBuilder("app1").channel("key1")
                .serverUrl(server.url() + "/push").build();
        AlchemyApp.initializeApp(app, options);
        AlchemyApp.initializeApp(app, options);
        assertEquals(1, runs[0]);
        PushTracker.trackOpened("p1");
        for (int i = 0; i < 100 && server.pushEvents.isEmpty(); i++) Thread.sleep(50);
        JSONObject event = new JSONObject(server.pushEvents.get(0));
        assertEquals("app1 key1 p1 opened", event.getString("applicationId") + " " + event.getString("channel")
                + " " + event.getString("push_id") + " " + event.getString("event"));
        server.stop();
    }
}
