// Stand-in for Firebase Realtime Database: the in-process JSON tree of one database and its
// listeners. Inner nodes are sorted maps, never changed once in the tree (a write copies the maps
// on its path), leaves are String, Boolean, Long or Double. After each write every listener's
// location is read again and, if it changed, its events are posted to the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Both write and listen collect events while holding the store's lock and post them only after
 * releasing it. Each Registration keeps the data its listener last saw, so the next write is
 * compared against it. unlisten clears mActive, which drops events that were already posted but
 * have not yet run.
 */
final class NodeStore {

    /**
     * Firebase's key order: keys that are 32-bit integers first, by value, then the others.
     */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer indexA = index(a);
            Integer indexB = index(b);
            if (indexA != null && indexB != null) {
                return indexA.compareTo(indexB);
            }
            if (indexA != null || indexB != null) {
                return indexA != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private Object mRoot;
    private final List<Registration> mRegistrations = new ArrayList<>();

    synchronized Object get(List<String> path) {
        Object node = mRoot;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    void write(Map<List<String>, Object> writes) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            // The writes are applied in the map's order, so a later path overwrites an earlier one
            // it overlaps, whereas Firebase's updateChildren refuses an update in which one path
            // is an ancestor of another.
            for (Map.Entry<List<String>, Object> write : writes.entrySet()) {
                mRoot = put(mRoot, write.getKey(), 0, write.getValue());
            }
            for (Registration registration : mRegistrations) {
                Object node = get(registration.mQuery.mPath);
                registration.events(registration.mLast, node, false, events);
                registration.mLast = node;
            }
        }
        post(events);
    }

    /**
     * A single listener gets the current data once and is not kept.
     */
    void listen(Query query, Object listener, boolean single) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            Registration registration = new Registration(query, listener);
            registration.mLast = get(query.mPath);
            registration.events(null, registration.mLast, true, events);
            if (!single) {
                mRegistrations.add(registration);
            }
        }
        post(events);
    }

    synchronized void unlisten(Query query, Object listener) {
        for (Iterator<Registration> it = mRegistrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.mListener == listener && registration.mQuery.mPath.equals(query.mPath)
                    && equal(registration.mQuery.mOrderBy, query.mOrderBy)) {
                registration.mActive = false;
                it.remove();
            }
        }
    }

    static Object childAt(Object node, String path) {
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
            }
        }
        return node;
    }

    /**
     * The child keys by key, or by the value of the child at orderBy, then by key.
     */
    static List<String> orderedKeys(Object node, final String orderBy) {
        if (!(node instanceof Map)) {
            return Collections.emptyList();
        }
        final Map<?, ?> children = (Map<?, ?>) node;
        List<String> keys = new ArrayList<>();
        for (Object key : children.keySet()) {
            keys.add((String) key);
        }
        if (orderBy != null) {
            Collections.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return compareValues(childAt(children.get(a), orderBy), childAt(children.get(b), orderBy));
                }
            });
        }
        return keys;
    }

    static Integer index(String key) {
        try {
            int index = Integer.parseInt(key);
            return String.valueOf(index).equals(key) ? index : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * null, false, true, numbers, strings, then objects.
     */
    private static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof Map
                ? new TreeMap<>((SortedMap<String, Object>) node) : new TreeMap<String, Object>(KEY_ORDER);
        // Keys are used as given, unlike Firebase, which rejects keys that contain ".", "#", "$",
        // "[" or "]".
        String key = path.get(depth);
        Object child = put(map.get(key), path, depth + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private static void post(List<Runnable> events) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable event : events) {
            handler.post(event);
        }
    }

    private static final int VALUE = 0;
    private static final int ADDED = 1;
    private static final int CHANGED = 2;
    private static final int MOVED = 3;
    private static final int REMOVED = 4;

    private static final class Registration {
        final Query mQuery;
        final Object mListener;
        Object mLast;
        volatile boolean mActive = true;

        Registration(Query query, Object listener) {
            mQuery = query;
            mListener = listener;
        }

        /**
         * Adds the events that take this listener from the data before to the data now.
         */
        void events(Object before, Object now, boolean initial, List<Runnable> events) {
            if (!initial && equal(before, now)) {
                return;
            }
            DatabaseReference ref = mQuery.ref();
            if (mListener instanceof ValueEventListener) {
                events.add(event(VALUE, new DataSnapshot(ref, now, mQuery.mOrderBy), null));
                return;
            }
            List<String> keysBefore = orderedKeys(before, mQuery.mOrderBy);
            List<String> keysNow = orderedKeys(now, mQuery.mOrderBy);
            Map<String, String> previousBefore = new HashMap<>();
            for (int i = 0; i < keysBefore.size(); i++) {
                String key = keysBefore.get(i);
                if (childAt(now, key) == null) {
                    events.add(event(REMOVED, new DataSnapshot(ref.child(key), childAt(before, key), null), null));
                }
                previousBefore.put(key, i == 0 ? null : keysBefore.get(i - 1));
            }
            String previous = null;
            for (String key : keysNow) {
                if (!previousBefore.containsKey(key)) {
                    events.add(event(ADDED, new DataSnapshot(ref.child(key), childAt(now, key), null), previous));
                }
                previous = key;
            }
            previous = null;
            for (String key : keysNow) {
                Object child = childAt(now, key);
                if (previousBefore.containsKey(key) && !child.equals(childAt(before, key))) {
                    DataSnapshot snapshot = new DataSnapshot(ref.child(key), child, null);
                    if (!equal(previous, previousBefore.get(key))) {
                        events.add(event(MOVED, snapshot, previous));
                    }
                    events.add(event(CHANGED, snapshot, previous));
                }
                previous = key;
            }
        }

        private Runnable event(final int type, final DataSnapshot snapshot, final String previous) {
            return new Runnable() {
                @Override
                public void run() {
                    if (!mActive) {
                        return;
                    }
                    if (type == VALUE) {
                        ((ValueEventListener) mListener).onDataChange(snapshot);
                        return;
                    }
                    ChildEventListener listener = (ChildEventListener) mListener;
                    if (type == ADDED) {
                        listener.onChildAdded(snapshot, previous);
                    } else if (type == CHANGED) {
                        listener.onChildChanged(snapshot, previous);
                    } else if (type == MOVED) {
                        listener.onChildMoved(snapshot, previous);
                    } else {
                        listener.onChildRemoved(snapshot);
                    }
                }
            };
        }
    }
}
