// Stand-in for Firebase Realtime Database (com.google.firebase.database.DataSnapshot): the data at
// a location of the in-process tree at one moment; children come in the query's order.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference mRef;
    private final Object mNode;
    private final String mOrderBy;

    DataSnapshot(DatabaseReference ref, Object node, String orderBy) {
        mRef = ref;
        mNode = node;
        mOrderBy = orderBy;
    }

    public String getKey() {
        return mRef.getKey();
    }

    public DatabaseReference getRef() {
        return mRef;
    }

    /**
     * String, Boolean, Long (whole numbers), Double, List (children keyed 0..n) or Map, or null
     * when there is no data.
     */
    public Object getValue() {
        return Mapper.plain(mNode);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Mapper.fromNode(mNode, valueType);
    }

    public boolean hasChild(String path) {
        return NodeStore.childAt(mNode, path) != null;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(mRef.child(path), NodeStore.childAt(mNode, path), null);
    }

    public long getChildrenCount() {
        return mNode instanceof Map ? ((Map<?, ?>) mNode).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (String key : NodeStore.orderedKeys(mNode, mOrderBy)) {
            children.add(child(key));
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
