/*
 * Pairs an SQL command source with an identifier and a one-way used flag.
 */
package ra.dbengine;

import java.util.UUID;

import ra.dbengine.interfaces.SqlCommandSource;

public class CursorOrder {
	private UUID mUUID = null;
	private boolean mUsed = false;
	private SqlCommandSource mSqlCommandProvider;

	public CursorOrder(SqlCommandSource provider) {
		mSqlCommandProvider = provider;
	}

	public UUID getUUID() {
		// The UUID is created on the first request and then kept, so repeated calls return the
		// same value until setUUID or reInit replaces it.
		if (mUUID == null)
			mUUID = UUID.randomUUID();
		return mUUID;
	}

	public SqlCommandSource getCmdProvider() {
		return mSqlCommandProvider;
	}

	public final void setUsed() {
		// Nothing in this class clears the flag once it is set.
		mUsed = true;
	}
	
	public final boolean getUsed() {
		return mUsed;
	}
	
	protected void reInit(UUID uuid, SqlCommandSource prov) {
		this.mUUID = uuid;
		this.mSqlCommandProvider = prov;
	}
	
	protected void setUUID(UUID uuid) {
		this.mUUID = uuid;
	}
	
	protected void setCmdProvider(SqlCommandSource prov) {
		this.mSqlCommandProvider = prov;
	}
}
