// Stand-in for Firebase Realtime Database (com.google.firebase.database.FirebaseDatabase): one
// in-process JSON tree per database URL of the default app, shared by all its references.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> sDatabases = new HashMap<>();

    private final NodeStore mStore = new NodeStore();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        String url = FirebaseApp.getInstance().getOptions().getDatabaseUrl();
        FirebaseDatabase database = sDatabases.get(url);
        if (database == null) {
            database = new FirebaseDatabase();
            sDatabases.put(url, database);
        }
        return database;
    }

    /**
     * Has no effect: the tree lives in this process, online and offline alike.
     */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(mStore, Collections.<String>emptyList());
    }
}
