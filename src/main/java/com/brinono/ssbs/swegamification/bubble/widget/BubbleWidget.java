/*
 * Describes a container that shows a BubbleView, sets and reports its visibility, reacts to
 * configuration changes and reports clicks through a callback.
 */
package com.brinono.ssbs.swegamification.bubble.widget;

import android.content.res.Configuration;

import com.brinono.ssbs.swegamification.bubble.view.BubbleView;

public interface BubbleWidget {
    void showBubble(BubbleView bubbleView);
    void setVisible(boolean visible);
    boolean isVisible();
    void onConfigurationChanged(Configuration configuration);
    void setWidgetCallback(BubbleWidgetCallback callback);
    void destroy();
}
