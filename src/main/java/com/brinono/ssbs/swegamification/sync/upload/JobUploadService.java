package com.brinono.ssbs.swegamification.sync.upload;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.sync.DataSync;

import javax.inject.Inject;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobUploadService extends JobService {

    private static final String TAG = JobUploadService.class.getSimpleName();

    //JOB task tags
    //----------------------------------------------------------------------------------------------
    public static final String JOB_UPLOAD_DATA_TAG = "JOB_UPLOAD_DATA_TAG";

    @Inject
    DataSync mDataSync;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "onStartJob");

        GMApplication.getInstance().getAppComponent().inject(this);

        // onStartJob runs on the main thread, so the upload runs on its own; a failed upload asks
        // the scheduler to retry later.
        new Thread(() -> jobFinished(jobParameters, !uploadContent())).start();

        // True keeps the job open until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        Log.d(TAG, "onStopJob");
        // False means an interrupted upload is not rescheduled by the scheduler.
        return false;
    }

    private boolean uploadContent() {
        Log.d(TAG, "uploadContent");
        return mDataSync.doUpload(null);
    }
}
