/*
 * Writes screen events into a local SQLite table through one shared ActivitySQLiteHelper. init
 * must run first to create the helper; log then inserts one row per call.
 */
package com.solroren.swe.swegamification.logging.activity;

import android.content.Context;

public class ActivityLogger {
    public static final short LOG_LEVEL_OFF = 0;
    public static final short LOG_LEVEL_CRASH = 1;
    public static final short LOG_LEVEL_WARNING = 2;
    public static final short LOG_LEVEL_ACTIVITIES = 3;

    private static ActivityLogger sInstance;
    private ActivitySQLiteHelper mSQLiteHelper;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot create
     * two.
     */
    private static synchronized ActivityLogger getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityLogger();
        }
        return sInstance;
    }

    /**
     * Each call replaces the helper with a new one.
     */
    public static void init(Context context) {
        getInstance().mSQLiteHelper = new ActivitySQLiteHelper(context);
    }

    public static void log(String screenIdentifier, Action action) {
        try {
            // If init was never called, the null helper throws inside this try, so the event is
            // only printed and not stored. Values are bound as parameters; Date is epoch
            // milliseconds and LastSyncDate stays null.
            getInstance().mSQLiteHelper.getWritableDatabase().execSQL("INSERT INTO " + ActivitySQLiteHelper.TABLE_ACTIVITY_LOG + " (" + ActivitySQLiteHelper.COLUMN_SCREEN_ID + ", " +
                    ActivitySQLiteHelper.COLUMN_EVENT_ID + ", " + ActivitySQLiteHelper.COLUMN_DATE + ") " +
                    "VALUES " + "(?,?,?);",
                    new Object[]{String.valueOf(screenIdentifier), String.valueOf(action), System.currentTimeMillis()});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
