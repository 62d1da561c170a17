/*
 * Contract of the engine: cursors are created, opened, locked and changed by CursorOrder, and
 * openCursor and openCursorA can take a lock id. SQL comes from a SqlCommandSource and runs as one
 * command or as a block. Listeners follow cursor data, tags or disconnection, and getProcessor
 * exposes the QProcessor that runs the SQL.
 */
package ra.dbengine.interfaces;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.UUID;

import ra.dbengine.CursorOrder;
import ra.dbengine.QProcessor;
import ra.dbengine.exceptions.DbIncorrectVersionException;
import ra.dbengine.exceptions.DbOpenErrorException;

public interface DbEngine {
	Cursor createCursor(CursorOrder cursorOrder);

	Cursor openCursorA(CursorOrder cursorOrder);

	Cursor openCursorA(CursorOrder cursorOrder, String lockId);

	Cursor openCursor(CursorOrder cursorOrder);

	Cursor openCursor(CursorOrder cursorOrder, String lockId);

	void lockCursor(UUID cursorUuid, String lockId);

	void changeCursorA(CursorOrder cursorOrder);

	void changeCursor(CursorOrder cursorOrder);

	void execute(SqlCommandSource sqlSrc);

	void executeBlock(SqlCommandSource sqlSrc);

	QProcessor getProcessor();

	void dbDisconnect();

	/**
	 * Declares the same two exceptions as QProcessor.start and DbProvider.get, for a version
	 * mismatch or a failed open.
	 */
	void dbConnect() throws DbIncorrectVersionException, DbOpenErrorException;

	void registerCursorDataChangeListener(CursorOrder cursorOrder, ChangeListener listener);

	void unRegisterCursorDataChangeListener(CursorOrder cursorOrder, ChangeListener listener);

	void registerTagChangeListener(String[] tags, ChangeListener listener);

	void unRegisterTagChangeListener(String[] tags, ChangeListener listener);

	void registerDbDisconnectingListener(DbDisconnectingListener listener);

	void unRegisterDbDisconnectingListener(DbDisconnectingListener listener);

	void notifyEventPropeller(String[] tags);

	/**
	 * The row operations take the arguments of SQLiteDatabase's insert, delete, update and
	 * replace, in the same order.
	 */
	long insert(String table, String nullColumnHack, ContentValues values);

	int delete(String table, String whereClause, String[] whereArgs);

	int update(String table, ContentValues values, String whereClause, String[] whereArgs);

	void execBind(String singleSql, Object[] args);

	void execBind(SqlCommandSource sqlSrc, Object[] args);

	long replace(String table, String nullColumnHack, ContentValues values);
}
