/*
 * Runs an upload when the GCM network manager fires a task and reports the outcome back. The task
 * tag is never checked, so every task runs the upload. The boolean from doUpload decides whether
 * the task counts as done or is queued again.
 */
package com.brinono.ssbs.swegamification.sync.upload;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.sync.DataSync;

import javax.inject.Inject;

public class GCMUploadService extends GcmTaskService {

    private static final String TAG = GCMUploadService.class.getSimpleName();

    //GCM task tags
    //----------------------------------------------------------------------------------------------
    public static final String GCM_UPLOAD_DATA_TAG = "GCM_UPLOAD_DATA_TAG";

    @Inject
    DataSync mDataSync;

    @Override
    public int onRunTask(TaskParams taskParams) {

        // Injection has to come first because uploadContent reads mDataSync.
        GMApplication.getInstance().getAppComponent().inject(this);

        // A true result from doUpload gives RESULT_SUCCESS. False gives RESULT_RESCHEDULE, so the
        // network manager runs the task again later.
        if (uploadContent()) {
            return GcmNetworkManager.RESULT_SUCCESS;
        } else {
            return GcmNetworkManager.RESULT_RESCHEDULE;
        }
    }

    private boolean uploadContent() {
        Log.d(TAG, "uploadContent");
        return mDataSync.doUpload(null);
    }
}
