// Stand-in for Google Play services GCM network manager: what onRunTask is told about the task.
package com.google.android.gms.gcm;

public class TaskParams {

    private final String mTag;

    public TaskParams(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }
}
