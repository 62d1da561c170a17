/*
 * Wraps one ISQLDatabase handle for a caller-supplied path. openDbConnection obtains the handle
 * through DbProvider, and the query, execute, attach and detach helpers all run against it, so
 * openDbConnection must succeed before any of them is called. closeDb closes the handle and sets a
 * class-wide locked flag, which the next successful open clears; isLocked reads that flag without
 * needing an instance. createDb uses no instance state: it opens its own handle, runs the creation
 * statements in one transaction, sets the version and closes the handle.
 */
package com.brinono.ssbs.swegamification.db;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.IOException;

import ra.db.ra.RaSQLiteDbProvider;
import ra.dbengine.ISQLDatabase;
import ra.dbengine.exceptions.DbIncorrectVersionException;
import ra.dbengine.exceptions.DbOpenErrorException;

/**
 * SQLite client to manage connections and call statements
 */
public class DbClient {

    private final Context mContext;
    /**
     * Static, so every DbClient shares it: true after any instance closed an open handle, false
     * after any instance opened one.
     */
    private static boolean mIsLocked;
    private ISQLDatabase mDb;
    private String mDbPath;

    public DbClient(final Context context) {
        mContext = context;
    }

    public ISQLDatabase getDb() {
        return mDb;
    }

    public static boolean isLocked() {
        return mIsLocked;
    }

    /**
     * An already open handle is kept and dbPath is then ignored; only a null or closed handle
     * causes a new open. Open failures from the library are rethrown wrapped in DbException, and
     * mIsLocked is left unchanged.
     */
    public synchronized void openDbConnection(String dbPath) throws DbException {
        if (mDb == null || !mDb.isOpen()) {
            mDbPath = dbPath;
            try {
                mDb = DbProvider.getDbProvider(mContext, mDbPath);
            } catch (DbIncorrectVersionException | DbOpenErrorException e) {
                throw new DbException(e);
            }
            mIsLocked = false;
        }
    }

    /**
     * Does nothing when there is no handle or it is already closed. The closed handle stays in
     * mDb, so a later openDbConnection sees it closed and opens a new one.
     */
    public synchronized void closeDb() {
        if (mDb != null && mDb.isOpen()) {
            mIsLocked = true;
            mDb.close();
        }
    }

    /**
     * Both overloads and both execute methods use mDb directly, so they need a prior successful
     * openDbConnection; before that mDb is null.
     */
    public Cursor getCursor(String query) {
        return mDb.rawQuery(query, null);
    }

    public Cursor getCursor(String query,  String[] selectionArgs) {
        return mDb.rawQuery(query, selectionArgs);
    }

    public void execute(String query) {
        mDb.execSQL(query);
    }

    public void execute(String query, Object[] params) {
        mDb.execSQL(query, params);
    }

    /**
     * Statements run in array order inside one transaction. A null array still commits an empty
     * transaction and sets the version. Open errors are rethrown wrapped in IOException.
     */
    public static void createDb(Context context, String dbPath, String[] tablesCreationSQL, int version) throws IOException {
        ISQLDatabase db = null;
        try {
            RaSQLiteDbProvider provider = new RaSQLiteDbProvider();
            provider.setConfig(new RaDbConfig(context, dbPath));
            db = provider.get();
            db.beginTransaction();
            if (tablesCreationSQL != null) {
                for (int i = 0; i < tablesCreationSQL.length; i++) {
                    db.execSQL(tablesCreationSQL[i]);
                }
            }
            // Only marks success; the actual commit happens in endTransaction in the finally
            // block, which runs only while the handle is still open.
            db.setTransactionSuccessful();
            db.setVersion(version);
        } catch (DbIncorrectVersionException | DbOpenErrorException e) {
            throw new IOException(e);
        } finally {
            try {
                // Reached on success and on failure; the handle is always closed here when it was
                // opened, and any error from ending or closing is printed.
                if (db != null && db.isOpen()) {
                    db.endTransaction();
                    db.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The absolute path and the alias are placed inside single quotes in the statement. The
     * attached schema is then addressable by the alias on this connection until detachDb is called
     * with the same name.
     */
    public void attachDb(File db, String name) {
        execute("ATTACH DATABASE '" + db.getAbsolutePath() + "' as '" + name + "'");
    }

    public void detachDb(String name) {
        execute("DETACH DATABASE '" + name + "'");
    }
}
