/*
 * Gives page scripts SQL access to database files under the app's databases directory and to a
 * content provider. Query results come back either as JSON text or as Statement objects wrapping
 * an open cursor. Create, delete, attach and version calls first pass the script-supplied name
 * through resolveDbPath, which refuses names that escape that directory. Calls on the shared
 * DbClient are skipped whenever DbClient.isLocked() reports true, so during a lock writes are
 * dropped and queries return null; create, delete and version lookups do not check the lock. Most
 * failures are logged and swallowed, surfacing as null, -1 or false results.
 */
package com.brinono.ssbs.swegamification.javascript;

import android.database.Cursor;
import android.webkit.JavascriptInterface;

import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.db.DbClient;
import com.brinono.ssbs.swegamification.db.DbContentProvider;
import com.brinono.ssbs.swegamification.db.DbProvider;
import com.brinono.ssbs.swegamification.utils.JSONFormer;
import com.brinono.ssbs.swegamification.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.inject.Inject;

import ra.dbengine.ISQLDatabase;
import ra.dbengine.exceptions.DbIncorrectVersionException;
import ra.dbengine.exceptions.DbOpenErrorException;

/**
 * The JSDBConnection class provides methods that may be called by JavaScript code to access the database.
 */

public class JSDBConnection {
    private static final String TAG = "JSDBConnection";
    /**
     * A File instance representing the root "databases" path.
     */
    private File mDatabasesDir;

    @Inject
    DbContentProvider mContentProvider;

    private JSONFormer mJsonFormer;

    /**
     * Injection has to run before any provider method is used, because mContentProvider is set
     * only by the app component's inject call; the databases directory is captured once here and
     * reused by every path check.
     */
    public JSDBConnection() {
        mJsonFormer = new JSONFormer();
        GMApplication.getInstance().getAppComponent().inject(this);
        mDatabasesDir = GMApplication.getInstance().getDatabasePath();
    }

    /**
     * Appends the name to the databases directory through StringUtils.addLeadingSlash, then
     * canonicalizes both paths so that any .. segments and links are resolved before comparing.
     * For example, "game.db" resolves inside the directory and is returned, while "../files/x.db"
     * canonicalizes to a sibling of the directory and yields null with a warning. An IOException
     * during canonicalization also yields null.
     */
    private String resolveDbPath(String dbName) {
        final String dbPath = mDatabasesDir + StringUtils.addLeadingSlash(dbName);
        try {
            final String basePath = mDatabasesDir.getCanonicalPath();
            final String canonicalPath = new File(dbPath).getCanonicalPath();
            // Requiring basePath plus a separator rejects the databases directory itself and also
            // sibling directories that merely share its prefix; a canonical path ending in
            // databases2/x.db does not start with databases/.
            if (canonicalPath.startsWith(basePath + File.separator)) {
                // The returned value is the uncanonicalized path, because the canonical form is
                // used only to decide whether the name is accepted.
                return dbPath;
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to resolve db path " + dbName, e);
            return null;
        }
        Log.w(TAG, "Db path is outside the databases directory: " + dbName);
        return null;
    }

    /**
     * Delegates to DbClient.createDb with the resolved path, the SQL strings and the target
     * version. A rejected name returns before anything is touched, and any exception is only
     * logged.
     */
    @JavascriptInterface
    public void createDb(String dbName, String[] sql, int version) {
        Log.d(TAG, "createDb() called with: dbName = [" + dbName + "], sqlStrings = [" + Arrays.toString(sql) + "], version = [" + version + "]");

        try {
            final String dbPath = resolveDbPath(dbName);
            if (dbPath == null) {
                return;
            }

            DbClient.createDb(GMApplication.getInstance(), dbPath, sql, version);

        } catch (Exception e) {
            Log.e(TAG, "Failed to createDb", e);
        }


    }

    @JavascriptInterface
    public void deleteDb(String dbName) {
        Log.d(TAG, "deleteDb() called with: dbName = [" + dbName + "]");

        try {

            final String dbPath = resolveDbPath(dbName);
            if (dbPath == null) {
                return;
            }

            // A missing file is skipped, and because the method returns nothing, the script cannot
            // tell whether a file was removed.
            File db = new File(dbPath);
            if (db.exists()) {
                db.delete();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to deleteDb " + dbName, e);
        }
    }

    @JavascriptInterface
    public void attachDb(String dbName, String alias) {
        // Detaching first lets an alias be rebound to another file. detachDb applies its own lock
        // check and only warns on failure, so the attach still proceeds when the alias was not
        // attached before.
        detachDb(alias);

        Log.d(TAG, "AttachDb " + dbName + " alias " + alias);

        // While DbClient is locked, the whole attach is skipped, including path resolution.
        if (!DbClient.isLocked()) {
            final String dbPath = resolveDbPath(dbName);
            if (dbPath == null) {
                return;
            }
            File db = new File(dbPath);

            try {
                GMApplication.getInstance().getDbClient().attachDb(db, alias);
            } catch (Exception e) {
                Log.e(TAG, "Failed to attachDb " + dbName + " with alias " + alias, e);
            }
        }

    }

    @JavascriptInterface
    public void detachDb(String alias) {
        Log.d(TAG, "DetachDb Alias " + alias);

        if (!DbClient.isLocked()) {
            try {
                GMApplication.getInstance().getDbClient().detachDb(alias);
            } catch (Exception e) {
                Log.w(TAG, "Failed to detachDb " + alias + " " + e.getMessage());
            }
        }

    }

    /**
     * Nothing is returned to the script, so a failed statement is visible only in the log.
     */
    @JavascriptInterface
    public void executeSql(String sql) {
        Log.d(TAG, "executeSql " + sql);

        if (!DbClient.isLocked()) {
            try {
                GMApplication.getInstance().getDbClient().execute(sql);
            } catch (Exception e) {
                Log.e(TAG, "Failed to executeSql", e);
            }
        }
    }

    @JavascriptInterface
    public void executeSqlBind(String sql, String[] params) {
        Log.d(TAG, "executeSqlBind " + sql + " " + Arrays.toString(params));

        if (!DbClient.isLocked()) {
            try {
                GMApplication.getInstance().getDbClient().execute(sql, params);
            } catch (Exception e) {
                Log.e(TAG, "Failed to executeSqlBind", e);
            }
        }
    }

    /**
     * JSONFormer reads the whole cursor into one string and the cursor is closed before returning.
     * A null result means the client was locked, the query threw, or no cursor came back.
     */
    @JavascriptInterface
    public String getDataAsJson(String sql) {
        Log.d(TAG, "getDataAsJson " + sql);
        Cursor cursor = null;

        if (!DbClient.isLocked()) {
            try {
                cursor = GMApplication.getInstance().getDbClient().getCursor(sql);
            } catch (Exception e) {
                Log.e(TAG, "Failed to get data from Json", e);
            }
        }

        String json = null;
        if (cursor != null) {
            json = mJsonFormer.create(cursor);
            cursor.close();
        }

        return json;
    }

    /**
     * Follows the same flow as getDataAsJson, with params handed to getCursor together with the
     * query.
     */
    @JavascriptInterface
    public String getDataAsJsonWithArgs(String query, String[] params) {
        Log.d(TAG, "getDataAsJsonWithArgs " + query + " " + Arrays.toString(params));
        Cursor cursor = null;

        if (!DbClient.isLocked()) {
            try {
                cursor = GMApplication.getInstance().getDbClient().getCursor(query, params);
            } catch (Exception e) {
                Log.e(TAG, "Failed to get data from JsonWithArgs", e);
            }
        }

        String json = null;

        if (cursor != null) {
            json = mJsonFormer.create(cursor);
            cursor.close();
        }

        return json;
    }

    /**
     * Unlike the JSON variants, this leaves the cursor open inside the returned Statement, so the
     * caller owns it and has to call Close, as isSwOptimizedForAndroid8 does.
     */
    @JavascriptInterface
    public Statement getDataAsStatement(String query) {
        Log.d(TAG, "getDataAsStatement " + query);
        Cursor cursor = null;
        Statement statement = null;

        if (!DbClient.isLocked()) {
            try {
                cursor = GMApplication.getInstance().getDbClient().getCursor(query);
                if (cursor != null) {
                    statement = new Statement(cursor);
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to get data from Statement", e);
            }
        }

        return statement;
    }

    /**
     * Executes a query on the content provider and returns the result as a json string.
     * <strong>Note:</strong> since all the data needs to be returned as a json string,
     * it may take a long time to load data if the query returns a lot of data.
     *
     * @param uri The path to data to retrieve.
     * @return A json string containing the results of the query.
     */
    @JavascriptInterface
    @Deprecated
    public String getProviderDataAsJson(String uri) {
        Log.d(TAG, "getProviderDataAsJson " + uri);
        Cursor cursor = null;

        if (!DbClient.isLocked()) {
            try {
                cursor = mContentProvider.getGamificationProviderCursor(uri);
            } catch (Exception e) {
                Log.e(TAG, "Failed to getProviderDataAsJson", e);
            }
        }

        String json = null;
        if (cursor != null) {
            json = mJsonFormer.create(cursor);
            cursor.close();
        }

        return json;
    }

    /**
     * Executes a query on the content provider and wraps it in a Statement object.
     * <strong>Note:</strong> the statement must be closed after finishing
     * working with it.
     *
     * @param uri The path to data to retrieve.
     * @return The Statement object instance wrapping the result of the query.
     */
    @JavascriptInterface
    @Deprecated
    public Statement getProviderDataAsStatement(String uri) {
        Log.d(TAG, "getProviderDataAsStatement " + uri);

        if (!DbClient.isLocked()) {
            try {
                Cursor cursor = mContentProvider.getGamificationProviderCursor(uri);
                return new Statement(cursor);
            } catch (Exception e) {
                Log.e(TAG, "Failed to getProviderDataAsStatement", e);
            }
        }

        return null;
    }

    /**
     * Passes projection, selection, args and sortOrder straight to getCursorFromUri, then converts
     * and closes the cursor as getDataAsJson does; null covers a lock, an exception or a null
     * cursor.
     */
    @JavascriptInterface
    public String getProviderDataAsJsonExt(String uri, String[] projection, String selection, String[] args, String sortOrder) {
        Log.d(TAG, "getProviderDataAsJsonExt() called with: uri = [" + uri + "], projection = [" + Arrays.toString(projection) + "], selection = [" + selection + "], args = [" + Arrays.toString(args) + "], sortOrder = [" + sortOrder + "]");
        String json = null;

        if (!DbClient.isLocked()) {
            try {
                Cursor cursor = mContentProvider.getCursorFromUri(uri, projection, selection, args, sortOrder);
                if (cursor != null) {
                    json = mJsonFormer.create(cursor);
                    cursor.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to getProviderDataAsJsonExt", e);
            }
        }

        return json;
    }


    /**
     * The returned Statement holds the provider cursor open and must be closed by the caller; null
     * is returned when locked or on an exception.
     */
    @JavascriptInterface
    public Statement getProviderDataAsStatementExt(String uri, String[] projection, String selection, String[] args, String sortOrder) {
        Log.d(TAG, "getProviderDataAsStatementExt() called with: uri = [" + uri + "], projection = [" + Arrays.toString(projection) + "], selection = [" + selection + "], args = [" + Arrays.toString(args) + "], sortOrder = [" + sortOrder + "]");

        if (!DbClient.isLocked()) {
            try {
                Cursor cursor = mContentProvider.getCursorFromUri(uri, projection, selection, args, sortOrder);
                return new Statement(cursor);
            } catch (Exception e) {
                Log.e(TAG, "Failed to getProviderDataAsStatementExt", e);
            }
        }

        return null;
    }


    /**
     * Returns -1 when the name is rejected or when opening reports DbIncorrectVersionException or
     * DbOpenErrorException; otherwise it reads the version and closes the handle.
     */
    @JavascriptInterface
    public int getDbVersion(String dbName) {
        int version = -1;
        try {
            final String dbPath = resolveDbPath(dbName);
            if (dbPath == null) {
                return version;
            }
            ISQLDatabase db = DbProvider.getDbProvider(GMApplication.getInstance(), dbPath);
            version = db.getVersion();
            db.close();
        } catch (DbIncorrectVersionException | DbOpenErrorException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Carries no JavascriptInterface annotation, so it is meant for Java callers rather than page
     * scripts. It reads the provider under the key "isSwOptimizedForAndroid8" through the
     * lock-checked getProviderDataAsStatement. It returns true only when the first column of the
     * first row equals the string "true"; zero rows, a null Statement or a caught exception give
     * false.
     */
    public boolean isSwOptimizedForAndroid8() {
        final String uri = "isSwOptimizedForAndroid8";
        Log.d(TAG, "isSwOptimizedForAndroid8() called with: uri = " + uri);

        boolean result = false;

        final Statement statement = getProviderDataAsStatement(uri);

        if (statement != null) {
            try {
                int rowsCount = statement.RowCount();
                statement.ColumnCount();
                Log.d(TAG, "isSwOptimizedFormarkerColorAndroid8() rowsCount = " + rowsCount);

                if (rowsCount > 0) {
                    statement.MoveToPos(0);
                    String value = statement.ColumnValueByIndex(0);

                    Log.d(TAG, "isSwOptimizedForAndroid8() value = " + value);

                    result = value.equals("true");
                }
            } catch (Exception ex) {
                Log.e(TAG, "Failed to get isSwOptimizedForAndroid8", ex);
            }
            // Close releases the cursor held by the Statement and runs after both normal reading
            // and a caught exception.
            statement.Close();
        }
        Log.d(TAG, "isSwOptimizedForAndroid8() result = " + result);

        return result;
    }
}
