package com.brinono.ssbs.swegamification.sync;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solroren.swe.swegamification.gametransportmodule.Version;
import com.solroren.swe.swegamification.gametransportmodule.data.DataExportType;
import com.solroren.swe.swegamification.gametransportmodule.data.DataHolder;
import com.solroren.swe.swegamification.gametransportmodule.transport.GameSync;
import com.solroren.swe.swegamification.gametransportmodule.transport.SyncParams;
import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.DataController;
import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.broadcast.GMBroadcast;
import com.brinono.ssbs.swegamification.db.DbException;
import com.brinono.ssbs.swegamification.preferences.GlobalSettings;
import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.report.ReportController;
import com.brinono.ssbs.swegamification.utils.AppExecutors;
import com.brinono.ssbs.swegamification.utils.FileUtils;
import com.brinono.ssbs.swegamification.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Content synchronization.
 * <p>
 * The task includes
 * maintaining and scheduling periodic synchronization,
 * downloading a new report from the Server,
 * uploading game data to the Server, e.t.c.
 * Download or upload actions can be performed either synchronously
 * or asynchronously.
 */
public class DataSyncImpl implements DataSync {

    private static final String TAG = "DataSyncImpl";

    private final Context context;
    private final AppExecutors appExecutors;
    private final Prefs prefs;
    private final GMBroadcast gmBroadcast;
    private final DataController dataController;
    private final ReportController reportController;
    private final Version apkVersion;
    private final DataSyncScheduler dataSyncScheduler;


    //this variable is used in 2 threads, so must be volatile
    private volatile SyncStatus syncStatus = SyncStatus.IDLE;
    private volatile boolean reSyncRequired;

    @Inject
    public DataSyncImpl(Context context, AppExecutors appExecutors, Prefs prefs, GMBroadcast gmBroadcast,
                        DataController dataController, ReportController reportController, DataSyncScheduler dataSyncScheduler) {
        this.context = context;
        this.appExecutors = appExecutors;
        this.prefs = prefs;
        this.gmBroadcast = gmBroadcast;
        this.dataController = dataController;
        this.reportController = reportController;
        apkVersion = new Version("4.7.1.01");
        this.dataSyncScheduler = dataSyncScheduler;
    }

    @Override
    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    @Override
    public void scheduleDownloadContent() {
        dataSyncScheduler.scheduleDownloadContent();
    }

    @Override
    public void scheduleUploadContent() {
        dataSyncScheduler.scheduleUploadContent();
    }

    @Override
    public void reDownloadAsync() {
        Log.d(TAG, "reDownloadAsync");
        // A request that arrives while a download is running is remembered rather than dropped,
        // and doDownloadContent starts it again once the current pass is done.
        synchronized (this) {
            if (syncStatus != SyncStatus.IDLE) {
                Log.d(TAG, "reDownloadAsync already in sync");
                reSyncRequired = true;
                return;
            }
            // The status is set before the task is queued, so a second call made before the worker
            // starts is already turned away.
            syncStatus = SyncStatus.ALREADY_IN_PROGRESS;
        }
        gmBroadcast.sendSyncStatusChangeBroadcast();
        appExecutors.networkIO().execute(() -> doDownloadContent(null));
    }

    @Override
    public void doDownloadAsync() {
        doDownloadAsync(null);
    }

    @Override
    public void doDownloadAsync(List<Pair<String, Object>> params) {
        Log.d(TAG, "doDownloadAsync");
        // Unlike reDownloadAsync, a request made during a sync is dropped and never repeated.
        synchronized (this) {
            if (syncStatus != SyncStatus.IDLE) {
                Log.d(TAG, "doDownloadAsync already in sync");
                return;
            }
            syncStatus = SyncStatus.ALREADY_IN_PROGRESS;
        }
        gmBroadcast.sendSyncStatusChangeBroadcast();
        appExecutors.networkIO().execute(() -> doDownloadContent(params));
    }

    @Override
    public void doDownload(List<Pair<String, Object>> params) {
        // Without a user id there is nothing to download for, so the call returns before the
        // status changes and nothing is broadcast.
        if(TextUtils.isEmpty(prefs.getUserId())) return;
        Log.d(TAG, "doDownload");
        synchronized (this) {
            if (syncStatus != SyncStatus.IDLE) {
                Log.d(TAG, "doDownload already in sync");
                return;
            }
            syncStatus = SyncStatus.ALREADY_IN_PROGRESS;
        }
        gmBroadcast.sendSyncStatusChangeBroadcast();
        // This runs on the calling thread and blocks until the download and any report extraction
        // have finished.
        doDownloadContent(params);
    }

    @Override
    public void doUploadAsync(List<Pair<String, Object>> params) {
        Log.d(TAG, "doUploadAsync() called with: params = [" + params + "]");
        // The params given here are uploaded together with any changed profile fields.
        appExecutors.networkIO().execute(() -> doUpload(params));
    }

    @Override
    public boolean doUpload(List<Pair<String, Object>> params) {
        // The status check is skipped here, so an upload can run alongside a download.
        Log.d(TAG, "doUpload params count " + (params != null ? params.size() : "0"));
        String userId = prefs.getUserId();
        String reportId = prefs.getReportId();
        String reportVersion = prefs.getReportVersion();
        String serverUrl = prefs.getServerUrl();
        SyncConfig config = new SyncConfig(serverUrl, userId, reportId, reportVersion);
        return doUploadInternal(config, params);
    }

    /**
     * Downloads changed content from the server.
     * Download new version of report content and data from the server.
     * If reDownload is required does re-download
     */
    private void doDownloadContent(List<Pair<String, Object>> params) {
        Log.d(TAG, "doDownloadContent: started");
        // With no report content on the device, the status goes to REPORT_DOWNLOAD at once, since
        // the whole report must be fetched.
        if (!dataController.hasReportContent()) {
            //There is no report content yet, so the whole report is being downloaded
            syncStatus = SyncStatus.REPORT_DOWNLOAD;
            gmBroadcast.sendSyncStatusChangeBroadcast();
        }
        reportController.onBeforeDataRefresh();
        try {
            //Create config each time because reportId may change during download request handling
            String serverUrl = prefs.getServerUrl();
            String reportId = prefs.getReportId();
            String reportVersion = prefs.getReportVersion();
            String userId = prefs.getUserId();
            // Dropping the id and version makes the server send the full report rather than only
            // the changes since the stored version.
            if (!dataController.hasReportContent()) {
                //Clear current report info, to download complete report, not depend on version
                reportId = null;
                reportVersion = null;
            }
            SyncConfig config = new SyncConfig(serverUrl, userId, reportId, reportVersion);
            DataHolder data = doDownloadInternal(config, params);
            handleDownloadResult(serverUrl, userId, data);
            // The last sync date is only written when the download and handling did not throw.
            updateLastSyncDate();
        } catch (Exception e) {
            Log.e(TAG, "Failed to download content. ", e);
        }
        Log.d(TAG, "doDownloadContent: download complete");
        // The status must be IDLE before reDownloadAsync runs, or it would only set the flag again
        // and no new pass would start.
        syncStatus = SyncStatus.IDLE;
        if (reSyncRequired) {
            Log.d(TAG, "doDownloadContent: re-sync");
            reSyncRequired = false;
            reDownloadAsync();
        }

        // This runs on every path, even after a failure, so onBeforeDataRefresh is always paired
        // with it.
        reportController.onAfterDataRefresh();
        gmBroadcast.sendSyncStatusChangeBroadcast();
        gmBroadcast.sendSyncFinishedrBroadcast();
    }

    private File getContentTempFolder() {
        // Files fetched for a download are written here and deleted after their contents are
        // extracted.
        File cacheDir = new File(context.getFilesDir() + "/temp");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        return cacheDir;
    }

    /**
     * Download changed data from the server.
     *
     * @param config content config
     * @throws Exception synchronization fault
     */
    private DataHolder doDownloadInternal(SyncConfig config, List<Pair<String, Object>> params) throws Exception {
        Log.d(TAG, "doDownloadInternal " + config + " params count " + (params != null ? params.size() : "0"));
        // A new provider and client are built on every call, and the client is always closed
        // afterwards, even when getData throws.
        SyncProviderImpl syncProvider = new SyncProviderImpl(config.getUserId());
        SyncParams syncParams = new SyncParams(config.getServerUrl(), syncProvider, Version.CURRENT_VERSION, apkVersion);

        DataHolder data;
        GameSync gameSync = null;
        try {
            gameSync = GameSync.getInstance(syncParams, config.getReportId(), config.getReportVersion());
            gameSync.connect();

            //getData method accepts output folder to store downloaded files
            File temp = getContentTempFolder();
            DataHolder inputData = new DataHolder(temp);
            // A null or empty list sends no extra parameters with the request.
            if (params != null && !params.isEmpty()) {
                Log.d(TAG, TextUtils.join(",", params));
                SyncUtils.bindDataParams(inputData, params);
            }

            data = gameSync.getData(DataExportType.SQLite, inputData);
            Log.d(TAG, "doDownloadInternal retrieved data");
        } finally {
            if (gameSync != null) {
                try {
                    gameSync.close();
                } catch (IOException e) {
                    Log.e(TAG, "Failed to close sync client", e);
                }
            }
        }

        Log.d(TAG, "doDownloadInternal complete");
        return data;
    }

    /**
     * After synchronization completed, copies new report and data to the appropriate directories.
     * Also removes all unnecessary files.
     *
     * @param outputData info containing downloaded report and database
     * @throws Exception synchronization fault
     */
    private void handleDownloadResult(String serverUrl, String userId, DataHolder outputData) throws Exception {
        File contentFilesDir = new File(context.getFilesDir() + "/gamification");
        // A new report takes priority; its database is fetched in a second request, so any
        // database sent along in this response is not used.
        if (SyncUtils.hasNewReport(outputData)) {
            Log.d(TAG, "Received new report content");
            syncStatus = SyncStatus.REPORT_DOWNLOAD;
            gmBroadcast.sendSyncStatusChangeBroadcast();
            handleReportReceived(serverUrl, userId, contentFilesDir, outputData);
        } else if (SyncUtils.hasNewDatabase(outputData)) {
            Log.d(TAG, "Received SQL Database");
            extractDatabase(SyncUtils.getDatabaseFile(outputData));
        }
    }

    /**
     * If a new report received from the server,
     * this method downloads database for the report and replaces report files and db.
     *
     * @param serverUrl         server url
     * @param userId            user id
     * @param contentFilesDir   content files directory
     * @param report            downloaded report
     * @throws Exception        synchronization or files extractions fault
     */
    private void handleReportReceived(String serverUrl, String userId, File contentFilesDir,
                                      DataHolder report) throws Exception {
        String reportId = (String) SyncUtils.getReportId(report);
        String reportVersion = (String) SyncUtils.getReportVersion(report);
        File temp = (File) SyncUtils.getReportContent(report);
        Log.d(TAG, "Received reportId " + reportId + " reportVersion " + reportVersion + " reportContent " + temp);

        //download database for downloaded report
        SyncConfig config = new SyncConfig(serverUrl, userId, reportId, reportVersion);
        Log.d(TAG, "Download report database " + config);
        // A second request is made with the new id and version to fetch the database that goes
        // with the report.
        DataHolder output = doDownloadInternal(config, null);
        if (SyncUtils.hasNewDatabase(output)) {
            File tempDb = SyncUtils.getDatabaseFile(output);

            // From here on the old report is shut down; initJS in the finally block brings a
            // report back even when extraction fails.
            reportController.onBeforeDestroy();
            try {
                //extract files, properly close current report and init JS
                extractReport(temp, contentFilesDir);
                extractDatabase(tempDb);
                // The id and version are saved only after both extractions succeed, so a failed
                // extraction means the next sync asks for the report again.
                prefs.setReportId(reportId);
                prefs.setReportVersion(reportVersion);

                onReportExtractComplete();
            } catch (Exception e) {
                Log.e(TAG, "Failed to extract data", e);
            } finally {
                reportController.initJS();
            }
        }
        //remove downloaded report archive
        FileUtils.deleteFile(temp);
        Log.d(TAG, "handleReportReceived: report extract complete");
    }

    /**
     * Extracts downloaded report into the html directory
     * of the content directory.
     *
     * @param reportContentFile zip file with report content
     * @param contentDir        where report files should be extracted
     * @throws IOException file extraction problem
     */
    private void extractReport(File reportContentFile, File contentDir) throws IOException {
        Log.d(TAG, "extractReport() called with: reportContentFile = [" + reportContentFile + "], contentDir = [" + contentDir + "]");
        //extract files
        File htmlDir = new File(contentDir + "/html");
        FileUtils.extract(reportContentFile, htmlDir);
    }

    private void onReportExtractComplete() {
        Log.d(TAG, "onReportExtractComplete: ");
        //report extracted successfully, update it's synchronization period
        updateSyncPeriod();
        dataController.updateProfilePhotos();
        //Content is fully updated, mark it for reload
        dataController.setContentReloadRequired();
        gmBroadcast.sendRefreshBubbleBroadcast();
    }

    /**
     * Replaces data database with the file provided by the server.
     *
     * @param dbFile downloaded database file
     * @throws IOException file copying problem
     */
    private void extractDatabase(File dbFile) throws IOException, DbException {
        Log.d(TAG, "extractDatabase: ");
        //close existing connection before the database file is replaced

        GMApplication.getInstance().getDbClient().closeDb();

        //Copy db file over existing file

        // Path for the copy of the downloaded db
        String tempPath = StringUtils.addTrailingSlash(
                GMApplication.getInstance().getDatabasePath().toString()) + dbFile.getName();

        // The database path
        String outFileName = StringUtils.addTrailingSlash(
                GMApplication.getInstance().getDatabasePath().toString()) + "data.db";

        File f = new File(outFileName);

        try {
            FileUtils.copyFile(dbFile.toString(), tempPath);
            File tempFile = new File (tempPath);
            // The file is copied next to data.db first, and data.db is replaced only when the copy
            // is not empty, so an empty or failed download keeps the old database.
            if(tempFile.exists() && tempFile.length() !=0) {
                FileUtils.deleteFile(f);
                tempFile.renameTo(f);
            }
        } catch(Exception e) {
            Log.e(TAG, "extractDatabase error: " + e.getMessage());
            throw new IOException(e);
        } finally {
            //delete db file from temp folder
            FileUtils.deleteFile(dbFile);
            //reopen connection to the database
            GMApplication.getInstance().getDbClient().openDbConnection(outFileName);
        }

        dataController.setContentDataReloadRequired();
    }

    /**
     * Changes content synchronization period according to the content setting,
     * provided by the server.
     * If there are no non-default sync period provided
     * let's synchronize content every default period.
     */
    private void updateSyncPeriod() {
        Log.d(TAG, "updateSyncPeriod");
        // The period is in seconds, with GlobalSettings.SYNC_PERIOD_DEFAULT (15 minutes) as the
        // default on both sides. A report value of 0 or the same value leaves the schedule alone.
        long currentSyncPeriod = prefs.getSyncPeriod(GlobalSettings.SYNC_PERIOD_DEFAULT);
        Log.d(TAG, "Current sync period " + currentSyncPeriod);
        int reportSyncPeriod = reportController.getSyncPeriod(GlobalSettings.SYNC_PERIOD_DEFAULT);
        if (reportSyncPeriod != 0 && reportSyncPeriod != currentSyncPeriod) {
            prefs.setSyncPeriod(reportSyncPeriod);
            // Saving a new period only takes effect once the download is rescheduled here.
            dataSyncScheduler.scheduleDownloadContent();
            Log.d(TAG, "Synchronization period set to " + reportSyncPeriod + " sec");
        }
    }

    private void updateLastSyncDate() {
        prefs.setLastSyncDate(System.currentTimeMillis());
    }

    /**
     * Upload all changed data to the server.
     *
     * @param config content config
     * @param params params with name, value or link to the file
     */
    private boolean doUploadInternal(SyncConfig config, List<Pair<String, Object>> params) {
        Log.d(TAG, "doUploadInternal " + config + " params count " + (params != null ? params.size() : "0"));
        final SyncProviderImpl syncProvider = new SyncProviderImpl(config.getUserId());
        final SyncParams syncParams = new SyncParams(config.getServerUrl(), syncProvider, Version.CURRENT_VERSION, apkVersion);
        GameSync gameSync = null;
        boolean isUploaded = false;
        boolean statusSet = false;
        try {
            gameSync = GameSync.getInstance(syncParams, config.getReportId(), config.getReportVersion());
            gameSync.connect();

            final DataHolder inputData = new DataHolder(new File(context.getFilesDir() + "/gamification"));
            // A fresh list is made, so that profile fields can be added to it without changing
            // the given one.
            final List<Pair<String, Object>> givenParams = params;
            params = new ArrayList<>();
            if (givenParams != null) {
                params.addAll(givenParams);
            }
            if (prefs.getProfileDataChanged()) {
                addProfileInfo(params);
            }

            if (!params.isEmpty()) {
                Log.d(TAG, TextUtils.join(",", params));
            }
            SyncUtils.bindDataParams(inputData, params);
            final DataHolder outputData = gameSync.sendData(inputData);
            // The server moved to a new report during the upload: the report is installed first,
            // then the same params are sent again under the new id and version read from prefs.
            if (SyncUtils.hasNewReport(outputData)) {
                Log.d(TAG, "doUploadInternal Received new report while uploading");
                synchronized (this) {
                    statusSet = syncStatus == SyncStatus.IDLE;
                    syncStatus = SyncStatus.REPORT_DOWNLOAD;
                }
                gmBroadcast.sendSyncStatusChangeBroadcast();
                //if new report was received
                //download new report
                handleDownloadResult(config.getServerUrl(), config.getUserId(), outputData);
                //upload current progress with a new report
                String reportId = prefs.getReportId();
                String reportVersion = prefs.getReportVersion();
                SyncConfig newConfig = new SyncConfig(config.getServerUrl(), config.getUserId(), reportId, reportVersion);
                doUploadInternal(newConfig, givenParams);
                if (statusSet) {
                    statusSet = false;
                    syncStatus = SyncStatus.IDLE;
                }
                gmBroadcast.sendSyncStatusChangeBroadcast();
            }
            if (SyncUtils.hasRowsAffected(outputData)) {
                Log.d(TAG, "Rows affected " + SyncUtils.getRowsAffected(outputData));
            }
            // The profile change flag is cleared only on success, so a failed upload sends the
            // profile again next time.
            prefs.setProfileDataChanged(false);
            isUploaded = true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to upload data. ", e);
            // The upload is offered again, through the scheduler, once a network is connected.
            dataSyncScheduler.scheduleUploadContent();
            // Only a status set during this upload is reset, so a failed
            // upload never leaves the status stuck.
            if (statusSet) {
                syncStatus = SyncStatus.IDLE;
                gmBroadcast.sendSyncStatusChangeBroadcast();
            }
        } finally {
            if (gameSync != null) {
                try {
                    gameSync.close();
                } catch (IOException e) {
                    Log.e(TAG, "Failed to close sync client", e);
                }
            }
        }
        Log.d(TAG, "doUploadInternal() returned: " + isUploaded);
        return isUploaded;
    }

    private void addProfileInfo(List<Pair<String, Object>> params) {
        JsonObject profile = getProfileJsonObject();
        if (profile != null) {
            // A new list made here is never seen by the caller; doUploadInternal always passes a
            // non-null list.
            if (params == null) {
                params = new ArrayList<>();
            }
            if (profile.has("PLAYERNICKNAME")) {
                String playerNickname = profile.get("PLAYERNICKNAME").isJsonNull() ? null : profile.get("PLAYERNICKNAME").getAsString();
                params.add(new Pair<>("@PlayerNickName", playerNickname == null ? "" : playerNickname));
            }
            if (profile.has("DATESTARTOFWORK")) {
                String dateStartOfWork = profile.get("DATESTARTOFWORK").isJsonNull() ? null : profile.get("DATESTARTOFWORK").getAsString();
                params.add(new Pair<>("@DateStartOfWork", dateStartOfWork == null ? "" : dateStartOfWork));
            }
            if (profile.has("LOCALPLAYERPHOTO")) {
                String localPlayerPhoto = profile.get("LOCALPLAYERPHOTO").isJsonNull() ? null : profile.get("LOCALPLAYERPHOTO").getAsString();
                if (!TextUtils.isEmpty(localPlayerPhoto)) {
                    // The photo goes up as a File, while the other profile fields go up as
                    // strings.
                    File playerPhotoFile = new File(context.getFilesDir() +"/gamification/html/playerphotos" + StringUtils.addLeadingSlash(localPlayerPhoto));
                    params.add(new Pair<>("@PlayerPhoto", playerPhotoFile));
                }
            }
        }
    }

    @Nullable
    private JsonObject getProfileJsonObject() {
        // Returns null if the file cannot be read, holds JSON null, or has no profile object.
        JsonObject profile = null;
        try {
            String userData = FileUtils.readFile(context.getFilesDir() +"/gamification/userData.json");
            if (userData != null) {
                JsonElement userDataElement = new JsonParser().parse(userData);
                if (!userDataElement.isJsonNull()) {
                    JsonObject userDataJObj = userDataElement.getAsJsonObject();
                    if (userDataJObj.has("profile")) {
                        profile = userDataJObj.getAsJsonObject("profile");
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to read user profile file", e);
        }
        return profile;
    }
}
