package com.brinono.ssbs.swegamification;

/**
 * Follows whether the application is in front. State 0 means one of its screens is started,
 * any other value means it is in the background.
 */
public interface ApplicationLifecycleHandler {

    void addStateListener(ApplicationStateListener listener);

    void removeStateListener(ApplicationStateListener listener);

    int getApplicationState();
}
