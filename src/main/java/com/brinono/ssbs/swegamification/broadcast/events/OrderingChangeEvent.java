/*
 * Immutable holder for a single activity string, set once in the constructor.
 */
package com.brinono.ssbs.swegamification.broadcast.events;

public final class OrderingChangeEvent {
    private final String activity;

    public OrderingChangeEvent(String activity) {
        this.activity = activity;
    }

    public String getActivity() {
        return activity;
    }
}
