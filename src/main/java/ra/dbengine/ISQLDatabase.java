/*
 * Declares the database operations callers use, covering transactions, versioning, queries,
 * inserts, replaces, updates, deletes and raw SQL, so callers depend on this interface and not on
 * a particular back end. ISQLDbProvider returns handles of this type.
 */
package ra.dbengine;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteTransactionListener;

/**
 * A database handle, whichever back end opened it.
 */
public interface ISQLDatabase {
	void beginTransaction();

	void endTransaction();

	void setTransactionSuccessful();

	boolean inTransaction();

	void setLocale(String locale);

	/**
	 * ISQLDbProvider.get calls this itself when the version check fails, so a rejected handle is
	 * not left open.
	 */
	void close();

	boolean needUpgrade(int newVersion);

	/**
	 * ISQLDbProvider.get reads this after config.prepareDb and rejects the handle when it differs
	 * from the configured version.
	 */
	int getVersion();

	void setVersion(int version);

	Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit);

	Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy);

	Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit);

	Cursor rawQuery(String sql, String[] selectionArgs);

	long insert(String table, String nullColumnHack, ContentValues values);

	long replace(String table, String nullColumnHack, ContentValues values);

	int update(String table, ContentValues values, String whereClause, String[] whereArgs);

	void execBatch(String sql) throws SQLException;

	int execSQL(String sql);

	int execSQL(String sql, Object[] bindArgs);

	boolean isReadOnly();

	boolean isOpen();

	void cleanNullReferences();

	void beginTransactionWithListener(SQLiteTransactionListener transactionListener);

	long replaceOrThrow(String table, String nullColumnHack, ContentValues values) throws SQLException;

	int delete(String table, String whereClause, String[] whereArgs);

	boolean validateSQL(String sql);
}
