/*
 * Names the app's stored settings and maps each one to a typed BasePreferences call under a fixed
 * key. The settings are user, server, report identity and version, last sync time, last app
 * version, sync period and two flags. Every value lives in the default preferences file, so the
 * inherited remove and wipePreferences also clear them. String getters return null, numeric
 * getters 0 and flag getters false when nothing has been stored.
 */
package com.brinono.ssbs.swegamification.preferences;

import android.content.Context;

public class Prefs extends BasePreferences {
    /**
     * Lookups go by the exact key string, so changing any of these constants leaves previously
     * saved values unreadable.
     */
    private static final String KEY_USER_ID = "MobileModuleUserID";
    private static final String KEY_SERVER_URL = "ServerUrl";
    private static final String KEY_REPORT_ID = "ReportID";
    private static final String KEY_REPORT_VERSION = "ReportVersion";
    private static final String KEY_LAST_SYNC_DATE = "LastSyncDate";
    private static final String KEY_LAST_APP_VERSION = "LastAppVersion";
    private static final String KEY_SYNC_PERIOD = "SyncPeriod";
    private static final String KEY_BUBBLE_PERMISSION = "bubble_permission";
    private static final String KEY_PROFILE_DATA_CHANGED = "profile_data_changed";

    public Prefs(Context context) {
        super(context);
    }

    public void setUserId(String id) {
        setStringPreference(KEY_USER_ID, id);
    }

    public String getUserId() {
        // Null until setUserId has stored a value, so callers must handle the unset case.
        return getStringPreference(KEY_USER_ID, null);
    }

    public void setServerUrl(String serverUrl) {
        setStringPreference(KEY_SERVER_URL, serverUrl);
    }

    public String getServerUrl() {
        return getStringPreference(KEY_SERVER_URL, null);
    }

    public void setReportId(String id) {
        setStringPreference(KEY_REPORT_ID, id);
    }

    public String getReportId() {
        return getStringPreference(KEY_REPORT_ID, null);
    }

    public void setReportVersion(String version) {
        setStringPreference(KEY_REPORT_VERSION, version);
    }

    public String getReportVersion() {
        return getStringPreference(KEY_REPORT_VERSION, null);
    }

    public void setLastSyncDate(long date) {
        setLongPreference(KEY_LAST_SYNC_DATE, date);
    }

    public long getLastSyncDate() {
        // Returns 0 when no sync time has been stored yet.
        return getLongPreference(KEY_LAST_SYNC_DATE, 0);
    }

    public void setLastAppVersion(int version) {
        setIntegerPreference(KEY_LAST_APP_VERSION, version);
    }

    public int getLastAppVersion() {
        return getIntegerPreference(KEY_LAST_APP_VERSION, 0);
    }

    public void setSyncPeriod(int syncPeriod) {
        setIntegerPreference(KEY_SYNC_PERIOD, syncPeriod);
    }

    /**
     * Stored as an int and widened to long on return. With nothing stored, the caller's
     * defaultPeriod comes back, so getSyncPeriod(900) yields 900L.
     */
    public long getSyncPeriod(int defaultPeriod) {
        return getIntegerPreference(KEY_SYNC_PERIOD, defaultPeriod);
    }

    public void setIgnoreBubblePermissionCheck(boolean ignore) {
        setBooleanPreference(KEY_BUBBLE_PERMISSION, ignore);
    }

    public boolean getIgnoreBubblePermissionCheck() {
        return getBooleanPreference(KEY_BUBBLE_PERMISSION, false);
    }

    public void setProfileDataChanged(boolean changed) {
        setBooleanPreference(KEY_PROFILE_DATA_CHANGED, changed);
    }

    public boolean getProfileDataChanged() {
        return getBooleanPreference(KEY_PROFILE_DATA_CHANGED, false);
    }
}
