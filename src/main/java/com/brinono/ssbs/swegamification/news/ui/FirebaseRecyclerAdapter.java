package com.brinono.ssbs.swegamification.news.ui;

import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.solroren.swe.swegamification.logging.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the children of a query as a live list, in the query's order, and shows each one through
 * populateViewHolder. Subclasses create their own view holders, so the layout and holder class
 * given to the constructor are not used here. Items hidden with removeItem stay hidden when they
 * arrive later, until their data changes or is removed, or the entry that hid them is removed.
 */
public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final String TAG = "FirebaseRecyclerAdapter";

    private final Class<T> mModelClass;
    private final Query mQuery;
    /**
     * Every child of the query, hidden ones included.
     */
    private final List<DataSnapshot> mSnapshots = new ArrayList<>();
    private final Set<String> mHiddenKeys = new HashSet<>();
    private final Map<ValueEventListener, DatabaseReference> mHideListeners = new HashMap<>();

    private final ChildEventListener mListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            int index = previousChildName == null ? 0 : indexOf(previousChildName) + 1;
            mSnapshots.add(index, dataSnapshot);
            if (!mHiddenKeys.contains(dataSnapshot.getKey())) {
                notifyItemInserted(getPosition(index));
            }
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            int index = indexOf(dataSnapshot.getKey());
            mSnapshots.set(index, dataSnapshot);
            // New data for a hidden item means the change that hid it has been done, so the item
            // is shown again.
            if (mHiddenKeys.remove(dataSnapshot.getKey())) {
                notifyItemInserted(getPosition(index));
            } else {
                notifyItemChanged(getPosition(index));
            }
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            int index = indexOf(dataSnapshot.getKey());
            int position = getPosition(index);
            mSnapshots.remove(index);
            if (!mHiddenKeys.remove(dataSnapshot.getKey())) {
                notifyItemRemoved(position);
            }
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            int oldIndex = indexOf(dataSnapshot.getKey());
            int oldPosition = getPosition(oldIndex);
            mSnapshots.remove(oldIndex);
            int newIndex = previousChildName == null ? 0 : indexOf(previousChildName) + 1;
            mSnapshots.add(newIndex, dataSnapshot);
            if (!mHiddenKeys.contains(dataSnapshot.getKey())) {
                notifyItemMoved(oldPosition, getPosition(newIndex));
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.e(TAG, "onCancelled: " + databaseError);
        }
    };

    public FirebaseRecyclerAdapter(Class<T> modelClass, int modelLayout, Class<VH> viewHolderClass, Query ref) {
        mModelClass = modelClass;
        mQuery = ref;
        mQuery.addChildEventListener(mListener);
    }

    /**
     * Stops listening to the query and to the entries that hide items.
     */
    public void cleanup() {
        mQuery.removeEventListener(mListener);
        for (Map.Entry<ValueEventListener, DatabaseReference> hide : mHideListeners.entrySet()) {
            hide.getValue().removeEventListener(hide.getKey());
        }
        mHideListeners.clear();
    }

    @Override
    public int getItemCount() {
        return mSnapshots.size() - countHidden(mSnapshots.size());
    }

    public T getItem(int position) {
        return getSnapshot(position).getValue(mModelClass);
    }

    public DatabaseReference getRef(int position) {
        return getSnapshot(position).getRef();
    }

    /**
     * Hides the item with the snapshot's key, which may come from another location, and keeps it
     * hidden if it is not loaded yet, while that location holds data. Returns true if a shown item
     * was hidden; the caller notifies.
     */
    protected boolean removeItem(DataSnapshot dataSnapshot) {
        final String key = dataSnapshot.getKey();
        if (!mHiddenKeys.add(key)) {
            return false;
        }
        mHideListeners.put(dataSnapshot.getRef().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot entry) {
                if (entry.getValue() == null) {
                    entry.getRef().removeEventListener(this);
                    mHideListeners.remove(this);
                    int index = indexOf(key);
                    if (mHiddenKeys.remove(key) && index != -1) {
                        notifyItemInserted(getPosition(index));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        }), dataSnapshot.getRef());
        return indexOf(key) != -1;
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        populateViewHolder(viewHolder, getItem(position), position);
    }

    protected abstract void populateViewHolder(VH viewHolder, T model, int position);

    private DataSnapshot getSnapshot(int position) {
        int shown = -1;
        for (DataSnapshot snapshot : mSnapshots) {
            if (!mHiddenKeys.contains(snapshot.getKey()) && ++shown == position) {
                return snapshot;
            }
        }
        throw new IndexOutOfBoundsException("No item at " + position);
    }

    private int indexOf(String key) {
        for (int i = 0; i < mSnapshots.size(); i++) {
            if (mSnapshots.get(i).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The adapter position of the child at the index: the number of shown children before it.
     */
    private int getPosition(int index) {
        return index - countHidden(index);
    }

    private int countHidden(int end) {
        int hidden = 0;
        for (int i = 0; i < end; i++) {
            if (mHiddenKeys.contains(mSnapshots.get(i).getKey())) {
                hidden++;
            }
        }
        return hidden;
    }
}
