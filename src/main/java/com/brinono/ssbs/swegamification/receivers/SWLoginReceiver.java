package com.brinono.ssbs.swegamification.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.DataController;
import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.sync.DataSync;

import javax.inject.Inject;

/**
 * Takes the user and server the companion app signed in with, and starts a download for them, after
 * the running sync when there is one.
 */
public class SWLoginReceiver extends BroadcastReceiver {
    private static final String TAG = "SWLoginReceiver";

    @Inject
    DataController mDataController;
    @Inject
    DataSync mDataSync;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Guards against a null intent so logging itself cannot throw.
        Log.d(TAG,"onReceive " + (intent != null ? intent.getAction() : ""));
        GMApplication.getInstance().getAppComponent().inject(this);
        if (mDataController.updateSyncInfo()) {
            mDataSync.reDownloadAsync();
        }
    }
}
