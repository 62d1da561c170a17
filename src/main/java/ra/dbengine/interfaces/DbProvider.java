/*
 * T is the handle type get returns; QProcessor.start casts that value to ISQLDatabase.
 */
package ra.dbengine.interfaces;

import ra.db.DbConfig;
import ra.dbengine.exceptions.DbIncorrectVersionException;
import ra.dbengine.exceptions.DbOpenErrorException;

/**
 * Opens the database a config describes.
 */
public interface DbProvider<T> {
	void setConfig(DbConfig config);

	T get() throws DbIncorrectVersionException, DbOpenErrorException;
}
