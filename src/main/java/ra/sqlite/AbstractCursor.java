/*
 * Every public read and move takes selfOperationsLock, so a subclass's hooks run one at a time per
 * cursor; the lock is reentrant, which lets move and moveToLast call moveToPosition while holding
 * it. Value getters check the position against internalRowsCount and the column against
 * internalGetColumnCount before reading the typed hook, and narrower types are cast down from
 * getLong and getDouble. Changes at a ContentResolver URI reach contentObservable through
 * selfObserver; deactivateInternal and requeryInternal are protected helpers that drop or restore
 * that link.
 */
package ra.sqlite;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObservable;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

/**
 * Base of the native cursors: keeps the position, the observers and the close, deactivate and
 * requery bookkeeping, and reaches the data only through the internal hooks.
 */
public abstract class AbstractCursor implements Cursor {
	/**
	 * Guards position and each hook call made by the public methods.
	 */
	protected final Object selfOperationsLock = new Object();
	/** Row count, or -1 while not fetched. */
	protected int rowsCount = -1;
	/**
	 * True only after a move landed exactly on the row it asked for.
	 */
	protected boolean inRow = false;
	/**
	 * Runs from -1 (before the first row) to the row count (after the last).
	 */
	private int position = -1;
	protected boolean deactivated = false;
	protected final ContentObservable contentObservable = new ContentObservable();
	protected final DataSetObservable dataSetObservable = new DataSetObservable();
	/**
	 * Created once by setNotificationUri and reused later; it forwards each change to
	 * contentObservable.
	 */
	protected ContentObserver selfObserver;
	protected ContentResolver contentResolver;
	/**
	 * Tells whether selfObserver is registered with contentResolver, so it is not registered twice
	 * or unregistered when absent.
	 */
	protected boolean selfObserverRegistered = false;
	private Uri notifyUri;

	protected abstract int internalGetType(int column);

	protected abstract String internalGetColumnName(int column);

	protected abstract String[] internalGetColumnNames();

	protected abstract int internalGetColumnIndex(String columnName);

	/** Moves the native cursor; gives the position reached, or -1 when there is no such row. */
	protected abstract int internalMoveTo(int position);

	protected abstract int internalGetColumnCount();

	protected abstract Number internalGetInt64(int column);

	protected abstract Number internalGetDouble(int column);

	protected abstract byte[] internalGetBlob(int column);

	protected abstract String internalGetString(int column);

	protected abstract boolean internalGetIsNull(int column);

	protected abstract void internalDeactivate();

	protected abstract void internalRequery();

	protected abstract boolean internalIsClosed();

	protected abstract void internalClose();

	protected abstract int internalRowsCount();

	/**
	 * Back to the not-fetched state, with the position before the first row.
	 */
	protected void resetCursorMembers() {
		rowsCount = -1;
		position = -1;
		inRow = false;
	}

	/** Stops watching the notification URI and tells data set observers the data is gone. */
	protected void deactivateInternal() {
		// Skipped when no URI was set or the cursor was already deactivated.
		if (selfObserverRegistered) {
			contentResolver.unregisterContentObserver(selfObserver);
			selfObserverRegistered = false;
		}
		dataSetObservable.notifyInvalidated();
	}

	/** Watches the notification URI again and tells data set observers the data changed. */
	protected void requeryInternal() {
		// Registers again only if a URI was set earlier (selfObserver exists) and it is not
		// registered now.
		if (selfObserver != null && !selfObserverRegistered) {
			contentResolver.registerContentObserver(notifyUri, true, selfObserver);
			selfObserverRegistered = true;
		}
		dataSetObservable.notifyChanged();
	}

	/**
	 * Throws while the cursor is before the first row or after the last, and for a column outside
	 * 0 to count-1. With 3 rows at position 3, for example, it reports index 3, size 3.
	 */
	private void checkRowAndColumn(int column) {
		int count = internalRowsCount();
		if (position < 0 || position >= count) {
			throw new CursorIndexOutOfBoundsException(position, count);
		}
		if (column < 0 || column >= internalGetColumnCount()) {
			throw new CursorIndexOutOfBoundsException("Requested column: " + column + ", # of columns: "
					+ internalGetColumnCount());
		}
	}

	@Override
	public int getCount() {
		synchronized (selfOperationsLock) {
			return internalRowsCount();
		}
	}

	@Override
	public int getPosition() {
		synchronized (selfOperationsLock) {
			return position;
		}
	}

	@Override
	public boolean moveToPosition(int newPosition) {
		synchronized (selfOperationsLock) {
			int count = internalRowsCount();
			// Any target past the end parks after the last row: with 5 rows, moveToPosition(9)
			// leaves position 5 and returns false. On an empty cursor even 0 lands here.
			if (newPosition >= count) {
				position = count;
				inRow = false;
				return false;
			}
			// Negative targets park before the first row.
			if (newPosition < 0) {
				position = -1;
				inRow = false;
				return false;
			}
			// No native move is made when the cursor is already there.
			if (newPosition == position) {
				return true;
			}
			// The hook may not reach the row. position takes whatever it reached, -1 when there is
			// no such row, and inRow and the result are true only on an exact hit.
			position = internalMoveTo(newPosition);
			inRow = position == newPosition;
			return inRow;
		}
	}

	@Override
	public boolean move(int offset) {
		synchronized (selfOperationsLock) {
			// The move is relative, so from -1 moveToNext reaches row 0, and from count
			// moveToPrevious reaches the last row.
			return moveToPosition(position + offset);
		}
	}

	@Override
	public boolean moveToFirst() {
		return moveToPosition(0);
	}

	@Override
	public boolean moveToLast() {
		synchronized (selfOperationsLock) {
			// On an empty cursor this asks for -1 and so ends before the first row.
			return moveToPosition(internalRowsCount() - 1);
		}
	}

	@Override
	public boolean moveToNext() {
		return move(1);
	}

	@Override
	public boolean moveToPrevious() {
		return move(-1);
	}

	@Override
	public boolean isFirst() {
		synchronized (selfOperationsLock) {
			return position == 0 && internalRowsCount() != 0;
		}
	}

	@Override
	public boolean isLast() {
		synchronized (selfOperationsLock) {
			int count = internalRowsCount();
			return position == count - 1 && count != 0;
		}
	}

	@Override
	public boolean isBeforeFirst() {
		synchronized (selfOperationsLock) {
			// An empty cursor counts as both before the first row and after the last.
			return internalRowsCount() == 0 || position == -1;
		}
	}

	@Override
	public boolean isAfterLast() {
		synchronized (selfOperationsLock) {
			int count = internalRowsCount();
			return count == 0 || position == count;
		}
	}

	@Override
	public int getColumnIndex(String columnName) {
		synchronized (selfOperationsLock) {
			return internalGetColumnIndex(columnName);
		}
	}

	@Override
	public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
		int index = getColumnIndex(columnName);
		// getColumnIndex gives a negative value for an unknown name.
		if (index < 0) {
			throw new IllegalArgumentException("column '" + columnName + "' does not exist");
		}
		return index;
	}

	@Override
	public String getColumnName(int columnIndex) {
		synchronized (selfOperationsLock) {
			return internalGetColumnName(columnIndex);
		}
	}

	@Override
	public String[] getColumnNames() {
		synchronized (selfOperationsLock) {
			return internalGetColumnNames();
		}
	}

	@Override
	public int getColumnCount() {
		synchronized (selfOperationsLock) {
			return internalGetColumnCount();
		}
	}

	@Override
	public byte[] getBlob(int columnIndex) {
		synchronized (selfOperationsLock) {
			checkRowAndColumn(columnIndex);
			return internalGetBlob(columnIndex);
		}
	}

	@Override
	public String getString(int columnIndex) {
		synchronized (selfOperationsLock) {
			checkRowAndColumn(columnIndex);
			return internalGetString(columnIndex);
		}
	}

	@Override
	public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
		String result = getString(columnIndex);
		if (result == null) {
			buffer.sizeCopied = 0;
			return;
		}
		// The buffer's array is reused when it is long enough; otherwise a new array of exactly
		// the string's length replaces it. sizeCopied tells how many chars are valid.
		if (buffer.data == null || buffer.data.length < result.length()) {
			buffer.data = result.toCharArray();
		} else {
			result.getChars(0, result.length(), buffer.data, 0);
		}
		buffer.sizeCopied = result.length();
	}

	@Override
	public short getShort(int columnIndex) {
		// Narrowing cast: only the low 16 bits are kept, so 70000 reads as 4464.
		return (short) getLong(columnIndex);
	}

	@Override
	public int getInt(int columnIndex) {
		return (int) getLong(columnIndex);
	}

	@Override
	public long getLong(int columnIndex) {
		synchronized (selfOperationsLock) {
			checkRowAndColumn(columnIndex);
			// The hook gives a Number; longValue converts it and truncates a fractional value.
			return internalGetInt64(columnIndex).longValue();
		}
	}

	@Override
	public float getFloat(int columnIndex) {
		return (float) getDouble(columnIndex);
	}

	@Override
	public double getDouble(int columnIndex) {
		synchronized (selfOperationsLock) {
			checkRowAndColumn(columnIndex);
			return internalGetDouble(columnIndex).doubleValue();
		}
	}

	@Override
	public boolean isNull(int columnIndex) {
		synchronized (selfOperationsLock) {
			checkRowAndColumn(columnIndex);
			return internalGetIsNull(columnIndex);
		}
	}

	/** Gives the Cursor.FIELD_TYPE_* code of the value. */
	@Override
	public int getType(int columnIndex) {
		synchronized (selfOperationsLock) {
			checkRowAndColumn(columnIndex);
			return internalGetType(columnIndex);
		}
	}

	@Override
	public void deactivate() {
		synchronized (selfOperationsLock) {
			internalDeactivate();
		}
	}

	/** A closed cursor cannot be requeried. */
	@Override
	public boolean requery() {
		synchronized (selfOperationsLock) {
			if (internalIsClosed()) {
				return false;
			}
			internalRequery();
			return true;
		}
	}

	@Override
	public void close() {
		synchronized (selfOperationsLock) {
			internalClose();
		}
	}

	@Override
	public boolean isClosed() {
		synchronized (selfOperationsLock) {
			return internalIsClosed();
		}
	}

	@Override
	public void registerContentObserver(ContentObserver observer) {
		contentObservable.registerObserver(observer);
	}

	/** Closing unregistered every content observer already. */
	@Override
	public void unregisterContentObserver(ContentObserver observer) {
		if (!isClosed()) {
			contentObservable.unregisterObserver(observer);
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		dataSetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataSetObservable.unregisterObserver(observer);
	}

	/**
	 * Changes at uri reach this cursor's content observers until it is deactivated or closed.
	 */
	@Override
	public void setNotificationUri(ContentResolver cr, Uri uri) {
		synchronized (selfOperationsLock) {
			// The old registration is dropped first, so the observer never listens to two URIs.
			if (selfObserverRegistered) {
				contentResolver.unregisterContentObserver(selfObserver);
			}
			notifyUri = uri;
			contentResolver = cr;
			if (selfObserver == null) {
				// It has no handler, so onChange runs on the thread the resolver notifies on.
				selfObserver = new ContentObserver(null) {
					@Override
					public void onChange(boolean selfChange) {
						contentObservable.dispatchChange(selfChange, null);
					}
				};
			}
			contentResolver.registerContentObserver(notifyUri, true, selfObserver);
			selfObserverRegistered = true;
		}
	}

	@Override
	public boolean getWantsAllOnMoveCalls() {
		return false;
	}

	@Override
	public Bundle getExtras() {
		// No extras; respond ignores its argument and also gives the empty bundle.
		return Bundle.EMPTY;
	}

	@Override
	public Bundle respond(Bundle extras) {
		return Bundle.EMPTY;
	}
}
