/*
 * Holds the settings a database needs: provider class, query-processor class, Android context,
 * locale string, optional change listener and key. From these it builds fresh provider and
 * query-processor objects by reflection. Subclasses supply the name, the version and the prepareDb
 * hook. getDB creates a provider bound to this config and returns the database that provider
 * yields.
 */
package ra.db;

import android.content.Context;

import ra.dbengine.ISQLDatabase;
import ra.dbengine.exceptions.DbIncorrectVersionException;
import ra.dbengine.exceptions.DbOpenErrorException;
import ra.dbengine.interfaces.ChangeListener;
import ra.dbengine.interfaces.DbProvider;
import ra.dbengine.interfaces.QProcessorProvider;

public abstract class DbConfig {
	protected Class<? extends DbProvider<?>> dbProviderClass;
	/**
	 * This default lasts only until the constructor runs, which always overwrites it; passing null
	 * there turns setLocale into a no-op.
	 */
	protected String localeStr = "en_US";
	protected ChangeListener customChangeListener;
	protected Class<? extends QProcessorProvider> qProcessorProviderClass;
	protected Context context;
	protected String databaseKey;
	
	
	public String getDatabaseKey() {
		return databaseKey;
	}

	public void setDatabaseKey(String databaseKey) {
		this.databaseKey = databaseKey;
	}

	public Context getContext() {
		return context;
	}
	
	/**
	 * Empty, and reached only through this() in the protected constructor, which is the one
	 * subclasses must use.
	 */
	private DbConfig() {}

	protected DbConfig(	Class<? extends DbProvider<?>> dbProviderClass, 
						Class<? extends QProcessorProvider> qProcessorProviderClass, 
						Context context, 
						String localeStr, 
						ChangeListener customListener) {
		this();
		this.dbProviderClass = dbProviderClass;
		this.qProcessorProviderClass = qProcessorProviderClass;
		this.context = context;
		this.localeStr = localeStr;
		this.customChangeListener = customListener;
		// The check runs after the fields are assigned, but throwing here still stops the object
		// from being created.
		if (this.context == null) {
			throw new IllegalArgumentException("DbConfig: context is null");
		}
	}

	public abstract String getDbName();
	
	public abstract int getDbVersion();
    /**
     * override for database end point
     */
	public abstract void prepareDb(ISQLDatabase db);

	public ISQLDatabase getDB(Context context) throws DbIncorrectVersionException, DbOpenErrorException {
		DbProvider<ISQLDatabase> prov = (DbProvider<ISQLDatabase>) getDBProvider(context);
		return prov.get();
	}
	
	/**
	 * Each call builds a new provider through the class's no-argument constructor and hands it
	 * this config. If reflection fails, the trace is printed and null is returned. The context
	 * argument is not read here.
	 */
	public DbProvider<?> getDBProvider(Context context) {
		DbProvider<?> prov = null;
		try {
			prov = dbProviderClass.newInstance();
			prov.setConfig(this);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return prov;
	}
	
	public QProcessorProvider getQProcessorProvider() {
		QProcessorProvider prov = null;
		try {
			// Same pattern as getDBProvider: a new instance on every call, and null after any
			// exception.
			prov = qProcessorProviderClass.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return prov;
	}

	public void setLocale(ISQLDatabase db) {
		if (localeStr != null)
			db.setLocale(localeStr);
	}
	
	public ChangeListener getCustomListener() {
		return customChangeListener;
	}
}
