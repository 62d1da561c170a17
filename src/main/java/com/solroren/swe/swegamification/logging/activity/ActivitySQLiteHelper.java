/*
 * Defines the ActivityLog table schema and opens or creates the ActivityLog.db database through
 * SQLiteOpenHelper. The public column constants are what ActivityLogger uses to build its insert,
 * so renaming one changes both the schema and the insert. SQLiteOpenHelper calls onCreate when the
 * file is first created and onUpgrade when the stored version is below DATABASE_VERSION.
 */
package com.solroren.swe.swegamification.logging.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ActivitySQLiteHelper extends SQLiteOpenHelper {
    // table ActivityLog
    public static final String TABLE_ACTIVITY_LOG = "ActivityLog";
    /**
     * AUTOINCREMENT gives each row a rising id that is not reused after deletes.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_SCREEN_ID = "ScreenId";
    public static final String COLUMN_EVENT_ID = "EventId";
    public static final String COLUMN_DATE = "Date";
    /**
     * Nullable, so rows can be inserted without a sync time.
     */
    public static final String COLUMN_LAST_SYNC_DATE = "LastSyncDate";
    private static final String DATABASE_NAME = "ActivityLog.db";
    /**
     * Raising this makes every existing install run onUpgrade, which wipes the table.
     */
    private static final int DATABASE_VERSION = 1;

    // Database creation sql statement
    private static final String DATABASE_CREATE = "CREATE TABLE "
                                                    + TABLE_ACTIVITY_LOG
                                                    + "( "
                                                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                                                     + COLUMN_SCREEN_ID + " TEXT NOT NULL, "
                                                    + COLUMN_EVENT_ID + " TEXT NOT NULL, "
                                                    + COLUMN_DATE + " INTEGER NOT NULL, "
                                                    + COLUMN_LAST_SYNC_DATE + " INTEGER "
                                                    + ");";

    public ActivitySQLiteHelper(Context context) {
        // A null cursor factory makes SQLite use its default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table with all logged rows, then recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACTIVITY_LOG);
        onCreate(db);
    }
}
