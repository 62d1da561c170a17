package ra.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteTransactionListener;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map.Entry;
import java.util.Set;

import ra.dbengine.utils.WeakRefList;
import ra.sqlite.exceptions.NoSuchDatabaseException;

/**
 * Constructors are protected, so callers get instances from the static openDatabase overloads,
 * which log construction failures and rethrow them.
 */
public class SQLiteDatabase {
	private static final String TAG = SQLiteDatabase.class.getSimpleName();
	/**
	 * Cursors are held weakly, so a cursor the caller drops can be collected; close walks only the
	 * survivors.
	 */
	private final WeakRefList<Cursor> activeCursors = new WeakRefList<Cursor>();
	private final String dbPathName;
	private final int openFlags;
	/**
	 * Native handle from dbOpen; isOpen tests it against 0, and close sets it back to 0.
	 */
	private int dbHandle;
	/**
	 * True from a successful beginTransaction until endTransaction finishes, even if the commit or
	 * rollback throws.
	 */
	private boolean inTransaction = false;
	/**
	 * Set true by beginTransaction and cleared by endTransaction when no success mark was set or a
	 * listener threw; it decides commit versus rollback.
	 */
	private boolean transactionIsSuccessful = false;
	/**
	 * Set by setTransactionSuccessful and consumed by endTransaction; while it is true,
	 * beginTransaction and a second setTransactionSuccessful are refused.
	 */
	private boolean innerTransactionIsSuccessful = false;
	private SQLiteTransactionListener transactionListener = null;
	/**
	 * Cached user version, read once at open and changed only by setVersion, so getVersion and
	 * needUpgrade run no query.
	 */
	private int dbVersion;

	/**
	 * Bit flags passed unchanged to dbOpen and combined with |, e.g. the default READWRITE |
	 * CREATE is 0x6.
	 */
	public static final int SQLITE_OPEN_READONLY = 0x00000001;
	public static final int SQLITE_OPEN_READWRITE = 0x00000002;
	public static final int SQLITE_OPEN_CREATE = 0x00000004;
	public static final int SQLITE_OPEN_DELETEONCLOSE = 0x00000008;
	public static final int SQLITE_OPEN_EXCLUSIVE = 0x00000010;
	public static final int SQLITE_OPEN_AUTOPROXY = 0x00000020;
	public static final int SQLITE_OPEN_URI = 0x00000040;
	public static final int SQLITE_OPEN_MEMORY = 0x00000080;

	public static final int SQLITE_OPEN_MAIN_DB = 0x00000100;
	public static final int SQLITE_OPEN_TEMP_DB = 0x00000200;
	public static final int SQLITE_OPEN_TRANSIENT_DB = 0x00000400;
	public static final int SQLITE_OPEN_MAIN_JOURNAL = 0x00000800;
	public static final int SQLITE_OPEN_TEMP_JOURNAL = 0x00001000;
	public static final int SQLITE_OPEN_SUBJOURNAL = 0x00002000;
	public static final int SQLITE_OPEN_MASTER_JOURNAL = 0x00004000;

	public static final int SQLITE_OPEN_NOMUTEX = 0x00008000;
	public static final int SQLITE_OPEN_FULLMUTEX = 0x00010000;
	public static final int SQLITE_OPEN_SHAREDCACHE = 0x00020000;
	public static final int SQLITE_OPEN_PRIVATECACHE = 0x00040000;
	public static final int SQLITE_OPEN_WAL = 0x00080000;
	
	static {
		try {
			// Every native method below depends on this library, so a load failure is logged and
			// rethrown, failing class initialization.
			System.loadLibrary("SqliteLib");
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, e.toString());
			throw e;
		}
	}

	public static SQLiteDatabase openDatabase(String path) {
		return openDatabase(path, null);
	}

	public static SQLiteDatabase openDatabase(String path, String key) {
		// Without explicit flags the database is opened read-write and created if it does not
		// exist.
		return openDatabase(path, key, SQLITE_OPEN_READWRITE | SQLITE_OPEN_CREATE);
	}

	public static SQLiteDatabase openDatabase(String path, int flags) {
		return openDatabase(path, null, flags);
	}

	public static SQLiteDatabase openDatabase(String path, String password, int flags) {
		SQLiteDatabase db;
		try {
			db = new SQLiteDatabase(path, password, flags);
		} catch (RuntimeException e) {
			Log.e(TAG, "database " + path, e);
			throw e;
		}
		return db;
	}

	protected SQLiteDatabase(String path, int openFlags) {
		this(path, null, openFlags);
	}

	protected SQLiteDatabase(String path, String password, int openFlags) {
		// A null path is rejected before any native call, so no handle is left open.
		if (path == null) {
			throw new IllegalArgumentException("path should not be null");
		}
		dbPathName = path;
		this.openFlags = openFlags;
		// If dbOpen throws, no handle exists yet; any failure after this point must close the
		// handle, which the catch below does.
		dbHandle = dbOpen(dbPathName, this.openFlags); // might throw
														// SQLException
		try {
			setDatabaseKey(password);

			File dbFile = new File(path);
			String dbPath = dbFile.getAbsolutePath();
			int lastIndex = dbPath.lastIndexOf(File.separator);
			dbPath = "PRAGMA TEMP_STORE_DIRECTORY = '" + dbPath.substring(0, lastIndex) + "'";
			execSQL(dbPath);

			// The version is read once here; later reads use the cached field.
			dbVersion = checkDbVersion();
		} catch (RuntimeException e) {
			Log.e(TAG, "Failed to adjust db settings when constructing, closing the database", e);
			close();
			throw e;
		} finally {
			inTransaction = false;
		}
	}

	private void setDatabaseKey(String password) {
		if (password != null) {
			// quotes are doubled so the key stays a single SQL string literal
			String cmd = "PRAGMA key = '" + password.replace("'", "''") + "'";
			execSQL(cmd);
		}
	}

	public void setLocale(String loc) {
		if (!isOpen()) {
			throw new IllegalStateException("Database is not open");
		}
		// Checks isOpen first, so a closed database fails with IllegalStateException rather than
		// passing handle 0 to native code.
		dbSetLocale(dbHandle, loc);
	}

	public Cursor query(boolean distinct, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		// buildQueryString does not take selectionArgs; rawQuery binds them afterwards to the ?
		// placeholders in selection or having, in order.
		String sql = SQLiteQueryBuilder.buildQueryString(distinct, table, columns, selection,
				groupBy, having, orderBy, limit);

		return rawQuery(sql, selectionArgs);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}
	
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		// The String array is passed as the whole Object[] argument; each element then binds as a
		// String, or as NULL when it is null.
		return rawQueryBind(sql, (Object[]) selectionArgs);
	}

	/**
	 * Example: values {name="a", age=3} give "INSERT INTO t(name, age) VALUES(?, ?);" with bind
	 * args ["a", 3], in valueSet iteration order. With null or empty values, nullColumnHack names
	 * the column that receives NULL and no args are bound.
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		LinkedList<Object> bindArgs = new LinkedList<Object>();
		StringBuilder sql = new StringBuilder(152);
		sql.append("INSERT INTO ");
		sql.append(table);
		StringBuilder sqlValues = new StringBuilder(10 * 4);

		if (values != null && values.size() > 0) {
			Set<Entry<String, Object>> entrySet = values.valueSet();
			Iterator<Entry<String, Object>> esIter = entrySet.iterator();
			sql.append('(');
			// Puts ", " before every entry but the first in both lists, so the column names and
			// placeholders stay aligned one to one.
			boolean needSeparator = false;
			while (esIter.hasNext()) {
				if (needSeparator) {
					sql.append(", ");
					sqlValues.append(", ");
				}
				needSeparator = true;
				Entry<String, Object> e = esIter.next();
				sql.append(e.getKey());
				sqlValues.append('?');
				bindArgs.add(e.getValue());
			}
			sql.append(')');
		} else {
			sql.append("(" + nullColumnHack + ") ");
			sqlValues.append("NULL");
		}
		sql.append(" VALUES(").append(sqlValues).append(");");

		// The array length must equal the statement's placeholder count; bindStatement checks this
		// and throws IllegalArgumentException on a mismatch.
		Object[] atgsArr = new Object[bindArgs.size()];
		bindArgs.toArray(atgsArr);
		return execSQL(sql.toString(), atgsArr);
	}

	/**
	 * Builds the same shape as insert but with REPLACE INTO, and rejects null or empty values up
	 * front.
	 */
	public long replaceOrThrow(String table, String nullColumnHack, ContentValues values) throws SQLException {
		if (values == null || values.size() == 0) {
			throw new IllegalArgumentException("Empty values");
		}
		
		LinkedList<Object> bindArgs = new LinkedList<Object>();
		StringBuilder sql = new StringBuilder(152);
		sql.append("REPLACE INTO ");
		sql.append(table);
		StringBuilder sqlValues = new StringBuilder(10 * 4);

		if (values != null && values.size() > 0) {
			Set<Entry<String, Object>> entrySet = values.valueSet();
			Iterator<Entry<String, Object>> esIter = entrySet.iterator();
			sql.append('(');
			boolean needSeparator = false;
			while (esIter.hasNext()) {
				if (needSeparator) {
					sql.append(", ");
					sqlValues.append(", ");
				}
				needSeparator = true;
				Entry<String, Object> e = esIter.next();
				sql.append(e.getKey());
				sqlValues.append('?');
				bindArgs.add(e.getValue());
			}
			sql.append(')');
		} else {
			sql.append("(" + nullColumnHack + ") ");
			sqlValues.append("NULL");
		}
		sql.append(" VALUES(").append(sqlValues).append(");");

		Object[] atgsArr = new Object[bindArgs.size()];
		bindArgs.toArray(atgsArr);
		return execSQL(sql.toString(), atgsArr);
	}
	
	/**
	 * Only SQLException is turned into a log entry and -1; the IllegalArgumentException for empty
	 * values still reaches the caller.
	 */
	public long replace(String table, String nullColumnHack, ContentValues values) {
		try {
			return replaceOrThrow(table, nullColumnHack, values);
		} catch (SQLException e) {
			Log.e(TAG, "Error replacing " + values, e);
			return -1;
		}
	}
	
	/**
	 * Example: values {a=1, b=2}, where "id=?", args ["7"] give "UPDATE t SET a=?, b=? WHERE id=?"
	 * bound as [1, 2, "7"]. The SET values bind first, so where placeholders must follow them.
	 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		if (values == null || values.size() == 0) {
			throw new IllegalArgumentException("Empty values");
		}
		
		StringBuilder sql = new StringBuilder(120);
		sql.append("UPDATE ");
		sql.append(table);
		sql.append(" SET ");

		LinkedList<Object> bindArgs = new LinkedList<Object>();
		Set<Entry<String, Object>> entrySet = values.valueSet();
		Iterator<Entry<String, Object>> esIter = entrySet.iterator();
		while (esIter.hasNext()) {
			Entry<String, Object> e = esIter.next();
			sql.append(e.getKey());
			sql.append("=?");
			// Checked after next(), so the separator lands only between items, never after the
			// last.
			if (esIter.hasNext()) {
				sql.append(", ");
			}
			bindArgs.add(e.getValue());
		}

		// whereArgs are added only when a where clause exists; with an empty clause they are
		// ignored.
		if (!TextUtils.isEmpty(whereClause)) {
			sql.append(" WHERE ");
			sql.append(whereClause);

			if (whereArgs != null) {
				for (String arg : whereArgs) {
					bindArgs.add(arg);
				}
			}
		}

		Object[] atgsArr = new Object[bindArgs.size()];
		bindArgs.toArray(atgsArr);
		return execSQL(sql.toString(), atgsArr);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ").append(table);
		// A null or empty clause produces "DELETE FROM t" with no WHERE, which removes every row.
		sql.append(!TextUtils.isEmpty(whereClause) ? " WHERE " + whereClause : "");

		return execSQL(sql.toString(), whereArgs);
	}
	
	public void beginTransaction() {
		beginTransactionWithListener(null);
	}

	public void beginTransactionWithListener(SQLiteTransactionListener transactionListener) {
		if (!isOpen()) {
			throw new IllegalStateException("Database is not open");
		}

		if (innerTransactionIsSuccessful) {
			throw new IllegalStateException("Cannot call beginTransaction between "
					+ "calling setTransactionSuccessful and endTransaction");
		}

		// The native transaction starts before any flag changes, so if dbStartTransaction throws,
		// the Java state stays as it was.
		dbStartTransaction(dbHandle);
		this.transactionListener = transactionListener;
		inTransaction = true;
		// Success is assumed here; endTransaction turns it into a rollback unless
		// setTransactionSuccessful was called in between.
		transactionIsSuccessful = true;
		innerTransactionIsSuccessful = false;
		if (transactionListener != null) {
			try {
				transactionListener.onBegin();
			} catch (final RuntimeException e) {
				lock(dbHandle);
				try {
					dbRollbackTransaction(dbHandle);
				} finally {
					unlock(dbHandle);
				}
				inTransaction = false;
				this.transactionListener = null;
				throw e;
			}
		}
	}

	public void endTransaction() {
		if (!isOpen()) {
			throw new IllegalStateException("Database is not open");
		}

		if (!inTransaction) {
			throw new IllegalStateException("No transaction pending");
		}

		RuntimeException listenerExeption = null;
		try {
			// Consumes the success mark. Begin then end gives a rollback; begin,
			// setTransactionSuccessful, end gives a commit.
			if (innerTransactionIsSuccessful) {
				innerTransactionIsSuccessful = false;
			} else {
				transactionIsSuccessful = false;
			}

			if (transactionListener != null) {
				// The listener sees the decision before the native commit; if onCommit throws, the
				// commit becomes a rollback.
				try {
					if (transactionIsSuccessful) {
						transactionListener.onCommit();
					} else {
						transactionListener.onRollback();
					}
				} catch (RuntimeException e) {
					listenerExeption = e;
					transactionIsSuccessful = false;
				}
			}
			
			if (transactionIsSuccessful) {
				dbCommitTransaction(dbHandle);
			} else {
				// Rollback runs between lock and unlock; if rollback throws, unlock still runs and
				// the SQLException is only logged, not rethrown.
				try {
					lock(dbHandle);
					try {
						dbRollbackTransaction(dbHandle);
					} finally {
						unlock(dbHandle);
					}
					// The listener's exception is rethrown after the rollback, unless it is itself
					// an SQLException, which the catch below logs instead.
					if (listenerExeption != null) {
						throw listenerExeption;
					}
				} catch (SQLException e) {
					Log.e(TAG, "Exception during rollback, maybe the DB previously "
							+ "performed an auto-rollback");
				}
			}
		} finally {
			// Runs even when the commit throws, so the object always leaves the transaction state
			// and a new begin is accepted.
			inTransaction = false;
			transactionListener = null;
		}
	}

	public void setTransactionSuccessful() {
		if (!isOpen()) {
			throw new IllegalStateException("Database not open");
		}

		if (!inTransaction) {
			throw new IllegalStateException("No transaction pending");
		}

		if (innerTransactionIsSuccessful) {
			throw new IllegalStateException("setTransactionSuccessful may only be called once " + "per call to beginTransaction");
		}

		// Only marks success; nothing is committed until endTransaction.
		innerTransactionIsSuccessful = true;
	}

	public boolean inTransaction() {
		if (!isOpen()) {
			throw new IllegalStateException("Database not open");
		}

		return inTransaction;
	}
	
	public void close() {
		// Closing an already closed database is a no-op.
		if (!isOpen()) {
			return;
		}
		
		try {
			// asArray drops entries whose cursors were already collected, so only still-reachable
			// cursors are closed before the native handle goes away.
			Cursor[] cursors = activeCursors.asArray(new Cursor[0]); //call activeCursors.processQueue as a side effect of asArray
			Log.i(TAG, "close: " + cursors.length + " active cursors left!");
			for (Cursor c : cursors) {
				if (c != null) {
					c.close();
				}
			}
			// The handle is closed after the cursors, because each cursor was created with this
			// handle and its statement pointer.
			dbClose(dbHandle);
		} finally {
			dbHandle = 0; // prevents double close attempts
		}
	}

	public void cleanNullReferences() {
		// Prunes entries for collected cursors; no cursor is closed here.
		activeCursors.processQueue();
	}

	public int getVersion() {
		if (!isOpen()) {
			throw new IllegalStateException("Database not open");
		}
		return dbVersion;
	}

	public void setVersion(int version) {
		if (!isOpen()) {
			throw new IllegalStateException("Database not open");
		}
		if (dbVersion != version) {
			execSQL("PRAGMA USER_VERSION=" + String.valueOf(version));
			dbVersion = version;
		}
	}
	
	public Cursor rawQuery(String query) {
		if (!isOpen()) {
			throw new IllegalStateException("Database not open");
		}

		// No binding step here: the prepared statement goes straight into a registered cursor.
		long sPtr = prepareSql(dbHandle, query);
		return createNRegisterCursor(sPtr);
	}
	
	public Cursor rawQueryBind(String sql, Object[] selectionArgs) {
		if (!isOpen()) {
			throw new IllegalStateException("Database not open");
		}
		
		long sPtr = prepareSql(dbHandle, sql);
		if (selectionArgs == null) {
			// Null args become an empty array, so bindStatement still checks the count: SQL with
			// any placeholder then throws IllegalArgumentException.
			selectionArgs = new Object[0];
		}
		
		try {
			bindStatement(sPtr, selectionArgs);
		} catch (RuntimeException ex) {
			finalize(dbHandle, sPtr); // release the prepared statement
			throw ex;
		}
		return createNRegisterCursor(sPtr);
	}

	public void execBatch(String sql) throws SQLException {
		// Passes the SQL text with the current handle straight to the native batch call, with no
		// prepare or finalize here.
		execBatch(dbHandle, sql);
	}

	public int execSQL(String sql) throws SQLException {
		if (!isOpen()) {
			throw new IllegalStateException("Database not open");
		}
		
		// Prepare, run, finalize: the finally block releases the statement even when exec throws.
		long sPtr = prepareSql(dbHandle, sql);
		try {
			return exec(sPtr);
		} finally {
			finalize(dbHandle, sPtr);
		}
	}

	public int execSQL(String sql, Object[] bindArgs) throws SQLException {
		if (!isOpen()) {
			throw new IllegalStateException("Database not open");
		}
		
		long sPtr = prepareSql(dbHandle, sql);
		try {
			// A null bindArgs skips binding entirely, with no count check.
			bindStatement(sPtr, bindArgs);
			return exec(sPtr);
		} finally {
			finalize(dbHandle, sPtr);
		}
	}

	public boolean isOpen() {
		return dbHandle != 0;
	}

	public boolean isReadOnly() {
		if (!isOpen()) {
			throw new IllegalStateException("Database not open");
		}
		// Tests the flags as given at open: true only when the READONLY bit is set.
		return (openFlags & SQLITE_OPEN_READONLY) == SQLITE_OPEN_READONLY;
	}

	public boolean needUpgrade(int newVersion) {
		if (!isOpen()) {
			throw new IllegalStateException("Database not open");
		}
		// Strictly greater: an equal version needs no upgrade.
		return newVersion > dbVersion;
	}

	protected int checkDbVersion() {
		// The 64-bit result is narrowed to int.
		return (int) simpleQueryForLong("PRAGMA USER_VERSION");
	}

	public long simpleQueryForLong(String sql) {
		if (!isOpen()) {
			throw new IllegalStateException("Database not open");
		}

		long sPtr = prepareSql(dbHandle, sql);
		try {
			exec(sPtr);
			// The value is read from the same statement after exec and before finally finalizes
			// it.
			return getInt64Value(sPtr);
		} finally {
			finalize(dbHandle, sPtr);
		}
	}

	public long simpleQueryForLong(String sql, Object[] bindArgs) {
		if (!isOpen()) {
			throw new IllegalStateException("Database not open");
		}

		long sPtr = prepareSql(dbHandle, sql);
		try {
			bindStatement(sPtr, bindArgs);
			exec(sPtr);
			return getInt64Value(sPtr);
		} finally {
			finalize(dbHandle, sPtr);
		}
	}

	public String simpleQueryForString(String sql) {
		if (!isOpen()) {
			throw new IllegalStateException("Database not open");
		}

		long sPtr = prepareSql(dbHandle, sql);
		try {
			exec(sPtr);
			return getStringValue(sPtr);
		} finally {
			finalize(dbHandle, sPtr);
		}
	}

	public String simpleQueryForString(String sql, Object[] bindArgs) {
		if (!isOpen()) {
			throw new IllegalStateException("Database not open");
		}

		long sPtr = prepareSql(dbHandle, sql);
		try {
			bindStatement(sPtr, bindArgs);
			exec(sPtr);
			return getStringValue(sPtr);
		} finally {
			finalize(dbHandle, sPtr);
		}
	}

	public boolean validateSQL(String sql) {
		if (!isOpen()) {
			throw new IllegalStateException("Database not open");
		}
		
		try {
			// Only an SQLException from prepare yields false; null or empty SQL still throws
			// IllegalArgumentException from prepareSql.
			long sPtr = prepareSql(dbHandle, sql);			
			finalize(dbHandle, sPtr);
		} catch (SQLException ex) {
			return false;
		}
		return true;
	}
	
	Cursor createNRegisterCursor(long sPtr) {
		// Registered so that close can close the cursor if it is still reachable.
		SQLiteCursor c = new SQLiteCursor(dbHandle, sPtr);
		activeCursors.add(c);
		return c;
	}	
	
	native void dbSetLocale(int dbHandle, String loc) throws NoSuchDatabaseException;

	native int dbOpen(String dbName, int openFlags) throws SQLException;

	native void dbClose(int dbHandle) throws SQLException, NoSuchDatabaseException;

	native void dbStartTransaction(int dbHandle) throws SQLException, NoSuchDatabaseException;

	native void dbCommitTransaction(int dbHandle) throws SQLException, NoSuchDatabaseException;

	native void dbRollbackTransaction(int dbHandle) throws SQLException, NoSuchDatabaseException;

	native void execBatch(int dbHandle, String sql) throws SQLException, NoSuchDatabaseException;

	native long prepare(int dbHandle, String sql) throws SQLException, NoSuchDatabaseException;

	native void finalize(int dbHandle, long sPtr) throws SQLException, NoSuchDatabaseException;
	
	native void lock(int dbHandle) throws NoSuchDatabaseException;

	native void unlock(int dbHandle) throws NoSuchDatabaseException;

	/**
	 * Placeholders are numbered from 1. Example: {null, 5, "x", true} binds NULL at 1, long 5 at
	 * 2, string "x" at 3 and long 1 at 4. Integer, Long and Short bind as long, Float and Double
	 * as double, and any other type throws.
	 */
	void bindStatement(long sPtr, Object[] bindArgs) throws SQLException {
		if (bindArgs != null) {
			int bindParNo = 1;
			int bindArgsCount = getStatementArgsCount(sPtr);
			// A count mismatch throws before anything is bound.
			if (bindArgs.length != bindArgsCount) {
				throw new IllegalArgumentException();
			}

			for (Object arg : bindArgs) {
				if (arg == null) {
					bindNull(sPtr, bindParNo);
				} else if (arg instanceof Integer) {
					bindLong(sPtr, bindParNo, ((Integer) arg).longValue());
				} else if (arg instanceof Long) {
					bindLong(sPtr, bindParNo, ((Long) arg).longValue());
				} else if (arg instanceof Short) {
					bindLong(sPtr, bindParNo, ((Short) arg).longValue());
				} else if (arg instanceof Double) {
					bindDouble(sPtr, bindParNo, ((Double) arg).doubleValue());
				} else if (arg instanceof Float) {
					bindDouble(sPtr, bindParNo,	((Float) arg).doubleValue());
				} else if (arg instanceof String) {
					bindString(sPtr, bindParNo, (String) arg);
				} else if (arg instanceof Boolean) {
					boolean b = ((Boolean) arg).booleanValue();
					if (b) {
						bindLong(sPtr, bindParNo, 1);
					} else {
						bindLong(sPtr, bindParNo, 0);
					}
				} else if (arg instanceof byte[]) {
					bindByteArray(sPtr, bindParNo, (byte[]) arg);
				} else if (arg instanceof ByteBuffer) {
					// Only direct buffers are bound; a heap-backed ByteBuffer throws
					// IllegalArgumentException.
					if (((ByteBuffer)arg).isDirect()) {
						bindByteBuffer(sPtr, bindParNo, (ByteBuffer) arg);
					} else {
						throw new IllegalArgumentException("Only direct ByteBuffers are supported");
					}
				} else {
					throw new IllegalArgumentException();
				}
				bindParNo++;
			}
		}
	}
	
	private long prepareSql(int dh, String sql) {
		// Null or empty SQL and a closed handle (0) are rejected before the native prepare runs.
		if (sql == null || sql.length() <= 0 || dh == 0) {
			throw new IllegalArgumentException();
		}
		
		return prepare(dh, sql);
	}

	native int exec(long sPtr) throws SQLException;
	
	native String[] getColumnNames(long sPtr) throws SQLException;
	
	native void bindNull(long sPtr, int pos) throws SQLException;

	native void bindByteBuffer(long sPtr, int pos, ByteBuffer val) throws SQLException;

	native void bindByteArray(long sPtr, int pos, byte[] val) throws SQLException;

	native void bindLong(long sPtr, int pos, long val) throws SQLException;

	native void bindDouble(long sPtr, int pos, double val) throws SQLException;

	native void bindString(long sPtr, int pos, String val) throws SQLException;

	native int getStatementArgsCount(long sPtr);
	
	native void reset(long sPtr) throws SQLException;

	native long getInt64Value(long sPtr);

	native String getStringValue(long sPtr);
}
