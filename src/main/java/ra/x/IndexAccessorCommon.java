package ra.x;

import android.database.Cursor;

/**
 * Common accessor implementation working with any cursor.
 */
public class IndexAccessorCommon extends IndexAccessor {
	/** Default fast access column name if not specified. */
	public static final String DEF_FAST_ACCESS_COLUMN_NAME = IndexAccessor.DEF_FAST_ACCESS_COLUMN_NAME;

	/** Row block size of the first-level index. */
	private static final int ANDROID_SQLITE_DESIRED_TABLE_BLOCK_SIZE = 100;

	/** Current column index (no initialiser: the super constructor has already built the index). */
	private int fastAccessColumnIdx;

	/** First-level index. */
	private long[] firstLevelIndex;

	/**
	 * Creates index accessor for given cursor using the default fast access column.
	 * 
	 * @param cursor
	 *            Cursor being used.
	 */
	protected IndexAccessorCommon(Cursor cursor) {
		super(cursor);
	}

	/**
	 * Creates index accessor for given cursor.
	 * 
	 * @param cursor
	 *            Cursor being used.
	 * @param fastAccesColumnName
	 *            Fast access column name. Should be integer / long type and sorted ascending.
	 */
	IndexAccessorCommon(Cursor cursor, String fastAccesColumnName) {
		super(cursor, fastAccesColumnName);
	}

	@Override
	public int locate(long speedColValue) {
		synchronized (syncObject) {
			// Check that gather success
			if (!isValid()) {
				return IndexAccessor.POSITION_UNDEFINED;
			}

			// Determine place for search
			int blockToLoadIdx = IndexAccessor.POSITION_UNDEFINED;
			// This takes the first entry not below the value, so the value lies in the block before
			// that entry or at its start. It relies on the column being sorted ascending.
			for (int idx = 0; idx < firstLevelIndex.length; idx++) {
				if (speedColValue > firstLevelIndex[idx]) {
					continue;
				}

				blockToLoadIdx = idx;
				break;
			}

			// Can't locate
			if (IndexAccessor.POSITION_UNDEFINED == blockToLoadIdx) {
				// No first-level entry is at or above the value, so it lies past the indexed range
				// and the result stays POSITION_UNDEFINED.
				blockToLoadIdx = IndexAccessor.POSITION_UNDEFINED;
			} // Search in block data
			else {
				// The scan covers that block and the one before, clipped to the row count. For
				// example, entry 2 of 250 rows scans positions 100 to 249.
				int startPos = Math.max(blockToLoadIdx - 1, 0) * ANDROID_SQLITE_DESIRED_TABLE_BLOCK_SIZE;
				int endPos = Math.min((blockToLoadIdx + 1) * ANDROID_SQLITE_DESIRED_TABLE_BLOCK_SIZE,
										cursor.getCount());
				blockToLoadIdx = IndexAccessor.POSITION_UNDEFINED;
				for (int idx = startPos; idx < endPos; idx++) {
					if (cursor.moveToPosition(idx)
						&& (speedColValue == cursor.getLong(fastAccessColumnIdx))) {
						blockToLoadIdx = idx;
						break;
					}
				}
			}

			return blockToLoadIdx;
		}
	}

	@Override
	protected void deactivateInner() {
		fastAccessColumnIdx = IndexAccessor.POSITION_UNDEFINED;
		firstLevelIndex = null;
	}

	@Override
	protected boolean initInner() {
		int totalCount = cursor.getCount();

		// Get column index
		fastAccessColumnIdx = cursor.getColumnIndex(fastAccessColumnName);
		// A missing column throws here, even though the factory already checked it under the
		// caller's name.
		if (POSITION_UNDEFINED == fastAccessColumnIdx) {
			throw new IllegalArgumentException("There is no column named \""
												+ fastAccessColumnName + "\" in cursor");
		}
		// This is the ceiling of rows divided by block size. 250 rows give 3 blocks, 200 rows give
		// 2.
		int blockCount = (totalCount / ANDROID_SQLITE_DESIRED_TABLE_BLOCK_SIZE)
							+ ((0 == (totalCount % ANDROID_SQLITE_DESIRED_TABLE_BLOCK_SIZE))
								? 0
								: 1);

		// Initialize first-level index.
		firstLevelIndex = new long[blockCount];
		// Every entry except the last holds the column value at its block's first row, for example
		// at positions 0 and 100.
		for (int idx = 0; idx < (blockCount - 1); idx++) {
			cursor.moveToPosition(idx * ANDROID_SQLITE_DESIRED_TABLE_BLOCK_SIZE);
			firstLevelIndex[idx] = cursor.getLong(fastAccessColumnIdx);
		}

		// Load last position
		cursor.moveToLast();
		// This is only reached when getCount() is above zero, so blockCount is at least 1 and the
		// index is in range.
		firstLevelIndex[firstLevelIndex.length - 1] = cursor.getLong(fastAccessColumnIdx);

		// Return result
		return (firstLevelIndex != null);
	}
}
