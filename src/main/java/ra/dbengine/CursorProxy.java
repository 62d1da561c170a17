/*
 * Wraps a real Cursor behind an object whose identity and UUID stay fixed, so replaceCursorWith
 * can swap the underlying cursor while callers keep their reference. Each cursor call is forwarded
 * under the proxy's own lock. Client data-set and content observers are kept in weak-reference
 * lists. One internal observer of each kind is registered on the real cursor only while its list
 * exists, and it fans events out to a snapshot of the clients. Callbacks arriving through
 * ChangeListener become data-set change notifications.
 */
package ra.dbengine;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import ra.dbengine.interfaces.ChangeListener;
import ra.dbengine.interfaces.CursorTechHole;
import ra.dbengine.utils.NullCursor;
import ra.dbengine.utils.WeakRefList;
import ra.sqlite.NativeCursor;

@SuppressWarnings("deprecation")
class CursorProxy implements Cursor, NativeCursor, CursorTechHole, ChangeListener {

	/**
	 * Internal content observer registered on the real cursor; it relays each change to the client
	 * content observers.
	 */
	protected class ProxyContentObserver extends ContentObserver {
		public ProxyContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			// Returns true so the proxy also receives self-changes, which onChange then filters
			// per client.
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			for( ContentObserver ob : getArray() ) {
				// A self-change reaches only clients that accept self notifications, while any
				// other change reaches every client. E.g. with client A accepting self
				// notifications and client B not, onChange(true) calls only A and onChange(false)
				// calls both.
				if( (selfChange && ob.deliverSelfNotifications()) ||
					(!selfChange) )
				ob.onChange(selfChange);
			}
		}

		private final ContentObserver[] getArray() {
			// Starts as an empty array so that, when no list exists, the loop simply does nothing.
			ContentObserver[] result = new ContentObserver[0];
			synchronized (CursorProxy.this) {
				if (mContentObservers != null) {
					// The snapshot is taken under the lock and the callbacks run outside it, so a
					// client may register or unregister during its callback without altering the
					// array being iterated.
					result = mContentObservers.asArray(result);
					// If the list reports size zero, e.g. because the weakly held clients are
					// gone, the internal observer is unregistered and the list dropped.
					checkNhandleNoMoreContentObservers();
				}
			}
			return result;
		}
	}

	/**
	 * Not final because replaceCursorWith swaps it; it starts as a NullCursor when no cursor is
	 * given, and finalize clears it.
	 */
	protected Cursor mRealCursor;
	protected final UUID mUUID;
	/**
	 * Null when the constructing thread had no Looper; content observers are then ignored.
	 */
	protected final ContentObserver mContentObserver;
	/**
	 * Null while no client observer is registered. A non-null list means mDataSetObserver is
	 * registered on the real cursor, and mContentObservers follows the same rule for
	 * mContentObserver.
	 */
	protected WeakRefList<DataSetObserver> mDataSetObservers = null;
	protected WeakRefList<ContentObserver> mContentObservers = null;
	/**
	 * The single data-set observer placed on the real cursor; it relays onChanged and
	 * onInvalidated to a snapshot of the clients, skipping null entries.
	 */
	protected final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			for( DataSetObserver o : getArray() ) {
				if(o != null) o.onChanged();
			}
		}

		@Override
		public void onInvalidated() {
			for( DataSetObserver o : getArray() ) {
				if(o != null) o.onInvalidated();
			}
		}

		private final DataSetObserver[] getArray() {
			DataSetObserver[] result = new DataSetObserver[0];
			synchronized (CursorProxy.this) {
				if (mDataSetObservers != null) {
					result = mDataSetObservers.asArray(result);
					checkNhandleNoMoreDataSetObservers();
				}
			}
			return result;
		}
	};

	public CursorProxy(UUID uuid) {
		// Starting with a NullCursor gives forwarded calls a target before a real cursor is
		// supplied through replaceCursorWith.
		this(new NullCursor(), uuid);
	}

	public CursorProxy(Cursor cursor, UUID uuid) {
		this.mRealCursor = cursor;
		this.mUUID = uuid;
		// new Handler() needs a Looper on the current thread, so the observer is only created when
		// one exists, and its changes are then delivered on that thread.
		mContentObserver = Looper.myLooper() == null ? null : new ProxyContentObserver(
				new Handler());
	}

	@Override
	public void onChanged(Object sender) {
		// Any change reported through ChangeListener is forwarded as a data-set change to the
		// client observers.
		notifyDataChanged();
	}

	@Override
	public int getCount() {
		// Every forwarded call locks the proxy, so it cannot run against a cursor that
		// replaceCursorWith is swapping out at the same moment.
		synchronized (this) {
			return mRealCursor.getCount();
		}
	}

	@Override
	public int getPosition() {
		synchronized (this) {
			return mRealCursor.getPosition();
		}
	}

	@Override
	public boolean move(int offset) {
		synchronized (this) {
			return mRealCursor.move(offset);
		}
	}

	@Override
	public boolean moveToPosition(int position) {
		synchronized (this) {
			return mRealCursor.moveToPosition(position);
		}
	}

	@Override
	public boolean moveToFirst() {
		synchronized (this) {
			return mRealCursor.moveToFirst();
		}
	}

	@Override
	public boolean moveToLast() {
		synchronized (this) {
			return mRealCursor.moveToLast();
		}
	}

	@Override
	public boolean moveToNext() {
		synchronized (this) {
			return mRealCursor.moveToNext();
		}
	}

	@Override
	public boolean moveToPrevious() {
		synchronized (this) {
			return mRealCursor.moveToPrevious();
		}
	}

	@Override
	public boolean isFirst() {
		synchronized (this) {
			return mRealCursor.isFirst();
		}
	}

	@Override
	public boolean isLast() {
		synchronized (this) {
			return mRealCursor.isLast();
		}
	}

	@Override
	public boolean isBeforeFirst() {
		synchronized (this) {
			return mRealCursor.isBeforeFirst();
		}
	}

	@Override
	public boolean isAfterLast() {
		synchronized (this) {
			return mRealCursor.isAfterLast();
		}
	}

	@Override
	public int getColumnIndex(String columnName) {
		synchronized (this) {
			return mRealCursor.getColumnIndex(columnName);
		}
	}

	@Override
	public int getColumnIndexOrThrow(String columnName)
			throws IllegalArgumentException {
		synchronized (this) {
			return mRealCursor.getColumnIndexOrThrow(columnName);
		}
	}

	@Override
	public String getColumnName(int columnIndex) {
		synchronized (this) {
			return mRealCursor.getColumnName(columnIndex);
		}
	}

	@Override
	public String[] getColumnNames() {
		synchronized (this) {
			return mRealCursor.getColumnNames();
		}
	}

	@Override
	public int getColumnCount() {
		synchronized (this) {
			return mRealCursor.getColumnCount();
		}
	}

	@Override
	public byte[] getBlob(int columnIndex) {
		synchronized (this) {
			return mRealCursor.getBlob(columnIndex);
		}
	}

	@Override
	public String getString(int columnIndex) {
		synchronized (this) {
			return mRealCursor.getString(columnIndex);
		}
	}

	@Override
	public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
		synchronized (this) {
			mRealCursor.copyStringToBuffer(columnIndex, buffer);
		}
	}

	@Override
	public short getShort(int columnIndex) {
		synchronized (this) {
			return mRealCursor.getShort(columnIndex);
		}
	}

	@Override
	public int getInt(int columnIndex) {
		synchronized (this) {
			return mRealCursor.getInt(columnIndex);
		}
	}

	@Override
	public long getLong(int columnIndex) {
		synchronized (this) {
			return mRealCursor.getLong(columnIndex);
		}
	}

	@Override
	public float getFloat(int columnIndex) {
		synchronized (this) {
			return mRealCursor.getFloat(columnIndex);
		}
	}

	@Override
	public double getDouble(int columnIndex) {
		synchronized (this) {
			return mRealCursor.getDouble(columnIndex);
		}
	}

	@Override
	public boolean isNull(int columnIndex) {
		synchronized (this) {
			return mRealCursor.isNull(columnIndex);
		}
	}

	@Override
	public int getType(int columnIndex) {
		synchronized (this) {
			return mRealCursor.getType(columnIndex);
		}
	}

	@Override
	public void deactivate() {
		synchronized (this) {
			// The null check covers the field being cleared by finalize.
			if (mRealCursor != null)
				mRealCursor.deactivate();
		}
	}

	@Override
	public boolean requery() {
		synchronized (this) {
			return mRealCursor.requery();
		}
	}

	@Override
	public void close() {
		synchronized (this) {
			mRealCursor.close();
		}
	}

	@Override
	public boolean isClosed() {
		synchronized (this) {
			return mRealCursor.isClosed();
		}
	}

	@Override
	public void registerContentObserver(ContentObserver o) {
		addContentObserver(o);
	}

	@Override
	public void unregisterContentObserver(ContentObserver o) {
		removeContentObserver(o);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver o) {
		addDataSetObserver(o);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver o) {
		removeDataSetObserver(o);
	}

	@Override
	public void setNotificationUri(ContentResolver cr, Uri uri) {
		synchronized (this) {
			mRealCursor.setNotificationUri(cr, uri);
		}
	}

	@Override
	public Uri getNotificationUri() {
		synchronized (this) {
			return mRealCursor.getNotificationUri();
		}
	}

	@Override
	public void setExtras(Bundle extras) {
		synchronized (this) {
			mRealCursor.setExtras(extras);
		}
	}

	@Override
	public boolean getWantsAllOnMoveCalls() {
		synchronized (this) {
			return mRealCursor.getWantsAllOnMoveCalls();
		}
	}

	@Override
	public Bundle getExtras() {
		synchronized (this) {
			return mRealCursor.getExtras();
		}
	}

	@Override
	public Bundle respond(Bundle extras) {
		synchronized (this) {
			return mRealCursor.respond(extras);
		}
	}

	@Override
	public int getHandle() {
		synchronized (this) {
			int result = 0;
			// Returns 0 when the wrapped cursor is not a NativeCursor.
			if(mRealCursor instanceof NativeCursor)
				result = ((NativeCursor)mRealCursor).getHandle();
			return result;
		}
	}
	
	/**
	 * The first observer creates the list and registers the internal observer on the real cursor.
	 * Later observers are appended only if not already present, so registering twice has no extra
	 * effect. Null observers are ignored.
	 */
	protected final void addDataSetObserver(DataSetObserver obs) {
		synchronized (this) {
			if (obs != null) {
				if (mDataSetObservers == null) {
					mDataSetObservers = new WeakRefList<DataSetObserver>();
					mDataSetObservers.add(obs);
					mRealCursor.registerDataSetObserver(mDataSetObserver);
				} else {
					if (!mDataSetObservers.contains(obs))
						mDataSetObservers.add(obs);
				}
			}
		}
	}

	protected final void checkNhandleNoMoreDataSetObservers() {
		synchronized (this) {
			// Reverses the first-registration step of addDataSetObserver once the list is empty,
			// so the real cursor no longer holds the internal observer.
			if (mDataSetObservers != null && mDataSetObservers.size() == 0 && mRealCursor != null) {
				mRealCursor.unregisterDataSetObserver(mDataSetObserver);
				mDataSetObservers = null;
			}
		}
	}

	protected final void removeDataSetObserver(DataSetObserver obs) {
		synchronized (this) {
			if (obs != null && mDataSetObservers != null) {
				mDataSetObservers.remove(obs);
				checkNhandleNoMoreDataSetObservers();
			}
		}
	}

	protected final void addContentObserver(ContentObserver obs) {
		// Ignored when the proxy has no internal content observer, i.e. when it was built on a
		// thread without a Looper.
		if (obs != null && mContentObserver != null) {
			if (mContentObservers == null) {
				mContentObservers = new WeakRefList<ContentObserver>();
				mContentObservers.add(obs);
				mRealCursor.registerContentObserver(mContentObserver);
			} else {
				if (!mContentObservers.contains(obs))
					mContentObservers.add(obs);
			}
		}
	}

	/**
	 * This method is synchronized, like its data set counterpart. It does nothing when
	 * mContentObservers is null.
	 */
	protected final void checkNhandleNoMoreContentObservers() {
		synchronized (this) {
			if (mContentObservers != null && mContentObservers.size() == 0) {
				mContentObservers = null;
				mRealCursor.unregisterContentObserver(mContentObserver);
			}
		}
	}

	/**
	 * Removing the last client observer also unregisters the internal one from the real cursor.
	 */
	protected final void removeContentObserver(ContentObserver obs) {
		synchronized (this) {
			if (obs != null && mContentObservers != null) {
				mContentObservers.remove(obs);
				checkNhandleNoMoreContentObservers();
			}
		}
	}

	public UUID getUUID() {
		return mUUID;
	}

	/**
	 * Moves the internal observer registrations from the old cursor to c before closing the old
	 * one, so client observers stay attached across the swap. The order is: unregister from the
	 * old cursor, register on c, close the old cursor, then store c. c must not be null.
	 */
	public void replaceCursorWith(Cursor c) {
		synchronized (this) {
			if (mContentObservers != null) {
				mRealCursor.unregisterContentObserver(mContentObserver);
				c.registerContentObserver(mContentObserver);
			}
			if (mDataSetObservers != null) {
				mRealCursor.unregisterDataSetObserver(mDataSetObserver);
				c.registerDataSetObserver(mDataSetObserver);
			}
			mRealCursor.close();
			mRealCursor = c;
		}
	}

	public void notifyDataChanged() {
		// Runs the client data-set callbacks synchronously on the caller's thread.
		mDataSetObserver.onChanged();
	}

	public void notifyContentChanged() {
		// Goes through the Handler, so every client hears onChange(false) on the thread that
		// created the proxy.
		mContentObserver.dispatchChange(false);
	}

	@Override
	protected void finalize() throws Throwable {
		// Only deactivates the real cursor rather than closing it, then drops the reference.
		if (mRealCursor != null) {
			mRealCursor.deactivate();
			mRealCursor = null;
		}
		super.finalize();
	}

	@Override
	public ChangeListener getChangeListener() {
		// Returns the proxy itself, so one object serves as both the change listener and the
		// cursor handed out.
		return this;
	}

	@Override
	public Cursor getCursor() {
		return this;
	}
}
