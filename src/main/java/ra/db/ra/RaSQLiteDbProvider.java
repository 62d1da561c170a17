/*
 * Opens the named database with the key from the config's getDatabaseKey, returning null if
 * opening fails.
 */
package ra.db.ra;

import ra.dbengine.ISQLDatabase;
import ra.dbengine.ISQLDbProvider;

public class RaSQLiteDbProvider extends ISQLDbProvider {

	@Override
	protected ISQLDatabase open(String dbName) {
		RaSQLiteDatabase result = null;
		try {
			result = RaSQLiteDatabase.openDatabase(dbName, getConfig().getDatabaseKey());
		} catch(Exception e) {
			e.printStackTrace();
		} 
		return result;
	}
}
