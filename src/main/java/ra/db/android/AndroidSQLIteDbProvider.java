/*
 * Opens or creates a private app database through the configured Android Context and wraps it as
 * an ISQLDatabase; it returns null if opening or wrapping fails.
 */
package ra.db.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ra.dbengine.ISQLDatabase;
import ra.dbengine.ISQLDbProvider;

public class AndroidSQLIteDbProvider extends ISQLDbProvider {

	@Override
	protected ISQLDatabase open(String dbName) {
		AndroidSQLiteDatabase result = null;
		SQLiteDatabase db = null;
		try {
			// No cursor factory is passed, so the framework's default cursors are used.
			db = config.getContext().openOrCreateDatabase	
											(	dbName, 
												Context.MODE_PRIVATE, 
												null);
    		result = new AndroidSQLiteDatabase(db);
		} catch (Exception e) {
			// Errors are printed and swallowed, so callers see only a null result.
			e.printStackTrace();
		} finally {
			// only close when the database could not be wrapped
			if(result == null && db != null && db.isOpen())
				db.close();
		}
		return result;
	}
}
