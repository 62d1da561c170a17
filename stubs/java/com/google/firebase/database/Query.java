// Stand-in for Firebase Realtime Database (com.google.firebase.database.Query): a location of the
// in-process tree, optionally ordered by a child, that listeners are added to and removed from.
package com.google.firebase.database;

import java.util.List;

public class Query {
    final NodeStore mStore;
    final List<String> mPath;
    final String mOrderBy;

    Query(NodeStore store, List<String> path, String orderBy) {
        mStore = store;
        mPath = path;
        mOrderBy = orderBy;
    }

    public Query orderByChild(String path) {
        return new Query(mStore, mPath, path);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        mStore.listen(this, listener, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        mStore.listen(this, listener, false);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        mStore.listen(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        mStore.unlisten(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        mStore.unlisten(this, listener);
    }

    DatabaseReference ref() {
        return new DatabaseReference(mStore, mPath);
    }
}
