/*
 * Receives push messages delivered as scheduled jobs. The job's persistable extras are wrapped in
 * a JobPushMessage and handed, with the application, to PushDispatcher.
 */
package com.welnetra.alchemy.push.gcm;

import app.base.push.core.dispatch.JobPushMessage;
import app.base.push.core.dispatch.PushDispatcher;
import app.base.push.core.dispatch.PushJobService;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;

/**
 * Description：job service to receive push message
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
public class GcmIntentJobService extends PushJobService {


    @Override
    public void onStartJob(JobService jobService, JobParameters jobParameters) {
        // These are the extras the job was scheduled with, which carry the push payload.
        PersistableBundle extra = jobParameters.getExtras();
        final JobPushMessage pushMessage = new JobPushMessage(extra);
        PushDispatcher.dispatch(getApplication(), pushMessage);
    }
}
