// Stand-in for Play services Tasks (com.google.android.gms.tasks): called when a Task fails.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
