package ra.x;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.DataSetObserver;

/**
 * Index accessor. Utility class designed to create index on cursor and emulate access by specified
 * field.
 */
public abstract class IndexAccessor {
	/** Default fast access column name if not specified. */
	public static final String DEF_FAST_ACCESS_COLUMN_NAME = "pk$join$column";

	/** Fast access column name. */
	protected final String fastAccessColumnName;

	/** Current cursor. */
	protected final Cursor cursor;

	/** Lock object. */
	protected final Object syncObject = new Object();

	/** Cursor data changed listener. */
	protected final DataSetObserver cursorDataChangeListener = new DataSetObserver() {
		// On a data change the index is rebuilt, but only if the cursor has rows.
		@Override
		public void onChanged() {
			init();
			super.onChanged();
		}

		// Once the cursor is invalidated, the index is dropped and locate reports no position.
		@Override
		public void onInvalidated() {
			deactivate();
			super.onInvalidated();
		}
	};

	/** Constant value that means that position is not defined. */
	public static final int POSITION_UNDEFINED = -1;

	/** Flag indicating that accessor is valid and have data. */
	private boolean isValid = false;

	/**
	 * Creates index accessor for given cursor.
	 * 
	 * @param cursor
	 *            Cursor being used.
	 * @param fastAccessColumnName
	 *            Fast access column name. Should be integer / long type and sorted ascending.
	 */
	@SuppressLint("DefaultLocale")
	protected IndexAccessor(Cursor cursor, String fastAccessColumnName) {
		super();

		if (null == cursor) {
			throw new IllegalArgumentException("Cursor should not be null");
		}

		if (null == fastAccessColumnName) {
			throw new IllegalArgumentException("fastAccessColumnName should not be null");
		}

		this.cursor = cursor;
		// The observer is registered before init(), so a change arriving after construction
		// rebuilds the index.
		this.cursor.registerDataSetObserver(cursorDataChangeListener);

		// The name is lowercased here, so cursor lookups always use the lowercased form.
		this.fastAccessColumnName = fastAccessColumnName.toLowerCase();

		init();
	}

	/**
	 * Creates index accessor for given cursor using the default fast access column.
	 * 
	 * @param cursor
	 *            Cursor being used.
	 */
	protected IndexAccessor(Cursor cursor) {
		this(cursor, DEF_FAST_ACCESS_COLUMN_NAME);
	}

	/**
	 * Initiates the index if the cursor has rows and updates validity according to the result.
	 */
	protected void init() {
		synchronized (syncObject) {
			// With zero rows the old index is released and validity is cleared.
			if (cursor.getCount() > 0) {
				// Old data is released before the rebuild, so initInner always starts from a
				// cleared state.
				deactivateInner();
				setValid(initInner());
			} else {
				deactivate();
			}
		}
	}

	/** Deactivates index, removing data. */
	protected void deactivate() {
		synchronized (syncObject) {
			setValid(false);
			deactivateInner();
		}
	}

	/**
	 * Toggles state of data.
	 * 
	 * @param isValid
	 *            New data validity.
	 */
	protected void setValid(boolean isValid) {
		this.isValid = isValid;
	}

	/**
	 * Indicates data validity.
	 * 
	 * @return <code>true</code> if accessor valid.
	 */
	protected boolean isValid() {
		return isValid;
	}

	/**
	 * Locates the row position by {fastAccessColumnName} value.
	 * 
	 * @param id
	 *            {fastAccessColumnName} value to locate (requires {fastAccessColumnName} value to
	 *            be {@link Integer} or {@link Long} type).
	 * 
	 * @return Located position or {@link IndexAccessor#POSITION_UNDEFINED} if position not found.
	 */
	public abstract int locate(long id);

	/** Releases index data. */
	protected abstract void deactivateInner();

	/**
	 * Initiates the index.
	 * 
	 * @return <code>true</code> if index was created.
	 */
	protected abstract boolean initInner();
}
