/*
 * Immutable holder for five strings: activity, outlet id, route id, visit id and visit state. All
 * are final, set once in the constructor and stored as passed, nulls included; with no setters an
 * instance can be shared across threads after construction.
 */
package com.brinono.ssbs.swegamification.broadcast.events;

public final class ActivityEnterEvent {
    private final String activity;
    private final String outletId;
    private final String routeId;
    private final String visitId;
    private final String visitState;

    public ActivityEnterEvent(String activity, String outletId,
                              String routeId, String visitId, String visitState) {
        this.activity = activity;
        this.outletId = outletId;
        this.routeId = routeId;
        this.visitId = visitId;
        this.visitState = visitState;
    }

    public String getActivity() {
        return activity;
    }

    public String getOutletId() {
        return outletId;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getVisitId() {
        return visitId;
    }

    public String getVisitState() {
        return visitState;
    }

}
