/*
 * Factory that returns a new DbEngineImpl for the given config on every call.
 */
package ra.db;

import ra.dbengine.DbEngineImpl;
import ra.dbengine.interfaces.DbEngine;

public class DbEngineSource {
	public static DbEngine getDbEngine(DbConfig cfg) {
		return  new DbEngineImpl(cfg);
	}
}
