// Stand-in for Firebase Realtime Database (com.google.firebase.database.ValueEventListener): gets
// the whole data at a location, once when added and again after each change.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
