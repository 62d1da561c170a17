/*
 * Immutable holder for a single olCardId string, stored as passed.
 */
package com.brinono.ssbs.swegamification.broadcast.events;

public final class HandleCoordinateEvent {
    private final String olCardId;

    public HandleCoordinateEvent(String olCardId) {
        this.olCardId = olCardId;
    }

    public String getOlCardId() {
        return olCardId;
    }
}
