// Stand-in for the transport runtime's upload job service; not this app's code.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;

/** Has no uploader: a started job has nothing to do, so it is done at once. */
public class JobInfoSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) { return false; }
    @Override
    public boolean onStopJob(JobParameters params) { return true; }
}
