package ra.x;

import android.database.Cursor;

/**
 * Index accessor for native cursors. They move to any row on request, so the common block index
 * serves them as it is.
 */
public class IndexAccessorRa extends IndexAccessorCommon {
	IndexAccessorRa(Cursor cursor, String fastAccesColumnName) {
		super(cursor, fastAccesColumnName);
	}
}
