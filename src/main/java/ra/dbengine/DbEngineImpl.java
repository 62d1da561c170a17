/*
 * Keeps live query results for CursorOrder requests. Each order gets a UUID, a weakly held
 * CursorProxy, a hard-held SqlCommandSource and, once a fetch succeeds, a Cursor, all in maps
 * keyed by that UUID. Cursors are filled either synchronously through the QProcessor or by
 * restarting a loader whose callback swaps the fetched cursor into the proxy. Writes go to the
 * QProcessor, and the execute-style calls then notify the listeners that EventPropeller finds for
 * the command's notification tags. dbConnect must run before data flows: until then, and again
 * after dbDisconnect, the engine is frozen, writes are skipped and proxies hold NullCursor
 * placeholders.
 */
package ra.dbengine;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import ra.db.DbConfig;
import ra.dbengine.exceptions.DbIncorrectVersionException;
import ra.dbengine.exceptions.DbOpenErrorException;
import ra.dbengine.interfaces.ChangeListener;
import ra.dbengine.interfaces.CursorTechHole;
import ra.dbengine.interfaces.DbDisconnectingListener;
import ra.dbengine.interfaces.DbEngine;
import ra.dbengine.interfaces.DbProvider;
import ra.dbengine.interfaces.QProcessorProvider;
import ra.dbengine.interfaces.SqlCommandSource;
import ra.dbengine.utils.AsyncCursorLoader;
import ra.dbengine.utils.EventPropeller;
import ra.dbengine.utils.LifeCycleController;
import ra.dbengine.utils.LoaderManagerX;
import ra.dbengine.utils.NullCursor;
import ra.dbengine.utils.WeakRefList;

public class DbEngineImpl implements DbEngine {
	/**
	 * Obtained anew from mQProcessorProvider on every dbConnect, so it is null until the first
	 * connect.
	 */
	private QProcessor mProcessor;

    /**
     * Counter behind getNextFreeLoaderId; starting at 0 makes the first loader id 1.
     */
    private int mNextFreeLoaderId = 0;

    /**
     * Listeners called by notifyDbDisconnecting during dbDisconnect.
     */
    private final WeakRefList<DbDisconnectingListener> mDbDisconnectingListeners = new WeakRefList<>();

    /**
     * One callbacks object is shared by every loader restarted in fireCursorLoader, and the
     * loader's UUID tells the callbacks which proxy a result belongs to.
     */
    private final LoaderManagerHelper mLoaderHelper = new LoaderManagerHelper();
    private Context mContext;

    /**
     * Links UUIDs to notification tags and to subscribed ChangeListeners; getAffected turns a tag
     * list into the listeners to call.
     */
    private final EventPropeller mEventPropeller = new EventPropeller();

    /**
     * Cursor wrappers
     */
    private final WeakCursorProxyContainer mProxies = new WeakCursorProxyContainer();

    /**
     * Proxies that are taken under control by outside api developer, keyed by lock id.
     */
    private final ConcurrentHashMap<String, CursorTechHole> mLockedProxies = new ConcurrentHashMap<>();

    /**
     * Cursors are hard linked to the sql command sources. Used only internally.
     */
    private final ConcurrentHashMap<UUID, Cursor> mCursors = new ConcurrentHashMap<>();

    /**
     * SQL Sources for cursors - hard links - so we don't allow to process cursors that were dismissed.
     * It's also used as a permit for refreshing cursors for different UUIDS.
     */
    private final ConcurrentHashMap<UUID, SqlCommandSource> mCommandSources = new ConcurrentHashMap<>();

    /**
     * When proxies are reported dismissed, each UUID's proxy, cursor and command source are
     * released, and the processor is asked to clean null references only if at least one UUID
     * arrived.
     */
    private final LifeCycleController mCursorLifeController = new LifeCycleController(
            new LifeCycleController.DismissListener() {
                @Override
                public void onObjectDismissed(UUID[] uuids) {
                    releaseAllDismissed(uuids);
                    if (uuids != null && uuids.length > 0)
                        mProcessor.cleanNullReferences();
                }
            }
    );

	/**
	 * Driven by the engine itself rather than by an activity; dbDisconnect stops and destroys it.
	 */
	private LoaderManagerX mLoaderManager;

    private final DbProvider<?> mDbProvider;

    private final QProcessorProvider mQProcessorProvider;

    /**
     * Optional listener from the config, called after the tag listeners by execute, executeBlock
     * and execBind with a command source; may be null.
     */
    private final ChangeListener mCustomChangeListener;

    /**
     * DB engine is frozen upon DB disconnect or if DB was not connected
     */
    private boolean mIsEngineFrozen;

    /**
     * Starts frozen because no processor exists before dbConnect, so fetches, writes and loader
     * restarts are all skipped until then.
     */
    public DbEngineImpl(DbConfig config) {
        mContext = config.getContext();
        mDbProvider = config.getDBProvider(mContext);
        mQProcessorProvider = config.getQProcessorProvider();
        mCustomChangeListener = config.getCustomListener();
		mLoaderManager = new LoaderManagerX();
        mIsEngineFrozen = true;
	}

    /**
     * Returns the proxy's cursor without fetching anything; see createCursorOrder for how an
     * existing UUID is handled. Throws InvalidParameterException when the order was already used,
     * since each order yields one cursor.
     */
    @Override
	public final Cursor createCursor(CursorOrder cursorOrder) {
        synchronized (this) {
            ensureNotUsed(cursorOrder);
            return createCursorOrder(cursorOrder);
        }
	}
	
	/**
	 * Asynchronous variant: the proxy's cursor is returned at once and a loader fills it later, as
	 * decided in registerCursorOrder.
	 */
	@Override
    public final Cursor openCursorA(CursorOrder cursorOrder) {
        synchronized (this) {
            ensureNotUsed(cursorOrder);
            return registerCursorOrder(cursorOrder);
        }
	}

    /**
     * A cursor parked under lockId by lockCursor is handed back first, and the order is rebound to
     * the locked proxy's UUID; only when nothing is parked is a new registration made.
     */
    @Override
    public final Cursor openCursorA(CursorOrder cursorOrder, String lockId) {
        synchronized (this) {
            ensureNotUsed(cursorOrder);
            Cursor cursor = unlockCursorUnsafe(cursorOrder, lockId);
            if (cursor == null)
                cursor = registerCursorOrder(cursorOrder);
            return cursor;
        }
    }

    /**
     * Synchronous variant: a fresh proxy is created and, when not frozen, the fetch runs on the
     * calling thread. When frozen or when the fetch returns null, the proxy's cursor is returned
     * as it is.
     */
    @Override
    public final Cursor openCursor(CursorOrder order) {
        synchronized (this) {
            ensureNotUsed(order);
            CursorTechHole proxy = getProxyUnsafe(order);
            return proxy.getCursor();
        }
    }

    /**
     * Same as openCursor, except that a cursor parked under lockId takes precedence over a new
     * fetch.
     */
    @Override
    public final Cursor openCursor(CursorOrder cursorOrder, String lockId) {
        synchronized (this) {
            ensureNotUsed(cursorOrder);
            Cursor cursor = unlockCursorUnsafe(cursorOrder, lockId);
            if (cursor == null) {
                CursorTechHole proxy = getProxyUnsafe(cursorOrder);
                cursor = proxy.getCursor();
            }
            return cursor;
        }
    }

    /**
     * Parks the live proxy for cursorUuid under lockId so a later open call with that lockId gets
     * the same cursor. Nothing is stored if the proxy was already collected, and a second lock
     * with the same id replaces the first.
     */
    @Override
    public void lockCursor(UUID cursorUuid, String lockId) {
        synchronized (this) {
            lockCursorUnsafe(cursorUuid, lockId);
        }
   }

	/**
	 * Swaps the command source of an existing proxy and refetches through a loader. The old
	 * source's tags are unregistered before the new ones are registered, so the UUID reacts only
	 * to the new command. An unknown or collected UUID is ignored.
	 */
	@Override
	public void changeCursorA(CursorOrder cursorOrder) {
        synchronized (this) {
            mCursorLifeController.invalidate();
            UUID key = cursorOrder.getUUID();
            CursorTechHole proxy = mProxies.get(key);
            if (proxy != null) {
                SqlCommandSource oldSqlCmdSrc = mCommandSources.remove(key);
                if (oldSqlCmdSrc != null) {
                    mEventPropeller.unRegisterNotification(key, oldSqlCmdSrc.getNotificationTags());
                }
                SqlCommandSource sqlSrc = cursorOrder.getCmdProvider();
                mCommandSources.put(key, sqlSrc);
                mEventPropeller.registerNotification(key, sqlSrc.getNotificationTags());
                fireCursorLoader(key);
            }
        }
	}

    /**
     * Same source swap as changeCursorA, but the new cursor is fetched synchronously and pushed
     * into the proxy at once. When frozen, getCursorUnsafe yields null and that null is what
     * replaceCursorWith receives.
     */
    @Override
    public void changeCursor(CursorOrder cursorOrder) {
        synchronized (this) {
            mCursorLifeController.invalidate();
            UUID key = cursorOrder.getUUID();
            CursorTechHole proxy = mProxies.get(key);
            if (proxy != null) {
                SqlCommandSource oldSqlCmdSrc = mCommandSources.remove(key);
                if (oldSqlCmdSrc != null) {
                    mEventPropeller.unRegisterNotification(key, oldSqlCmdSrc.getNotificationTags());
                }
                SqlCommandSource sqlSrc = cursorOrder.getCmdProvider();
                mCommandSources.put(key, sqlSrc);
                mEventPropeller.registerNotification(key, sqlSrc.getNotificationTags());
                Cursor cursor = getCursorUnsafe(cursorOrder);
                proxy.replaceCursorWith(cursor);
                proxy.notifyDataChanged();
            }
        }
    }

    /**
     * Runs the single command, then collects the listeners for its tags under the engine lock and
     * calls them after the lock is released. Null entries are logged and skipped. When frozen,
     * nothing runs and nobody is notified.
     */
    @Override
    public void execute(SqlCommandSource sqlSrc) {
        if (!mIsEngineFrozen) {
            mProcessor.exec(sqlSrc.getSqlCommand());
            ChangeListener[] arr;
            synchronized (this) {
                arr = mEventPropeller.getAffected(sqlSrc.getNotificationTags());
            }
            for (ChangeListener listener : arr) {
                if (listener != null) {
                    listener.onChanged(sqlSrc);
                } else {
                    Log.e(DbEngineImpl.class.getSimpleName(), "execute: NULL listener");
                }
            }
            if (mCustomChangeListener != null) {
                mCustomChangeListener.onChanged(sqlSrc);
            }
        }
    }

    /**
     * Same flow as execute, but runs the source's command block instead of its single command.
     */
    @Override
    public void executeBlock(SqlCommandSource sqlSrc) {
        if (!mIsEngineFrozen) {
            mProcessor.execBlock(sqlSrc.getSqlCommandBlock());
            ChangeListener[] arr;
            synchronized (this) {
                arr = mEventPropeller.getAffected(sqlSrc.getNotificationTags());
            }
            for (ChangeListener listener : arr) {
                if (listener != null) {
                    listener.onChanged(sqlSrc);
                } else {
                    Log.e(DbEngineImpl.class.getSimpleName(), "executeBlock: NULL listener");
                }
            }
            if (mCustomChangeListener != null) {
                mCustomChangeListener.onChanged(sqlSrc);
            }
        }
    }

    @Override
    public QProcessor getProcessor() { return mProcessor; }

    /**
     * Order matters here. Freezing first makes fireCursorLoader and late loader results stop using
     * the processor. Loaders are then stopped and destroyed, listeners are told, and every UUID
     * with a cursor gets a NullCursor (closing the old one) before the processor stops.
     */
    @Override
    public void dbDisconnect() {
        synchronized (this) {
            mIsEngineFrozen = true;
            mLoaderManager.doStop();
            mLoaderManager.doDestroy();
            notifyDbDisconnecting();
            // The key set is copied because connectCursor removes and re-adds entries in mCursors
            // while the loop runs.
            Set<UUID> set = new HashSet<>(mCursors.keySet());
            for (UUID uuid : set) {
                connectCursor(uuid, new NullCursor());
            }
            mProcessor.stop();
        }
    }

    /**
     * A fresh processor is taken from the provider, given the DB provider and started. If any of
     * these calls throws, the flag is never cleared and the engine stays frozen.
     */
    @Override
    public void dbConnect() throws DbIncorrectVersionException, DbOpenErrorException {
        synchronized (this) {
            mProcessor = mQProcessorProvider.get();
            mProcessor.setDbProvider(mDbProvider);
            mProcessor.start();
            mIsEngineFrozen = false;
            // Every UUID that still has a command source gets a new loader, which refills cursors
            // emptied by an earlier disconnect.
            for (UUID uuid : mCommandSources.keySet()) {
                fireCursorLoader(uuid);
            }
        }
    }

    /**
     * The listener is notified through notifyChangedUUID for the order's UUID; a null order is
     * ignored.
     */
    @Override
    public void registerCursorDataChangeListener(CursorOrder cursorOrder, ChangeListener listener) {
        synchronized (this) {
            if (cursorOrder != null)
                mEventPropeller.subscribeOnUUID(cursorOrder.getUUID(), listener);
        }
    }

    @Override
    public void unRegisterCursorDataChangeListener(CursorOrder cursorOrder, ChangeListener listener) {
        synchronized (this) {
            if (cursorOrder != null)
                mEventPropeller.unSubscribeOnUUID(cursorOrder.getUUID(), listener);
        }
    }

    /**
     * Tags are stored upper-cased with the default locale, so "users" subscribes as "USERS"; a
     * null array is ignored.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public void registerTagChangeListener(String[] tags, ChangeListener listener) {
        synchronized (this) {
            if (tags != null) {
                for (String s : tags)
                    mEventPropeller.subscribeOnTag(s.toUpperCase(), listener);
            }
        }
    }

    /**
     * Applies the same upper-casing as registerTagChangeListener so the stored key is matched.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public void unRegisterTagChangeListener(String[] tags, ChangeListener listener) {
        synchronized (this) {
            if (tags != null) {
                for (String s : tags)
                    mEventPropeller.unSubscribeOnTag(s.toUpperCase(), listener);
            }
        }
    }

    /**
     * Null listeners are ignored.
     */
    @Override
    public void registerDbDisconnectingListener(DbDisconnectingListener listener) {
        synchronized (this) {
            if (listener != null) {
                mDbDisconnectingListeners.add(listener);
            }
        }
    }

    @Override
    public void unRegisterDbDisconnectingListener(DbDisconnectingListener listener) {
        synchronized (this) {
            if (listener != null) {
                mDbDisconnectingListeners.remove(listener);
            }
        }
    }

    /**
     * Called from the life controller's dismiss callback; frees the engine state for each UUID and
     * then removes it from the controller. The array must not be null.
     */
    protected void releaseAllDismissed(UUID[] uuids) {
        synchronized (this) {
            for (UUID uuid : uuids) {
                releaseDismissed(uuid);
                mCursorLifeController.removeByUUID(uuid);
            }
        }
    }

    /**
     * Runs on the thread calling dbDisconnect, inside the engine lock, before any cursor is
     * replaced.
     */
    private void notifyDbDisconnecting() {
        DbDisconnectingListener[] array = mDbDisconnectingListeners.asArray(new DbDisconnectingListener[0]);
        for (DbDisconnectingListener listener : array) {
            listener.onDbDisconnecting();
        }
    }

    private void lockCursorUnsafe(UUID cursorUuid, String lockId) {
        CursorTechHole proxy = mProxies.get(cursorUuid);
        if (proxy != null) {
            // ConcurrentHashMap rejects null keys, so lockId must be non-null.
            mLockedProxies.put(lockId, proxy);
        }
    }

    /**
     * Returns null when nothing is parked under lockId. Otherwise the order is reinitialised with
     * the locked UUID and the command source registered for it, and the lock entry is removed, so
     * each lock can be used only once.
     */
    private Cursor unlockCursorUnsafe(final CursorOrder cursorOrder, String lockId) {
        CursorTechHole lockedProxy = mLockedProxies.get(lockId);
        Cursor cursor = null;
        if (lockedProxy != null) {
            cursor = lockedProxy.getCursor();
            UUID uuid = lockedProxy.getUUID();
            cursorOrder.reInit(uuid, mCommandSources.get(uuid));
            mLockedProxies.remove(lockId);
        }
        return cursor;
    }

    /**
     * There are three cases. With a UUID and a live proxy, that proxy is reused and reset to a
     * NullCursor. With a UUID whose proxy was collected, a new proxy is made under the same UUID.
     * Without a UUID, a random one is assigned first. No loader starts in any case.
     */
    private Cursor createCursorOrder(final CursorOrder cursorOrder) {
        CursorTechHole proxy;
        final UUID current = cursorOrder.getUUID();
        if (current != null) {
            proxy = mProxies.get(current);
            if (proxy == null)
                proxy = createNewProxy(cursorOrder);
            else
                proxy.replaceCursorWith(new NullCursor());
        } else {
            cursorOrder.setUUID(UUID.randomUUID());
            proxy = createNewProxy(cursorOrder);
        }
        return proxy.getCursor();
    }

    /**
     * Same cases as createCursorOrder, but a loader is started. For a live proxy, the reload is
     * skipped only when both sources exist and their SQL text is equal. For example, "SELECT *
     * FROM a" against "SELECT * FROM a" skips it, while a missing source on either side or a null
     * old SQL forces it.
     */
    private Cursor registerCursorOrder(CursorOrder cursorOrder) {
        CursorTechHole proxy;
        final UUID current = cursorOrder.getUUID();
        if (current != null) {
            proxy = mProxies.get(current);
            if (proxy == null) {
                proxy = createNewProxy(cursorOrder); // dismissed proxy will be disconnected in loader callback!
                fireCursorLoader(current);
            }
            else { // there is an active proxy - check we can start loader on it
                SqlCommandSource oldSqlSrc = mCommandSources.get(current);
                SqlCommandSource newSqlSrc = cursorOrder.getCmdProvider();

                if (oldSqlSrc != null && newSqlSrc != null) {
                    String oldSql = oldSqlSrc.getSqlCommand();
                    String newSql = newSqlSrc.getSqlCommand();
                    // equals on the old SQL makes a null new SQL count as different.
                    if (oldSql == null || !oldSql.equals(newSql)) {
                        fireCursorLoader(current);
                    }
                } else {
                    fireCursorLoader(current);
                }
            }
        } else {
            final UUID uuid = UUID.randomUUID();
            cursorOrder.setUUID(uuid);
            proxy = createNewProxy(cursorOrder);
            fireCursorLoader(uuid);
        }
        return proxy.getCursor();
    }

	/**
	 * Always builds a new proxy and registers it under the order's UUID, replacing any existing
	 * map entry. The fetched cursor is recorded in mCursors so connectCursor and releaseDismissed
	 * can close it later.
	 */
	private CursorTechHole getProxyUnsafe(CursorOrder cursorOrder) {
        CursorTechHole hole = createNewProxy(cursorOrder);
        if (!mIsEngineFrozen) {
            SqlCommandSource src = cursorOrder.getCmdProvider();
            if (src != null) {
                Cursor cursor = mProcessor.fetch(src.getSqlCommand());
                if (cursor != null) {
                    mCursors.put(cursorOrder.getUUID(), cursor);
                    hole.replaceCursorWith(cursor);
                }
            }
        }
        return hole;
	}

    /**
     * Returns null when frozen or when the order has no source. A non-null cursor is recorded in
     * mCursors under the order's UUID.
     */
    private Cursor getCursorUnsafe(CursorOrder cursorOrder) {
        if (!mIsEngineFrozen) {
            SqlCommandSource src = cursorOrder.getCmdProvider();
            if (src != null) {
                Cursor cursor = mProcessor.fetch(src.getSqlCommand());
                if (cursor != null) {
                    mCursors.put(cursorOrder.getUUID(), cursor);
                }
                return cursor;
            }
        }
        return null;
    }

    /**
     * Marks the order used, so ensureNotUsed rejects a second request with it. The proxy is
     * subscribed to its own UUID so notifyChangedUUID reaches it, and it is handed to the life
     * controller, which reports it once it is dismissed. The order's command source must be
     * non-null because its tags are read here.
     */
    private CursorTechHole createNewProxy(CursorOrder cursorOrder) {
        cursorOrder.setUsed();
        final UUID uuid = cursorOrder.getUUID();
        final CursorTechHole proxy = new CursorProxy(uuid);
        SqlCommandSource sqlCmdSrc = cursorOrder.getCmdProvider();
        mEventPropeller.registerNotification(uuid, sqlCmdSrc.getNotificationTags());
        mEventPropeller.subscribeOnUUID(uuid, proxy);
        mProxies.put(uuid, proxy);
        // The strong reference to the source is what lets loaders and dbConnect find the command
        // for this UUID.
        mCommandSources.put(uuid, sqlCmdSrc);
        mCursorLifeController.add(proxy, uuid);
        return proxy;
    }

    /**
     * Each call takes a new id, so restartLoader creates a new loader instead of reusing an
     * earlier one. Only the UUID travels in the bundle, and the loader looks up the command source
     * when it is created. Does nothing when frozen.
     */
    private void fireCursorLoader(UUID uuid) {
        if (!mIsEngineFrozen) {
            int nextFreeId = getNextFreeLoaderId();
            Bundle bundle = new Bundle();
            bundle.putSerializable("uuid", uuid);
            mLoaderManager.restartLoader(nextFreeId, bundle, mLoaderHelper);
        }
    }

    /**
     * Closes any previous cursor for the UUID. Then it either installs the new cursor in the live
     * proxy and notifies it, or, when the proxy is gone, drops the command source and closes the
     * new cursor so the result does not outlive its proxy. A null newCursor is accepted.
     */
    private void connectCursor(UUID uuid, Cursor newCursor) {
        mCursorLifeController.invalidate();
        Cursor old = mCursors.get(uuid);
        if (old != null) {
            mCursors.remove(uuid);
            if (!old.isClosed())
                old.close();
        }
        CursorTechHole proxy = mProxies.get(uuid);
        if (proxy != null) {
            proxy.replaceCursorWith(newCursor);
            mCursors.put(uuid, newCursor);
            proxy.notifyDataChanged();
        } else {
            // dismissed proxy - disconnect soon as possible
            mCommandSources.remove(uuid);
            if (newCursor != null && !newCursor.isClosed())
                newCursor.close();
        }
    }

    /**
     * Proxy, cursor and source are each released on their own, so a UUID that has only some of
     * them registered is still cleaned up.
     */
    private void releaseDismissed(UUID uuid) {
        // release proxy
        CursorTechHole proxy = mProxies.get(uuid);
        if (proxy != null) {
            mEventPropeller.unSubscribeOnUUID(uuid, proxy.getChangeListener());
            // The proxy is pointed at a NullCursor before the real cursor is closed below, so it
            // never wraps a closed cursor.
            proxy.replaceCursorWith(new NullCursor());
            mProxies.remove(uuid);
        }

        // release cursor
        Cursor cursor = mCursors.get(uuid);
        if (cursor != null) {
            mCursors.remove(uuid);
            if (!cursor.isClosed()) cursor.close();
        }

        // release command source
        SqlCommandSource src = mCommandSources.get(uuid);
        if (src != null) {
            mEventPropeller.unRegisterNotification(uuid, src.getNotificationTags());
            mCommandSources.remove(uuid);
        }
    }

    /**
     * Maps UUIDs to proxies through weak references so the map does not keep proxies alive. A
     * lookup that finds a cleared reference removes the entry and returns null, and null proxies
     * are never stored.
     */
    private static class WeakCursorProxyContainer {
        private final ConcurrentHashMap<UUID, WeakReference<CursorTechHole>> mHashMap =
                new ConcurrentHashMap<>();

        protected CursorTechHole get(UUID uuid) {
            synchronized (this) {
                CursorTechHole result = null;
                WeakReference<CursorTechHole> ref = mHashMap.get(uuid);
                if (ref != null) {
                    result = ref.get();
                    if (result == null)
                        mHashMap.remove(uuid);
                }
                return result;
            }
        }

        protected void put(UUID uuid, CursorTechHole proxy) {
            synchronized (this) {
                if (proxy != null) {
                    mHashMap.put(uuid, new WeakReference<>(proxy));
                }
            }
        }

        protected void remove(UUID uuid) {
            synchronized (this) {
                mHashMap.remove(uuid);
            }
        }
    }

    /**
     * Fetches one command's rows in the background. It returns null instead of querying when init
     * left any field null, for example when the source was already removed for that UUID.
     */
    private static class InternalCursorLoader extends AsyncCursorLoader {
		private QProcessor mProcessor;
		private SqlCommandSource mSqlCmdSrc;
		private UUID mUUID;

		public InternalCursorLoader(Context context) {
			super(context);
		}

		/**
		 * Called once from onCreateLoader; the processor captured here is the one current at
		 * creation time.
		 */
		public void init(QProcessor processor, SqlCommandSource sqlSrc, UUID uuid) {
			mProcessor = processor;
			mSqlCmdSrc = sqlSrc;
			mUUID = uuid;
		}

		@Override
		public Cursor loadInBackground() {
			return isReadyToBeProcessed() ? mProcessor.fetch(mSqlCmdSrc.getSqlCommand()) : null;
		}
		
		public UUID getUUID() {
			return mUUID;
		}

		private boolean isReadyToBeProcessed() {
            return mProcessor != null && mSqlCmdSrc != null && mUUID != null;
		}
	}

	/**
	 * A bundle without a source registered for its UUID produces a loader that loads null.
	 */
	private void initLoaderFromBundle(InternalCursorLoader loader, Bundle bundle) {
        if (loader != null && bundle != null) {
            UUID uuid = (UUID) bundle.getSerializable("uuid");
            SqlCommandSource sqlSrc = mCommandSources.get(uuid);
            loader.init(mProcessor, sqlSrc, uuid);
        }
	}

    /**
     * Counting from 0, ids go 1, 2, 3 and so on; after Integer.MAX_VALUE the next id is 1, so the
     * counter never overflows to a negative value. Its callers run inside the engine lock.
     */
    private int getNextFreeLoaderId() {
        if (mNextFreeLoaderId == Integer.MAX_VALUE) {
            mNextFreeLoaderId = 1;
        } else
            mNextFreeLoaderId++;
        return mNextFreeLoaderId;
    }

	/**
	 * Notifies tag listeners without running any SQL. Listeners receive null as the source, and
	 * mCustomChangeListener is not called.
	 */
	@Override
	public void notifyEventPropeller(String[] tags) {
        ChangeListener[] arr;
        synchronized (this) {
            arr = mEventPropeller.getAffected(tags);
        }
        for (ChangeListener listener : arr) {
            if (listener != null) {
                listener.onChanged(null);
            }
        }
	}

	/**
	 * Builds "INSERT INTO t(a, b) VALUES(?, ?);" with the values bound in iteration order; for
	 * example, {a="x", b=3} gives params ["x", 3]. Null or empty values produce "INSERT INTO
	 * t(col)  VALUES(NULL);" using nullColumnHack. Returns 1 after exec and 0 when frozen, not a
	 * row id. No listeners are notified.
	 */
	@Override
	public long insert(String table, String nullColumnHack, ContentValues values) {
        if (!mIsEngineFrozen) {
            StringBuilder sqlBuilder;
            StringBuilder sqlValues;
            List<Object> params = new LinkedList<>();

            sqlBuilder = new StringBuilder(152); // init capacity
            sqlBuilder.append("INSERT INTO ");
            sqlBuilder.append(table);
            sqlValues = new StringBuilder(40);
            if (values != null && values.size() > 0) {
                boolean needSeparator = false;
                Iterator<Map.Entry<String, Object>> iterator = values.valueSet().iterator();
                sqlBuilder.append('(');
                while (iterator.hasNext()) {
                    if (needSeparator) {
                        sqlBuilder.append(", ");
                        sqlValues.append(", ");
                    }
                    needSeparator = true;
                    Map.Entry<String, Object> entry = iterator.next();
                    sqlBuilder.append(entry.getKey());
                    sqlValues.append('?');
                    params.add(entry.getValue());
                }
                sqlBuilder.append(')');
            } else {
                sqlBuilder.append("(" + nullColumnHack + ") ");
                sqlValues.append("NULL");
            }

            sqlBuilder.append(" VALUES(");
            sqlBuilder.append(sqlValues);
            sqlBuilder.append(");");

            mProcessor.exec(sqlBuilder.toString(), params.toArray());
            return 1;
        }
        return 0;
	}

	/**
	 * The WHERE part is added only for a non-empty clause, and whereArgs are passed straight to
	 * exec. Returns 1 whether or not the engine is frozen.
	 */
	@Override
	public int delete(String table, String whereClause, String[] whereArgs) {
        if (!mIsEngineFrozen) {
            StringBuilder sql = new StringBuilder("DELETE FROM ");
            sql.append(table);
            sql.append(!TextUtils.isEmpty(whereClause) ? " WHERE " + whereClause : "");
            mProcessor.exec(sql.toString(), whereArgs);
        }
        return 1;
	}

	/**
	 * Builds "UPDATE t SET a=?, b=?" and binds the values first, then the whereArgs. For example,
	 * {a=1} with "id=?" and ["7"] gives "UPDATE t SET a=? WHERE id=?" bound to [1, "7"]. whereArgs
	 * are dropped when the clause is empty, and values must be non-null.
	 */
	@Override
	public int update(String table, ContentValues values,
			String whereClause, String[] whereArgs) {
        if (!mIsEngineFrozen) {
            StringBuilder sqlBuilder;
            List<Object> argsList;

            sqlBuilder = new StringBuilder(120);
            sqlBuilder.append("UPDATE ");
            sqlBuilder.append(table);
            sqlBuilder.append(" SET ");

            argsList = new LinkedList<>();
            Iterator<Map.Entry<String, Object>> iterator = values.valueSet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                sqlBuilder.append(entry.getKey()).append("=?");
                if (iterator.hasNext()) {
                    sqlBuilder.append(", ");
                }
                argsList.add(entry.getValue());
            }

            if (!TextUtils.isEmpty(whereClause)) {
                sqlBuilder.append(" WHERE ");
                sqlBuilder.append(whereClause);
                if (whereArgs != null) {
                    for (Object arg : whereArgs) {
                        argsList.add(arg);
                    }
                }
            }

            Object[] args = new Object[argsList.size()];
            argsList.toArray(args);

            mProcessor.exec(sqlBuilder.toString(), args);
            return 1;
        }
        return 0;
	}

    /**
     * Plain bound execution with no listener notification; skipped when frozen.
     */
    @Override
	public void execBind(String singleSql, Object[] args) {
        if (!mIsEngineFrozen) {
            mProcessor.exec(singleSql, args);
        }
	}

    /**
     * Binds args to the source's single command, then notifies tag listeners and the custom
     * listener the same way execute does.
     */
    @Override
    public void execBind(SqlCommandSource sqlSrc, Object[] args) {
        if (!mIsEngineFrozen) {
            mProcessor.exec(sqlSrc.getSqlCommand(), args);
            ChangeListener[] arr;
            synchronized (this) {
                arr = mEventPropeller.getAffected(sqlSrc.getNotificationTags());
            }
            for (ChangeListener listener : arr) {
                listener.onChanged(sqlSrc);
            }
            if (mCustomChangeListener != null) {
                mCustomChangeListener.onChanged(sqlSrc);
            }
        }
    }


	/**
	 * Same statement building as insert, with REPLACE INTO instead of INSERT INTO; returns 1 after
	 * exec and 0 when frozen.
	 */
	@Override
	public long replace(String table, String nullColumnHack, ContentValues values) {
        if (!mIsEngineFrozen) {
            StringBuilder sqlBuilder;
            StringBuilder sqlValues;
            List<Object> params = new LinkedList<>();

            sqlBuilder = new StringBuilder(152); // init capacity
            sqlBuilder.append("REPLACE INTO ");
            sqlBuilder.append(table);
            sqlValues = new StringBuilder(40);
            if (values != null && values.size() > 0) {
                boolean needSeparator = false;
                Iterator<Map.Entry<String, Object>> iterator = values.valueSet().iterator();
                sqlBuilder.append('(');
                while (iterator.hasNext()) {
                    if (needSeparator) {
                        sqlBuilder.append(", ");
                        sqlValues.append(", ");
                    }
                    needSeparator = true;
                    Map.Entry<String, Object> entry = iterator.next();
                    sqlBuilder.append(entry.getKey());
                    sqlValues.append('?');
                    params.add(entry.getValue());
                }
                sqlBuilder.append(')');
            } else {
                sqlBuilder.append("(" + nullColumnHack + ") ");
                sqlValues.append("NULL");
            }

            sqlBuilder.append(" VALUES(");
            sqlBuilder.append(sqlValues);
            sqlBuilder.append(");");

            mProcessor.exec(sqlBuilder.toString(), params.toArray());
            return 1;
        }
        return 0;
	}


    // internal utilities

    private void ensureNotUsed(CursorOrder cursorOrder) {
        // Each order may produce one proxy; createNewProxy sets the flag checked here.
        if (cursorOrder.getUsed()) {
            throw new InvalidParameterException("Attempt to request additional cursor for the same cursorOrder.");
        }
    }

    /**
     * Loader callbacks shared by all loaders; they map results back to proxies through the
     * loader's UUID.
     */
    private class LoaderManagerHelper implements LoaderManager.LoaderCallbacks<Cursor> {
		/**
		 * The loader is initialised from the bundle at creation, so the source it queries is the
		 * one registered at this moment.
		 */
		@Override
		public Loader<Cursor> onCreateLoader(int nextFreeLoaderId, Bundle bundle) {
			InternalCursorLoader loader = new InternalCursorLoader(mContext);
			initLoaderFromBundle(loader, bundle);
			return loader;
		}

		/**
		 * If the engine froze while the loader ran, the fetched cursor is closed and a NullCursor
		 * is installed instead. Listeners subscribed to the UUID are notified after the lock is
		 * released.
		 */
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			UUID current = ((InternalCursorLoader) loader).getUUID();
			if (current != null) {
                // Results arrive on the main thread; the cursor maps change under the engine
                // lock, as in the public entry points.
                synchronized (DbEngineImpl.this) {
                    if (mIsEngineFrozen) {
                        Cursor replacement = new NullCursor();
                        if (cursor != null && !cursor.isClosed())
                            cursor.close();
                        cursor = replacement;
                    }
                    connectCursor(current, cursor);
                }
            }
            mEventPropeller.notifyChangedUUID(current);
		}

		/**
		 * On reset the proxy gets a NullCursor, and connectCursor closes the cursor it held
		 * before.
		 */
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
            UUID uuid = ((InternalCursorLoader) loader).getUUID();
            if (uuid != null) {
                synchronized (DbEngineImpl.this) {
                    connectCursor(uuid, new NullCursor());
                }
                mEventPropeller.notifyChangedUUID(uuid);
            }
		}
	}

}
