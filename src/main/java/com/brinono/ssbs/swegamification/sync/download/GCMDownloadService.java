package com.brinono.ssbs.swegamification.sync.download;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.sync.DataSync;

import javax.inject.Inject;

/**
 * Handles GCM network tasks by tag and runs the download synchronously on the task thread.
 */
public class GCMDownloadService extends GcmTaskService {

    private static final String TAG = GCMDownloadService.class.getSimpleName();

    //GCM task tags
    //----------------------------------------------------------------------------------------------
    public static final String GCM_RETRIEVE_DATA_TAG = "GCM_RETRIEVE_DATA_TAG";

    @Inject
    DataSync mDataSync;

    @Override
    public int onRunTask(final TaskParams taskParams) {
        Log.d(TAG, taskParams.getTag());
        GMApplication.getInstance().getAppComponent().inject(this);

        // Only the retrieve tag triggers a download; any other tag still returns success without work.
        if (taskParams.getTag().equals(GCM_RETRIEVE_DATA_TAG)) {
            downloadContent();
        }

        // RESULT_SUCCESS is returned for every tag, so a failed download is not reported back for
        // rescheduling.
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    private void downloadContent() {
        Log.d(TAG, "downloadContent");
        mDataSync.doDownload(null);
    }
}
