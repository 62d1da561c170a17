/*
 * Schedules background sync work: a repeating content download and a one-off upload. Each download
 * call checks Play Services and picks one of three paths: JobScheduler on API 21 and above, a GCM
 * periodic task below that, or a repeating wake-up alarm that broadcasts to
 * DownloadBroadcastReceiver when Play Services is not usable. The period is read from Prefs on
 * every call, so calling again after a settings change picks up the new value. Upload is scheduled
 * only through GCM, and only when Play Services reports success.
 */
package com.brinono.ssbs.swegamification.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;
import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.preferences.GlobalSettings;
import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.sync.download.DownloadBroadcastReceiver;
import com.brinono.ssbs.swegamification.sync.download.GCMDownloadService;
import com.brinono.ssbs.swegamification.sync.download.JobDownloadService;
import com.brinono.ssbs.swegamification.sync.upload.GCMUploadService;

import javax.inject.Inject;

public class DataSyncSchedulerImpl implements DataSyncScheduler {

    private static final String TAG = "DataSyncSchedulerImpl";
    /**
     * Both come from injection; the context serves for system services, the Play Services check
     * and component names.
     */
    private Context mContext;
    private Prefs mPrefs;

    @Inject
    public DataSyncSchedulerImpl(Context context, Prefs prefs) {
        mContext = context;
        mPrefs = prefs;
    }

    @Override
    public void scheduleDownloadContent() {
        Log.d(TAG, "scheduleDownloadContent");
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        // Any result other than ConnectionResult.SUCCESS sends the download to the alarm path
        // below.
        int state = availability.isGooglePlayServicesAvailable(mContext);
        Log.d(TAG, "PlayServices state " + state);

        // GlobalSettings.SYNC_PERIOD_DEFAULT is the fallback when no period is stored. The period
        // is in seconds; JobInfo and the alarm take milliseconds, GCM tasks take seconds.
        long syncPeriod = mPrefs.getSyncPeriod(GlobalSettings.SYNC_PERIOD_DEFAULT);
        Log.d(TAG, "Sync period " + syncPeriod);

        if (state == ConnectionResult.SUCCESS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ComponentName serviceName = new ComponentName(mContext, JobDownloadService.class);
                // The fixed job id 123 means a later schedule call replaces this job instead of
                // adding a second one. The period is converted to milliseconds, so 3600 s becomes
                // 3,600,000 ms. Persistence keeps the job across reboots, and failed runs retry
                // with a linear backoff starting at 30 s.
                JobInfo job = new JobInfo.Builder(123, serviceName)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setRequiresCharging(false)
                        .setPersisted(true)
                        .setPeriodic(syncPeriod * 1000L)
                        .setBackoffCriteria(30000L, JobInfo.BACKOFF_POLICY_LINEAR)
                        .build();
                JobScheduler scheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                scheduler.schedule(job);
            } else {
                // GCM takes the period in seconds unchanged, with a 30 s flex window.
                // setUpdateCurrent replaces an existing task with the same tag, so repeated calls
                // keep a single download task.
                PeriodicTask task = new PeriodicTask.Builder()
                        .setService(GCMDownloadService.class)
                        .setPeriod(syncPeriod)
                        .setFlex(30)
                        .setTag("GCM_RETRIEVE_DATA_TAG")
                        .setPersisted(true)
                        .setUpdateCurrent(true)
                        .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
                        .setRequiresCharging(false)
                        .build();
                GcmNetworkManager.getInstance(mContext).schedule(task);
            }
        } else {
            // The trigger time is wall-clock epoch milliseconds, and both 5000 and 0 lie in the
            // past, so the first broadcast fires at once. It then repeats every period, re-read
            // from Prefs and converted to milliseconds. An equal PendingIntent replaces the
            // earlier alarm rather than adding one.
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);
            Intent intent = new Intent(mContext, DownloadBroadcastReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ? 5 * 1000 : 0,
                    mPrefs.getSyncPeriod(GlobalSettings.SYNC_PERIOD_DEFAULT) * 1000L,
                    pendingIntent);
        }
    }

    @Override
    public void scheduleUploadContent() {
        Log.d(TAG, "scheduleUploadContent");
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int state = availability.isGooglePlayServicesAvailable(mContext);
        Log.d(TAG, "PlayServices state " + state);

        if (state == ConnectionResult.SUCCESS) {
            // A single upload runs within 0 to 10 seconds once a connected network is available;
            // without Play Services the method returns having scheduled nothing.
            OneoffTask task = new OneoffTask.Builder()
                    .setService(GCMUploadService.class)
                    .setTag("GCM_UPLOAD_DATA_TAG")
                    .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
                    .setExecutionWindow(0, 10)
                    .build();
            GcmNetworkManager.getInstance(mContext).schedule(task);
        }
    }
}
