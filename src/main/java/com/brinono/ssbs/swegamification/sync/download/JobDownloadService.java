/*
 * Runs a download as a scheduled job and keeps the job open until a local broadcast reports that
 * the sync finished. onStartJob injects mDataSync, stores the job parameters and registers the
 * receiver for SYNC_SERVICE_FINISH before it starts the asynchronous download. When that action
 * arrives, the receiver calls jobFinished with the stored parameters and unregisters itself.
 * onStopJob also unregisters it.
 */
package com.brinono.ssbs.swegamification.sync.download;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;

import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.sync.DataSync;

import javax.inject.Inject;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobDownloadService extends JobService {

    private static final String TAG = JobDownloadService.class.getSimpleName();

    //JOB task tags
    //----------------------------------------------------------------------------------------------
    public static final String JOB_RETRIEVE_DATA_TAG = "JOB_RETRIEVE_DATA_TAG";

    @Inject
    DataSync mDataSync;

    /**
     * Kept from onStartJob so the receiver can pass it to jobFinished. It holds only the most
     * recent job's parameters.
     */
    JobParameters jobParameters;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "onStartJob");

        GMApplication.getInstance().getAppComponent().inject(this);

        this.jobParameters = jobParameters;

        // Registering before the download starts puts the receiver in place before any finish
        // broadcast is sent.
        registerLocalBroadcastReceiver();

        downloadContent();

        // True tells the scheduler that work continues after return. The job ends only when the
        // receiver calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.d(TAG, "onStopJob");
        // False means a stopped job is not rescheduled; the receiver is unregistered in that
        // case.
        unregisterLocalBroadcastReceiver();
        return false;
    }

    private void downloadContent() {
        Log.d(TAG, "downloadContent");
        mDataSync.doDownloadAsync(null);
    }

    /**
     * Held in a field so that registration and both unregistration paths refer to the same
     * receiver instance.
     */
    private final BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the finish action leads to jobFinished, matching the single action added to the
            // filter.
            if (intent.getAction().equals("SYNC_SERVICE_FINISH")) {
                Log.d(TAG, "BroadcastReceiver >> onReceive >> SYNC_SERVICE_FINISH");
                // Passing false tells the scheduler the job is done and needs no reschedule.
                jobFinished(jobParameters, false);
                unregisterLocalBroadcastReceiver();
            }
        }
    };

    private void registerLocalBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SYNC_SERVICE_FINISH");
        LocalBroadcastManager.getInstance(this).registerReceiver(localBroadcastReceiver, intentFilter);
    }

    private void unregisterLocalBroadcastReceiver() {
        // Both the receiver and onStopJob call this, so it can run twice for one job. Any
        // exception is logged rather than thrown.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            Log.e(TAG, "Failed to unregister local broadcast receiver ", e);
        }
    }
}
