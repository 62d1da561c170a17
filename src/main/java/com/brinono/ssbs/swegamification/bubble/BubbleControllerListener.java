/*
 * Callbacks a bubble controller raises when the bubble is closed or clicked.
 */
package com.brinono.ssbs.swegamification.bubble;

public interface BubbleControllerListener {
    void onClose();
    void onShowApp();
}
