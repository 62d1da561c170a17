/*
 * Runs a data download on the worker thread of an intent service whenever
 * DownloadBroadcastReceiver starts it. Each intent injects mDataSync, downloads, and then releases
 * the wake lock that the receiver took.
 */
package com.brinono.ssbs.swegamification.sync.download;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.sync.DataSync;

import javax.inject.Inject;

public class AlarmDownloadService extends IntentService {

    private static final String TAG = AlarmDownloadService.class.getSimpleName();

    @Inject
    DataSync mDataSync;

    public AlarmDownloadService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Injection runs on every intent, before downloadContent reads mDataSync.
        GMApplication.getInstance().getAppComponent().inject(this);

        downloadContent();

        // Releases the wake lock that startWakefulService took. It is reached only after
        // downloadContent returns.
        DownloadBroadcastReceiver.completeWakefulIntent(intent);
    }


    private void downloadContent() {
        Log.d(TAG, "downloadContent");
        mDataSync.doDownload(null);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only handles started intents.
        return null;
    }
}
