// Stand-in for Firebase Realtime Database (com.google.firebase.database.DatabaseReference): a
// location of the in-process tree that can be read through listeners and written to.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long sLastPushTime;
    private static long sPushCount;

    DatabaseReference(NodeStore store, List<String> path) {
        super(store, path, null);
    }

    /**
     * The path may name several levels, separated by "/".
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(mStore, join(mPath, pathString));
    }

    /**
     * A new child whose key is unique in this process and sorts after every key pushed before it:
     * 8 characters of the time in milliseconds, then 12 of a counter.
     */
    public DatabaseReference push() {
        StringBuilder key = new StringBuilder();
        synchronized (DatabaseReference.class) {
            sLastPushTime = Math.max(sLastPushTime, System.currentTimeMillis());
            append(key, sLastPushTime, 8);
            append(key, sPushCount++, 12);
        }
        return child(key.toString());
    }

    public String getKey() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    /**
     * Replaces the data here with the value: null, a String, Boolean or Number, a Map or List of
     * these, or an object whose public fields and getters are stored under their (PropertyName)
     * names. A null value removes the data.
     */
    public Task<Void> setValue(Object value) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        writes.put(mPath, Mapper.toNode(value));
        return write(writes);
    }

    /**
     * Sets each value at its path below this location in one change.
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            writes.put(join(mPath, entry.getKey()), Mapper.toNode(entry.getValue()));
        }
        return write(writes);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    private Task<Void> write(Map<List<String>, Object> writes) {
        mStore.write(writes);
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }

    private static List<String> join(List<String> path, String pathString) {
        List<String> joined = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                joined.add(key);
            }
        }
        return Collections.unmodifiableList(joined);
    }

    private static void append(StringBuilder key, long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value % 64));
            value /= 64;
        }
        key.append(chars);
    }
}
