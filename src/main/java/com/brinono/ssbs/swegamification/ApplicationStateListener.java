package com.brinono.ssbs.swegamification;

/**
 * Told the new state each time the application moves between foreground and background.
 */
public interface ApplicationStateListener {

    void onStateChange(int state);
}
