/*
 * Wraps a native SQLite cursor, identified by an int handle built from a database handle and a
 * statement pointer, and implements the inherited internal* hooks by passing that handle to native
 * methods. Column names are read once in the constructor, uppercased, and kept both as an array
 * and as a name-to-index map, so lookups ignore case. A handle of zero marks the cursor closed.
 * Close and finalize destroy the native cursor and zero the handle, while deactivate and requery
 * only deactivate it natively and reset the cached members.
 */
package ra.sqlite;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;

import ra.sqlite.exceptions.NoSuchCursorException;
import ra.sqlite.exceptions.NoSuchDatabaseException;

public class SQLiteCursor extends AbstractCursor implements NativeCursor {

	private static final String TAG = "SQLiteCursor";
	
	/**
	 * Zero means no native cursor: internalIsClosed tests for it, and internalClose and finalize
	 * set it.
	 */
	private static final int CURSOR_HANDLE_UNDEFINED = 0;
	
	protected int cursorHandle;
	protected int columnCount = 0;
	/**
	 * Keys are uppercased column names, so internalGetColumnIndex matches regardless of case; if
	 * two columns share a name, put keeps the last index.
	 */
	protected final HashMap<String, Integer> columnNames = new HashMap<String, Integer>();
	private String[] mColumnNames;
	
	
	/**
	 * The native cursor is created first because every later native call needs its handle; for
	 * columns "id" and "Name" this caches {"ID","NAME"} and the map ID→0, NAME→1.
	 */
	SQLiteCursor(int handleDatabase, long stmt){
		cursorHandle = createCursor(handleDatabase, stmt);
		resetCursorMembers();
		columnCount = columnCount(cursorHandle);
		mColumnNames = new String[columnCount];
		String tempKey;
		for(int i = 0; i < columnCount; i++){
			tempKey = columnName(cursorHandle, i).toUpperCase();
			mColumnNames[i] = tempKey;
			columnNames.put(tempKey, i);
		}
	}
	
	@Override
	public int getHandle(){
		synchronized (selfOperationsLock) {
			return cursorHandle;
		}
	}
	
	
	native int createCursor(int handleDatabase, long stmt) throws NoSuchDatabaseException;
	native void destroyCursor(int cursor) throws NoSuchCursorException;
	native void deactivateCursor(int cursor) throws NoSuchCursorException;
	native void resetCursor(int cursor) throws NoSuchCursorException;
	native int rowsCount(int cursor) throws NoSuchCursorException;
	native int moveTo(int cursor, int newPosition) throws NoSuchCursorException;
	native String columnName(int cursor, int columnIndex) throws NoSuchCursorException;
	native int columnCount(int cursor) throws NoSuchCursorException;
	native int columnType(int cursor, int columnIndex) throws NoSuchCursorException;
	native long columnInt64Value(int cursor, int columnIndex) throws NoSuchCursorException;
	native double columnDoubleValue(int cursor, int columnIndex) throws NoSuchCursorException;
	native String columnStringValue(int cursor, int columnIndex) throws NoSuchCursorException;
	native int columnIsNull(int cursor, int columnIndex) throws NoSuchCursorException;
	native byte[] columnByteBufferValue(int cursor, int columnIndex) throws NoSuchCursorException;
	
	@Override
	protected int internalGetType(int column) {
		return columnType(cursorHandle, column);
	}

	@Override
	protected String internalGetColumnName(int column) {
		String result;
		// A negative or too-large index, or a closed cursor whose names were nulled, gives null
		// instead of throwing.
		if (mColumnNames != null && column >= 0 && column < columnCount) {
			result = mColumnNames[column].toUpperCase();
		} else {
		 	result = null;
		}
		return result;
	}

	@Override
	protected String[] internalGetColumnNames() {
		return mColumnNames;
	}

	@Override
	protected int internalGetColumnIndex(String columnName) {
		// The name is uppercased to match the stored keys, and an unknown name gives -1.
		Integer i = columnNames.get(columnName.toUpperCase());

		return i == null ? -1 : i;
	}

	@Override
	protected int internalMoveTo(int position) {
		return moveTo(cursorHandle, position);
	}

	@Override
	protected int internalGetColumnCount() {
		return columnCount;
	}

	@Override
	protected Number internalGetInt64(int column) {
		return columnInt64Value(cursorHandle, column);
	}

	@Override
	protected Number internalGetDouble(int column) {
		return columnDoubleValue(cursorHandle, column);
	}

	@Override
	protected byte[] internalGetBlob(int column) {
		return columnByteBufferValue(cursorHandle, column);
	}

	@Override
	protected String internalGetString(int column) {
		return columnStringValue(cursorHandle, column);
	}

	@Override
	protected boolean internalGetIsNull(int column) {
		// The native side reports null as 1; any other value counts as not null.
		return 1 == columnIsNull(cursorHandle, column);
	}
	
	@Override
	protected void internalDeactivate() {
		try {
			// The native call is skipped when the cursor is already closed or deactivated; the
			// finally block still sets the flag even if the native call throws.
			if(!internalIsClosed() && !deactivated) {
				deactivateCursor(cursorHandle);
			}
		} finally {
			deactivated = true;
			resetCursorMembers();
			deactivateInternal();
		}
	}
	
	@Override
	protected void internalRequery() {
		try{
			// Members are reset and the deactivated flag cleared even if the native call throws,
			// but requeryInternal runs only when no exception escapes.
			deactivateCursor(cursorHandle);
		} finally {
			resetCursorMembers();
			deactivated = false;
		}
		requeryInternal();
	}
	
	@Override
	protected boolean internalIsClosed() {
		return cursorHandle == CURSOR_HANDLE_UNDEFINED;
	}
	
	@Override
	protected void internalClose() {
		try {
			// The finally block zeroes the handle and clears the names even if destroyCursor
			// throws, so the cursor counts as closed afterwards.
			if(cursorHandle != CURSOR_HANDLE_UNDEFINED){
				destroyCursor(cursorHandle);
			}
		} finally {
			cursorHandle = CURSOR_HANDLE_UNDEFINED;
			mColumnNames = null;
			columnNames.clear();
			resetCursorMembers();
			contentObservable.unregisterAll();
			deactivateInternal();
		}
	}
	
	@Override
	protected int internalRowsCount() {
		if(cursorHandle != CURSOR_HANDLE_UNDEFINED){
			// -1 means the count has not been fetched yet, so the native count is cached after the
			// first call; inRow is set when at least one row exists, and a closed cursor reports
			// 0.
			if(-1 == rowsCount){
				rowsCount = rowsCount(cursorHandle);
				inRow = rowsCount > 0;
			}
		} else {
			rowsCount = 0;
		}
		return rowsCount;
	}
	
	@Override
	public void setExtras(Bundle arg0) {
	}
	
	@Override
	protected void finalize(){
		// If close was never called, finalize unregisters the observer and destroys the native
		// cursor itself.
		if(null != selfObserver && null != contentResolver && true == selfObserverRegistered){
			contentResolver.unregisterContentObserver(selfObserver);
			selfObserverRegistered = false;
		}
		if(!internalIsClosed()){
			try {
				destroyCursor(cursorHandle);
			} finally {
				cursorHandle = CURSOR_HANDLE_UNDEFINED;
			}
		}
	}

	@Override
	public Uri getNotificationUri() {
		return null;
	}
}
