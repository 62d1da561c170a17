/*
 * Every method that touches the list holds the instance monitor, and because Java monitors are
 * reentrant, processQueue can run inside size and asArray. Lookups compare live referents with
 * equals and skip cleared ones, so the first live equal element wins. add never checks for
 * duplicates, so an object can be held more than once.
 */
package ra.dbengine.utils;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Holds objects through weak references registered on a queue; collected objects are purged
 * lazily whenever size, asArray or processQueue runs.
 */
public class WeakRefList<T> {
    /**
     * Kept in insertion order, or at the index given to addElement; cleared references stay here
     * until processQueue drops them.
     */
    private final List<WeakReference<T>> mReferences = new LinkedList<WeakReference<T>>();
    /**
     * Each reference is created on this queue, so the collector enqueues it once its object is
     * collected.
     */
    private final ReferenceQueue<T> mReleasedQueue = new ReferenceQueue<T>();

    public boolean contains(T object) {
        return getCorrespondingWeakReference(object) != null;
    }

    /**
     * The index follows List.add: it runs from 0 to the current size, which counts references not
     * yet purged, and anything else throws IndexOutOfBoundsException.
     */
    public WeakReference<T> addElement(int index, T object) {
        synchronized (this) {
            WeakReference<T> wref = new WeakReference<T>(object, mReleasedQueue);
            mReferences.add(index, wref);
            return wref;
        }
    }

    public boolean add(T object) {
        synchronized (this) {
            return mReferences.add(new WeakReference<T>(object, mReleasedQueue));
        }
    }

    public int size() {
        synchronized (this) {
            processQueue();
            return mReferences.size();
        }
    }

    public WeakReference<T> getCorrespondingWeakReference(T object) {
        synchronized (this) {
            ListIterator<WeakReference<T>> iterator = mReferences.listIterator();
            while (iterator.hasNext()) {
                WeakReference<T> wref = iterator.next();
                T value = wref.get();
                if (value != null && value.equals(object)) {
                    return wref;
                }
            }
            return null;
        }
    }

    public boolean remove(T object) {
        synchronized (this) {
            WeakReference<T> wref = getCorrespondingWeakReference(object);
            // Removes only the first live reference equal to object, found and removed under the
            // same lock.
            return wref != null && mReferences.remove(wref);
        }
    }

    public boolean removeWeakReference(WeakReference<T> object) {
        synchronized (this) {
            return mReferences.remove(object);
        }
    }

    /**
     * Only objects still reachable are returned, so the array holds no nulls.
     */
    public T[] asArray(T[] array) {
        synchronized (this) {
            processQueue();
            List<T> result = new ArrayList<T>(mReferences.size());
            for (WeakReference<T> wref : mReferences) {
                T value = wref.get();
                if (value != null) {
                    result.add(value);
                }
            }
            return result.toArray(array);
        }
    }

    @SuppressWarnings("unchecked")
    public void processQueue() {
        synchronized (this) {
            Reference<T> toBeRemoved;
            do {
                // The cast holds because every reference on this queue was made here as a
                // WeakReference<T>. remove matches it by identity, since Reference does not
                // override equals.
                toBeRemoved = (Reference<T>) mReleasedQueue.poll();
                if (toBeRemoved != null) {
                    mReferences.remove(toBeRemoved);
                }
            } while (toBeRemoved != null);
        }
    }
}
