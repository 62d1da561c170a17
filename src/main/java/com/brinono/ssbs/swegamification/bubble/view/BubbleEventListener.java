/*
 * Lists the host notifications a bubble can receive: app foreground and background, counter
 * updates, activity enter and exit, handled coordinates and ordering changes. Every method has an
 * empty default, so implementers override only the events they react to.
 */
package com.brinono.ssbs.swegamification.bubble.view;

import com.brinono.ssbs.swegamification.broadcast.events.ActivityEnterEvent;
import com.brinono.ssbs.swegamification.broadcast.events.ActivityExitEvent;
import com.brinono.ssbs.swegamification.broadcast.events.HandleCoordinateEvent;
import com.brinono.ssbs.swegamification.broadcast.events.OrderingChangeEvent;

public interface BubbleEventListener {

  default void onSalesWorksForeground() {
  }

  default void onSalesWorksBackground() {

  }

  default void setBubbleCounter(String counter) {

  }

  default void onSalesWorksActivityEnter(ActivityEnterEvent event) {

  }

  default void onSalesWorksActivityExit(ActivityExitEvent event) {

  }

  default void onSalesWorksCoordinates(HandleCoordinateEvent event) {

  }

  default void onOrderingChange(OrderingChangeEvent event) {

  }
}
