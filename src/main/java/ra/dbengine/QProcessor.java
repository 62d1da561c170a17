package ra.dbengine;

import android.database.Cursor;

import ra.dbengine.exceptions.DbIncorrectVersionException;
import ra.dbengine.exceptions.DbOpenErrorException;
import ra.dbengine.interfaces.DbProvider;

/**
 * Runs the engine's SQL on the database its provider opens on start. Loaders call fetch from
 * their own threads, so every call is synchronized.
 */
public class QProcessor {
	private DbProvider<?> mDbProvider;
	private ISQLDatabase mDb;

	public void setDbProvider(DbProvider<?> provider) {
		mDbProvider = provider;
	}

	public synchronized void start() throws DbIncorrectVersionException, DbOpenErrorException {
		mDb = (ISQLDatabase) mDbProvider.get();
	}

	public synchronized void stop() {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}

	/**
	 * The rows are counted here, so they are read on the calling thread. Gives null when stopped.
	 */
	public synchronized Cursor fetch(String sql) {
		if (mDb == null) {
			return null;
		}
		Cursor cursor = mDb.rawQuery(sql, null);
		cursor.getCount();
		return cursor;
	}

	public synchronized int exec(String sql) {
		return mDb.execSQL(sql);
	}

	public synchronized int exec(String sql, Object[] args) {
		return mDb.execSQL(sql, args);
	}

	public synchronized void execBlock(String sqlBlock) {
		mDb.execBatch(sqlBlock);
	}

	public synchronized void cleanNullReferences() {
		if (mDb != null) {
			mDb.cleanNullReferences();
		}
	}
}
