/*
 * Adapts the framework SQLiteDatabase to the ISQLDatabase interface, forwarding nearly every call
 * unchanged to the wrapped instance. The exceptions are few. execBatch is not supported. The
 * execSQL overloads report 0. validateSQL only compiles the statement. cleanNullReferences does
 * nothing.
 */
package ra.db.android;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;

import java.util.Locale;

import ra.dbengine.ISQLDatabase;

public class AndroidSQLiteDatabase implements ISQLDatabase {
	/**
	 * Never null, because the constructor rejects null; every forwarded call therefore has a
	 * target.
	 */
	private final SQLiteDatabase db;
	
	public AndroidSQLiteDatabase(SQLiteDatabase db) {
		if(db == null)
			throw new IllegalArgumentException("null database");
		this.db = db;
	}

	@Override
	public void beginTransaction() {
		db.beginTransaction();
	}

	@Override
	public void endTransaction() {
		db.endTransaction();
	}

	@Override
	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	@Override
	public boolean inTransaction() {
		return db.inTransaction();
	}
	
	@Override
	public void setLocale(String locale) {
		db.setLocale(Locale.getDefault());
	}

	@Override
	public void close() {
		db.close();
	}
	
	@Override
	public boolean needUpgrade(int newVersion) {
		return db.needUpgrade(newVersion);
	}

	@Override
	public int getVersion() {
		return db.getVersion();
	}

	@Override
	public void setVersion(int version) {
		db.setVersion(version);
	}
	
	@Override
	public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	@Override
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	@Override
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	@Override
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}

	@Override
	public long insert(String table, String nullColumnHack, ContentValues values) {
		// The framework returns the new row ID, or -1 if the insert failed.
		return db.insert(table, nullColumnHack, values);
	}

	@Override
	public long replace(String table, String nullColumnHack, ContentValues initialValues) {
		return db.replace(table, nullColumnHack, initialValues);
	}

	@Override
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	@Override
    public void execBatch(String sql) throws SQLException {
		// Always throws UnsupportedOperationException, so statements have to go through execSQL
		// one at a time.
		throw new UnsupportedOperationException(); 
    }

	@Override
	public int execSQL(String sql) {
		db.execSQL(sql);
		// The framework execSQL returns nothing, so 0 is returned whatever rows were affected; the
		// same holds for the bound overload below.
		return 0;
	}
	
	@Override
	public int execSQL(String sql, Object[] bindArgs) {
		db.execSQL(sql, bindArgs);
		return 0;
	}

	@Override
	public boolean isReadOnly() {
		return db.isReadOnly();
	}

	@Override
	public boolean isOpen() {
		return db.isOpen();
	}

	@Override
	public void cleanNullReferences() {
		// noop
	}

	@Override
	public void beginTransactionWithListener(SQLiteTransactionListener listener) {
		db.beginTransactionWithListener(listener);
	}

	@Override
	public long replaceOrThrow(String table, String nullColumnHack, ContentValues initialValues) throws SQLException {
		// Unlike replace, which returns -1 on failure, this surfaces the failure as an
		// SQLException.
		return db.replaceOrThrow(table, nullColumnHack, initialValues);
	}

	@Override
	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	@Override
	public boolean validateSQL(String sql) {
		boolean result = false;
		try {
			// Compiling parses and prepares the SQL without running it, and releaseReference frees
			// the compiled statement at once. A syntax error or unknown table raises SQLException,
			// which yields false; e.g. "SELECT * FROM missing" returns false when no such table
			// exists.
			db.compileStatement(sql).releaseReference();
			result = true;
		} catch (SQLException e) {}
		return result;
	}

	
}
