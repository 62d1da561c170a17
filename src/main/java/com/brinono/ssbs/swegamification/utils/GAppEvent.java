package com.brinono.ssbs.swegamification.utils;

/**
 * Analytics events of the floating bubble; each carries the fixed event name reported for it.
 */
public enum GAppEvent {
    BubbleVisible("GAPP.Bubble.VISIBLE"),
    BubbleInvisible("GAPP.Bubble.INVISIBLE"),
    BubbleClick("GAPP.Bubble.CLICK"),
    AppMinimizedClose("GAPP.AppMinimized.CLOSE");

    private String mEventName;

    GAppEvent(String name) {
        mEventName = name;
    }

    public String getEventName() {
        return mEventName;
    }
}
