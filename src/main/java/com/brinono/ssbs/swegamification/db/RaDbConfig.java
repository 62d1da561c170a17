/*
 * Supplies the database name and version to the RA database library. The name is the path given to
 * the constructor. The version is never set directly; prepareDb copies it from the opened
 * database, so getDbVersion returns 0 until prepareDb has run.
 */
package com.brinono.ssbs.swegamification.db;

import android.content.Context;

import ra.db.DbConfig;
import ra.db.ra.RaSQLiteDbProvider;
import ra.dbengine.ISQLDatabase;
import ra.dbengine.processors.QRaSQLiteProcessorProvider;

public class RaDbConfig extends DbConfig {

    private String mDbName;
    private int mDbVersion;

    public RaDbConfig(final Context context, final String dbName) {
        // Gives the base class the SQLite provider and processor classes; the two trailing
        // arguments are passed as null.
        super(RaSQLiteDbProvider.class, QRaSQLiteProcessorProvider.class, context, null, null);
        mDbName = dbName;
    }

    @Override
    public String getDbName() {
        return mDbName;
    }

    @Override
    public int getDbVersion() {
        return mDbVersion;
    }

    @Override
    public void prepareDb(ISQLDatabase db) {
        mDbVersion = db.getVersion();
    }
}
