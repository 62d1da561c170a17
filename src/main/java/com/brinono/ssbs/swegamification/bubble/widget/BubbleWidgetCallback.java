/*
 * Notifies the owner when the bubble widget is clicked or closed.
 */
package com.brinono.ssbs.swegamification.bubble.widget;

public interface BubbleWidgetCallback {
  void onClick();
  void onClose();
}
