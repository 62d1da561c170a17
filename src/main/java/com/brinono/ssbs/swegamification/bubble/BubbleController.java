/*
 * Contract for a component that takes a bubble widget in init, builds the bubble, exposes an event
 * listener and releases everything on destroy.
 */
package com.brinono.ssbs.swegamification.bubble;

import com.brinono.ssbs.swegamification.bubble.view.BubbleEventListener;
import com.brinono.ssbs.swegamification.bubble.widget.BubbleWidget;

public interface BubbleController {
    void setControllerListener(BubbleControllerListener controllerListener);
    void init(BubbleWidget bubbleWidget);
    void createBubble();

    BubbleEventListener getEventListener();

    void onDestroy();
}
