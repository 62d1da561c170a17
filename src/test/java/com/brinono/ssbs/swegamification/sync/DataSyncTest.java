/*
 * Runs the whole app against a local SyncServer. firstDownload starts the server, stores its URL
 * and a user id, launches the app and waits until the navigation drawer shows and a WebView is
 * found in the window. The tests use that WebView's JS interfaces SyncProxy, ConnectionProxy and
 * Android to reach the app. They check the files and prefs the first download left, the periodic
 * job, a later diff download, a companion sign-in, a failed upload rerun by its scheduled service,
 * and the alarm path taken without Play services. stopServer stops whichever server instance is
 * current and clears the static report config.
 */
package com.brinono.ssbs.swegamification.sync;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.R;
import com.brinono.ssbs.swegamification.javascript.JSAndroidListener;
import com.brinono.ssbs.swegamification.javascript.JSDBConnection;
import com.brinono.ssbs.swegamification.javascript.JSSyncConnection;
import com.brinono.ssbs.swegamification.javascript.JSSyncDataController;
import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.report.ReportConfig;
import com.brinono.ssbs.swegamification.sync.download.AlarmDownloadService;
import com.brinono.ssbs.swegamification.sync.download.JobDownloadService;
import com.brinono.ssbs.swegamification.sync.upload.GCMUploadService;
import com.brinono.ssbs.swegamification.ui.pager.NavigationDrawerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubs.syncserver.SyncServer;

import static com.brinono.ssbs.swegamification.AppStart.installCompanion;
import static com.brinono.ssbs.swegamification.AppStart.launch;
import static com.brinono.ssbs.swegamification.ui.login.LoginTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app, signed in as login or the companion leaves it, downloads, uploads and
 * schedules against the sync server stand-in; the report's pages reach the app through the
 * WebView's JS interfaces.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {
    /**
     * Stored in prefs before launch, and then used to query the downloaded Player table and the
     * server's imported data.
     */
    private static final String USER_ID = "{3F2504E0-4F89-11D3-9A0C-0305E82C3301}";

    /**
     * The upload test replaces this with a new server on the same port, so stopServer stops the
     * latest instance.
     */
    private SyncServer server;
    private GMApplication context;
    private Prefs prefs;
    /**
     * Assigned inside firstDownload's wait condition; the tests take the JS interfaces from it
     * through shadowOf.
     */
    private WebView webView;

    @Before
    public void firstDownload() throws Exception {
        server = new SyncServer();
        server.start();
        prefs = GMApplication.getInstance().getAppComponent().getPrefs();
        context = GMApplication.getInstance();
        // The URL joins https, the server's host:port address and its fixed PATH.
        prefs.setServerUrl("https://" + server.getAddress() + SyncServer.PATH);
        prefs.setUserId(USER_ID);
        final FragmentActivity activity = (FragmentActivity) launch();
        // Setup ends only when the drawer fragment is in main_container and a WebView is in the
        // view tree; the assignment inside the condition keeps the found view.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof NavigationDrawerFragment
                        && (webView = find(activity.getWindow().getDecorView())) != null;
            }
        });
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // ReportConfig keeps the parsed report in a static, so it is dropped before the next
        // test's app starts.
        ReportConfig.cleanData();
    }

    @Test
    public void firstDownloadInstallsReportAndDatabase() throws Exception {
        // The report files, the report id and version and the SQLite header show what the first
        // download unpacked; the temp gamedata.db must be gone afterwards.
        assertTrue(new File(context.getFilesDir(), "gamification/html/index.js").exists());
        assertTrue(new File(context.getFilesDir(), "gamification/html/bubble/index.html").exists());
        assertEquals("{9B2F6A40-1C3D-4E5F-8A7B-6C5D4E3F2A10}", prefs.getReportId());
        assertEquals("1.0.0.0", prefs.getReportVersion());
        assertTrue(new String(Files.readAllBytes(new File(GMApplication.getInstance().getDatabasePath(), "data.db").toPath()),
                StandardCharsets.UTF_8).startsWith("SQLite format 3"));
        assertTrue(database().getDataAsJson("SELECT Name FROM Player WHERE UserId = '" + USER_ID + "'").contains("Anna"));
        assertFalse(new File(context.getFilesDir(), "temp/gamedata.db").exists());
    }

    @Test
    public void downloadSchedulesTheJobAtTheReportsPeriod() {
        // The pending job under id 123 must be a periodic JobDownloadService with an interval of
        // 1800 * 1000 = 1,800,000 ms.
        JobInfo job = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(123);

        assertEquals(JobDownloadService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        assertEquals(1800 * 1000L, job.getIntervalMillis());
    }

    @Test
    public void laterDownloadPatchesTheDatabase() throws Exception {
        // The nickname is uploaded first, then the log is cleared, so logged() below sees only
        // messages from the following syncData.
        JSSyncDataController upload = ((JSSyncConnection) shadowOf(webView).getJavascriptInterface("SyncProxy")).getSyncController();
        upload.addStringWithKey("Trinity", "@PlayerNickName");
        assertTrue(upload.sendSyncData());
        ShadowLog.clear();

        ((JSSyncConnection) shadowOf(webView).getJavascriptInterface("SyncProxy")).getSyncController().syncData();

        // The HTTPSync line shows that the download took the diff path, and the UploadedField row
        // shows the patched database holds the uploaded value.
        assertTrue(logged("HTTPSync", "apply diff data to files and add new hashes"));
        assertTrue(database().getDataAsJson("SELECT Value FROM UploadedField WHERE Name = '@PlayerNickName'").contains("Trinity"));
    }

    @Test
    public void companionSignInSwitchesTheUserAndDownloadsTheirData() throws Exception {
        final String boris = "{7C9E6679-7425-40DE-944B-E07FC1F90AE7}";
        // The companion hands the app a second user id together with the same server URL.
        installCompanion().logIn(boris, prefs.getServerUrl());

        // Waits until prefs hold the new id and sync is back to IDLE, so that user's download has
        // finished before the file is opened.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs.getUserId().equals(boris) && GMApplication.getInstance().getAppComponent().getDataSync().getSyncStatus() == SyncStatus.IDLE;
            }
        });
        // The database file is opened read-only and directly, apart from the WebView's
        // ConnectionProxy.
        SQLiteDatabase data = SQLiteDatabase.openDatabase(new File(GMApplication.getInstance().getDatabasePath(), "data.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            assertEquals(boris, DatabaseUtils.stringForQuery(data, "SELECT UserId FROM SyncUser", null));
        } finally {
            data.close();
        }
    }

    @Test
    public void uploadFailedWhileTheServerIsDownRunsAsTheScheduledTaskLater() throws Exception {
        int port = Integer.parseInt(server.getAddress().substring(server.getAddress().indexOf(':') + 1));
        // With the server stopped and the started services cleared, the next started service is
        // the one the profile edit caused.
        server.stop();
        shadowOf(context).clearStartedServices();
        ((JSAndroidListener) shadowOf(webView).getJavascriptInterface("Android")).editProfile("{\"profile\":{\"PLAYERNICKNAME\":\"Neo\"}}", false);
        // A one-element array lets the anonymous Callable hand the started intent back to the
        // test.
        final Intent[] task = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (task[0] = shadowOf(context).getNextStartedService()) != null;
            }
        });
        assertEquals(GCMUploadService.class.getName(), task[0].getComponent().getClassName());
        // The changed-profile flag stays set because the upload never reached the server.
        assertTrue(prefs.getProfileDataChanged());

        // A new server on the same port is reached through the stored URL unchanged.
        server = new SyncServer(new File("stubs/syncserver"), "127.0.0.1", port);
        server.start();
        // The recorded intent is replayed into the service; the wait ends once the server has
        // imported the nickname for USER_ID.
        Robolectric.buildService(GCMUploadService.class, task[0]).create().startCommand(0, 1);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Neo".equals(server.getImported(USER_ID).get("@PlayerNickName"));
            }
        });
    }

    @Test
    public void withoutPlayServicesTheAlarmDownloadsThroughTheWakefulReceiver() throws Exception {
        // The property is set only around this second launch() and is cleared in finally even if
        // the launch throws.
        System.setProperty("stubs.gms.available", "false");
        try {
            launch();
        } finally {
            System.clearProperty("stubs.gms.available");
        }
        shadowOf(context).clearStartedServices();
        ShadowLog.clear();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Sends the next scheduled alarm's PendingIntent and idles the main looper, so its
        // receiver runs and must start AlarmDownloadService while holding a wake lock.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(AlarmDownloadService.class.getName(), started.getComponent().getClassName());
        final PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        Robolectric.buildService(AlarmDownloadService.class, started).create().startCommand(0, 1);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passes only when the download-complete line is logged and the wake lock has been
                // released.
                return logged("DataSyncImpl", "doDownloadContent: download complete") && !wakeLock.isHeld();
            }
        });
    }

    private JSDBConnection database() {
        return (JSDBConnection) shadowOf(webView).getJavascriptInterface("ConnectionProxy");
    }

    /**
     * Prefix match: returns true if any entry under the tag starts with message, so trailing
     * detail in the log is ignored.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search that returns the first WebView met in child order, or null if the tree
     * has none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
