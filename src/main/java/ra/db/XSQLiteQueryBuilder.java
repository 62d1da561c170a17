/*
 * Lets the framework's query builder run its generated SQL against any ISQLDatabase, not only a
 * framework SQLiteDatabase.
 */
package ra.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import ra.dbengine.ISQLDatabase;

public class XSQLiteQueryBuilder extends SQLiteQueryBuilder {
	
	public Cursor query(	
					ISQLDatabase db,
					String[] projectionIn, 
					String selection,
			        String[] selectionArgs, 
			        String groupBy, 
			        String having,
			        String sortOrder) {
		// Delegates to the full overload with a null limit.
		return query(db, projectionIn, selection, selectionArgs,
                groupBy, having, sortOrder, null);
	}
	
	public Cursor query(
			ISQLDatabase db,
			String[] projectionIn, 
			String selection,
            String[] selectionArgs, 
            String groupBy, 
            String having,
            String sortOrder, 
            String limit) {
		
		// Returns null without querying when no tables have been set on the builder.
		if(getTables() == null)
			return null;
		String sql = buildQuery(	projectionIn, 
									selection,
									selectionArgs,
									groupBy, 
									having, 
									sortOrder,
									limit);
		// The same selectionArgs go to rawQuery, which binds them to the placeholders in the built
		// SQL.
		return db.rawQuery(sql, selectionArgs);
	}
}
