/*
 * Opens a database at a path by giving a new RaSQLiteDbProvider a RaDbConfig for that path and
 * returning the handle from get. Every call creates a new provider; DbClient keeps the result and
 * calls again only when its handle is missing or closed.
 */
package com.brinono.ssbs.swegamification.db;

import android.content.Context;

import ra.db.ra.RaSQLiteDbProvider;
import ra.dbengine.ISQLDatabase;
import ra.dbengine.exceptions.DbIncorrectVersionException;
import ra.dbengine.exceptions.DbOpenErrorException;

public class DbProvider {

    public static ISQLDatabase getDbProvider(final Context context, final String dbPath) throws DbIncorrectVersionException, DbOpenErrorException {
        RaSQLiteDbProvider provider = new RaSQLiteDbProvider();
        provider.setConfig(new RaDbConfig(context, dbPath));
        return provider.get();
    }
}
