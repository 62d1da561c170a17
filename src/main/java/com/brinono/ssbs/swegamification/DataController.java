package com.brinono.ssbs.swegamification;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.db.DbContentProvider;
import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * The app's view of its content: whether a report is on the device, the sync info taken from the
 * SalesWorks app, and the reload marks for the report WebView.
 * <p>
 * SalesWorks answers under content://com.solroren.sw.gamificationdata/&lt;name&gt; with one row
 * whose first column holds the value: MobileModuleUserID, ServerUrl and isSalesWorksForeground
 * ("true"/"false").
 */
public class DataController {

    private static final String TAG = "DataController";

    private static final String PATH_USER_ID = "MobileModuleUserID";
    private static final String PATH_SERVER_URL = "ServerUrl";
    private static final String PATH_SALES_WORKS_FOREGROUND = "isSalesWorksForeground";

    private final Context context;
    private final Prefs prefs;
    private final DbContentProvider dbContentProvider;
    private final WebViewContentState webViewContentState;

    public DataController(Context context, Prefs prefs, DbContentProvider dbContentProvider,
                          WebViewContentState webViewContentState) {
        this.context = context;
        this.prefs = prefs;
        this.dbContentProvider = dbContentProvider;
        this.webViewContentState = webViewContentState;
    }

    /**
     * Stores the user id and server address SalesWorks offers, when it offers both.
     *
     * @return true when a user id and a server address are stored, so a sync can run
     */
    public boolean updateSyncInfo() {
        String userId = getSalesWorksValue(PATH_USER_ID);
        String serverUrl = getSalesWorksValue(PATH_SERVER_URL);
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(serverUrl)) {
            prefs.setUserId(userId);
            prefs.setServerUrl(serverUrl);
        }
        return !TextUtils.isEmpty(prefs.getUserId()) && !TextUtils.isEmpty(prefs.getServerUrl());
    }

    public String getStoredUserId() {
        return prefs.getUserId();
    }

    /**
     * @return null when SalesWorks does not tell its state
     */
    @Nullable
    public Boolean isSalesWorksForeground() {
        String value = getSalesWorksValue(PATH_SALES_WORKS_FOREGROUND);
        return value == null ? null : Boolean.valueOf(value);
    }

    /**
     * A report is present when both its entry files are: index.html for the pages, index.js for
     * the navigation.
     */
    public boolean hasReportContent() {
        File htmlDir = new File(context.getFilesDir() + "/gamification/html");
        return new File(htmlDir, "index.html").exists() && new File(htmlDir, "index.js").exists();
    }

    /**
     * Puts the saved player photo back into the report's photo folder after the report was
     * replaced.
     */
    public void updateProfilePhotos() {
        File photoFile = new File(context.getFilesDir() + "/gamification/photo.png");
        if (photoFile.exists()) {
            String playerPhotoDirPath = context.getFilesDir() + "/gamification/html/playerphotos";
            try {
                FileUtils.createDir(new File(playerPhotoDirPath));
                FileUtils.copyFile(photoFile.getPath(), playerPhotoDirPath + "/photo.png");
            } catch (IOException e) {
                Log.e(TAG, "Failed to update profile photos", e);
            }
        }
    }

    public void setContentReloadRequired() {
        webViewContentState.setContentReloadRequired(true);
    }

    public void setContentDataReloadRequired() {
        webViewContentState.setContentDataReloadRequired(true);
    }

    @Nullable
    private String getSalesWorksValue(String path) {
        Cursor cursor = null;
        try {
            cursor = dbContentProvider.getGamificationProviderCursor(path);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to read " + path + " from SalesWorks", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
