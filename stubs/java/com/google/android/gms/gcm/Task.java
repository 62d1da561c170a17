// Stand-in for Google Play services GCM network manager: a task to run in a GcmTaskService, named
// by its tag.
package com.google.android.gms.gcm;

public abstract class Task {

    public static final int NETWORK_STATE_CONNECTED = 0;

    private final String mServiceName;
    private final String mTag;

    Task(Class<? extends GcmTaskService> service, String tag) {
        mServiceName = service.getName();
        mTag = tag;
    }

    String getServiceName() {
        return mServiceName;
    }

    String getTag() {
        return mTag;
    }
}
