// Stand-in for Firebase Realtime Database (com.google.firebase.database.DatabaseError): why a
// listener was cancelled. The in-process tree has no access rules, so it never cancels one.
package com.google.firebase.database;

public class DatabaseError {
    private final String mMessage;

    private DatabaseError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + mMessage;
    }
}
