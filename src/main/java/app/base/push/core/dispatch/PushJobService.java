package app.base.push.core.dispatch;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Job service for delivered push messages; the work is done within onStartJob.
 */
@TargetApi(21)
public abstract class PushJobService extends JobService {

    public abstract void onStartJob(JobService jobService, JobParameters jobParameters);

    /**
     * Returning false marks the job finished on return, so subclasses must complete their work
     * inside onStartJob.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        onStartJob(this, params);
        return false;
    }

    /**
     * Returning false means a stopped job is not rescheduled.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
