package ra.dbengine;

import ra.db.DbConfig;
import ra.dbengine.exceptions.DbIncorrectVersionException;
import ra.dbengine.exceptions.DbOpenErrorException;
import ra.dbengine.interfaces.DbProvider;

/**
 * Opens the database its config names; subclasses supply the back end through open().
 */
public abstract class ISQLDbProvider implements DbProvider<ISQLDatabase> {
	protected DbConfig config;

	public DbConfig getConfig() {
		return config;
	}

	@Override
	public void setConfig(DbConfig config) {
		this.config = config;
	}

	/**
	 * The config prepares the database before its version is compared, because a config may take
	 * its version from the database itself.
	 */
	@Override
	public ISQLDatabase get() throws DbIncorrectVersionException, DbOpenErrorException {
		ISQLDatabase db = open(config.getDbName());
		if (db == null) {
			throw new DbOpenErrorException("Cannot open database " + config.getDbName());
		}
		config.setLocale(db);
		config.prepareDb(db);
		if (db.getVersion() != config.getDbVersion()) {
			int version = db.getVersion();
			db.close();
			throw new DbIncorrectVersionException("Database " + config.getDbName() + " has version "
					+ version + ", expected " + config.getDbVersion());
		}
		return db;
	}

	/**
	 * Returns null when the database cannot be opened.
	 */
	protected abstract ISQLDatabase open(String dbName);
}
