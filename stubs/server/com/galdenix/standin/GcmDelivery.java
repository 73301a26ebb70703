/*
 * Stand-in for Google's push delivery (GCM): hands a message, whose extras key "data" holds the
 * payload JSON, to the SDK's receiving services as the Google service would: a wakeful start of
 * GcmIntentService, or a job for GcmIntentJobService.
 */
package com.galdenix.standin;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.welnetra.alchemy.push.gcm.GcmIntentJobService;
import com.welnetra.alchemy.push.gcm.GcmIntentService;

public final class GcmDelivery {
    public static final int JOB_ID = 4711;

    /** Intent form: starts GcmIntentService holding a wake lock. */
    public static ComponentName deliverToService(Context context, String data) {
        return WakefulBroadcastReceiver.startWakefulService(context,
                new Intent(context, GcmIntentService.class).putExtra("data", data));
    }

    /** Job form (API 22+): schedules GcmIntentJobService with the message as job extras. */
    public static int deliverToJob(Context context, String data) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("data", data);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        return scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, GcmIntentJobService.class))
                .setExtras(extras).setOverrideDeadline(0).build());
    }
}
