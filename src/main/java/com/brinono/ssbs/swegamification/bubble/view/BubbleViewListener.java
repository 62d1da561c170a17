/*
 * Receives the bubble content's new width and height when it resizes.
 */
package com.brinono.ssbs.swegamification.bubble.view;

public interface BubbleViewListener {
  void onSizeChanged(int width, int height);
}
