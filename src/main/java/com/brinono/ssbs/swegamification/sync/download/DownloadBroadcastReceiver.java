/*
 * Starts AlarmDownloadService under a wake lock for every broadcast received, without reading the
 * incoming intent.
 */
package com.brinono.ssbs.swegamification.sync.download;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class DownloadBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, new Intent(context, AlarmDownloadService.class));
    }
}
