/*
 * FrameLayout that tracks whether it is attached to a window and logs each attach and detach, so
 * callers can ask isAttached before acting on it.
 */
package com.brinono.ssbs.swegamification.bubble;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.solroren.swe.swegamification.logging.Log;

public class BubbleContainer extends FrameLayout {
    private static final String TAG = "BubbleContainer";
    /**
     * Set in onAttachedToWindow and cleared in onDetachedFromWindow; it is read only on devices
     * below KitKat.
     */
    private boolean isAttachedToWindow;

    public BubbleContainer(Context context) {
        super(context);
    }

    public BubbleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow");
        isAttachedToWindow = true;
    }

    public boolean isAttached() {
        // From KitKat on, the platform's own isAttachedToWindow answers; older versions fall back
        // to the flag.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? isAttachedToWindow() : isAttachedToWindow;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow");
        isAttachedToWindow = false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
