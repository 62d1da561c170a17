// Stand-in for Google Play services GCM network manager: runs a scheduled task at once by starting
// its GcmTaskService with the task's tag. Rescheduling and repeats are not emulated. Under
// Robolectric a started service runs only when its host creates it, so a task that fails and is
// scheduled again waits for that rather than looping.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;

    private final Context mContext;

    private GcmNetworkManager(Context context) {
        mContext = context;
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context.getApplicationContext());
    }

    public void schedule(Task task) {
        Intent intent = new Intent(GcmTaskService.ACTION_TASK_READY);
        intent.setClassName(mContext, task.getServiceName());
        intent.putExtra(GcmTaskService.EXTRA_TAG, task.getTag());
        mContext.startService(intent);
    }
}
