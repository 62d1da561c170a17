/*
 * Turns lifecycle start and stop events into foreground and background notifications. The
 * constructor registers this object as an observer. Each ON_START or ON_STOP passes one state to
 * the listeners in the order they were added. getApplicationState reads the lifecycle's current
 * state rather than remembering the last event.
 */
package com.brinono.ssbs.swegamification;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the process lifecycle to the application state: ON_START (the first activity is started)
 * gives 0, ON_STOP (the last one is stopped) gives 1.
 */
public class ApplicationLifecycleHandlerImpl implements ApplicationLifecycleHandler, LifecycleObserver {

    private static final int STATE_FOREGROUND = 0;
    private static final int STATE_BACKGROUND = 1;

    private final Lifecycle lifecycle;
    /**
     * An ArrayList allows duplicates: a listener added twice is told twice, and one remove takes
     * away only one copy.
     */
    private final List<ApplicationStateListener> listeners = new ArrayList<>();

    public ApplicationLifecycleHandlerImpl(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
        lifecycle.addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart() {
        notifyListeners(STATE_FOREGROUND);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop() {
        notifyListeners(STATE_BACKGROUND);
    }

    private void notifyListeners(int state) {
        for (ApplicationStateListener listener : listeners) {
            listener.onStateChange(state);
        }
    }

    @Override
    public void addStateListener(ApplicationStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeStateListener(ApplicationStateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getApplicationState() {
        // STARTED and RESUMED give 0; INITIALIZED, CREATED and DESTROYED give 1.
        return lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED) ? STATE_FOREGROUND : STATE_BACKGROUND;
    }
}
