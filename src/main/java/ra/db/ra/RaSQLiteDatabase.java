/*
 * Opens databases through ra.sqlite's SQLiteDatabase so they can be used as an ISQLDatabase,
 * optionally with a key. Every static overload funnels into the three-argument one, which supplies
 * a null key or read-write-create flags as needed. On any exception that method logs the error and
 * returns null instead of throwing.
 */
package ra.db.ra;

import android.util.Log;

import ra.dbengine.ISQLDatabase;
import ra.sqlite.SQLiteDatabase;

public class RaSQLiteDatabase extends SQLiteDatabase implements
		ISQLDatabase {

	private static final String TAG = "RaSQLiteDatabase";
	
	public static RaSQLiteDatabase openDatabase(String filePath) {
		// Opens with no key.
		return openDatabase(filePath, null);
	}

	/**
	 * Opens read-write, creating the file if missing, with the given key.
	 */
	public static RaSQLiteDatabase openDatabase(String filePath,
			String productKey) {
		return openDatabase(filePath, productKey, SQLITE_OPEN_READWRITE | SQLITE_OPEN_CREATE);
	}

	public static RaSQLiteDatabase openDatabase(String filePath, int flags) {
		// Opens with a null key and the caller's flags.
		return openDatabase(filePath, null, flags);
	}

	public static RaSQLiteDatabase openDatabase(String filePath,
			String productKey, int flags) {
		RaSQLiteDatabase result = null;
		try {
			result = new RaSQLiteDatabase(filePath, productKey, flags);
		} catch (Exception e) {
			// The log line carries the file path, and the method then returns null.
			Log.e(TAG, "database " + filePath, e);
		}
		return result;
	}

	protected RaSQLiteDatabase(String path, int openFlags) {
		super(path, openFlags);
	}

	protected RaSQLiteDatabase(String path, String key, int openFlags) {
		super(path, key, openFlags);
	}
}
