/*
 * Handles a broadcast by checking connectivity. When the device is online, it refreshes the sync
 * info and starts an asynchronous download if no sync is running.
 */
package com.brinono.ssbs.swegamification.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.DataController;
import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.sync.DataSync;
import com.brinono.ssbs.swegamification.sync.SyncStatus;
import com.brinono.ssbs.swegamification.utils.NetworkUtils;

import javax.inject.Inject;

public class NetworkStateReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkStateReceiver";

    @Inject
    DataController mDataController;
    @Inject
    DataSync mDataSync;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: " + intent.getAction());
        // Fills the fields from the app component on each broadcast; they must be set before the
        // checks below use them.
        GMApplication.getInstance().getAppComponent().inject(this);
        if (NetworkUtils.isConnected(context)) {
            // updateSyncInfo runs first, even while a sync is active; the download starts only if
            // it returns true and the status is IDLE.
            if (mDataController.updateSyncInfo() && mDataSync.getSyncStatus() == SyncStatus.IDLE) {
                mDataSync.doDownloadAsync();
            }
        }
    }

}
