package ra.x;

import android.database.Cursor;

import ra.sqlite.NativeCursor;

/**
 * Factory for index accessors. Returns proper accessor depending on the cursor type: a native
 * cursor gets {@link IndexAccessorRa}, any other cursor gets {@link IndexAccessorCommon}.
 */
public class AccessorFactory {
	/**
	 * Creates index accessor for given cursor using the default fast access column.
	 * 
	 * @param cursor
	 *            Cursor being used.
	 * @return Index accessor implementation or <code>null</code> if given cursor does not have
	 *         {@link IndexAccessorCommon#DEF_FAST_ACCESS_COLUMN_NAME}.
	 */
	public static IndexAccessor createAccessor(Cursor cursor) {
		// A null column name makes the two-argument overload fall back to the default column.
		return createAccessor(cursor, null);
	}

	/**
	 * Creates index accessor for given cursor.
	 * 
	 * @param cursor
	 *            Cursor being used.
	 * @param fastAccesColumnName
	 *            Fast access column name. Should be integer / long type and sorted ascending.
	 * @return Index accessor implementation or <code>null</code> if given cursor does not have
	 *         the requested column.
	 */
	public static IndexAccessor createAccessor(Cursor cursor, String fastAccesColumnName) {
		if (null == cursor) {
			throw new IllegalArgumentException("Cursor is null");
		}

		// Store initial column name
		String columnName = fastAccesColumnName;
		// A null name means the default column, so both overloads share one path.
		if (null == columnName) {
			columnName = IndexAccessorCommon.DEF_FAST_ACCESS_COLUMN_NAME;
		}

		// Return index accessor instance or null if column could not be found
		return ((-1 != cursor.getColumnIndex(columnName)) ? (cursor instanceof NativeCursor ? new IndexAccessorRa(
																								cursor, columnName)
																: new IndexAccessorCommon(
																							cursor, columnName))
															: null);
	}
}
