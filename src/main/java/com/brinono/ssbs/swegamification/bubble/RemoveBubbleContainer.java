/*
 * FrameLayout that records whether it is attached to a window and logs each attach and detach
 * under its tag, so callers can check isAttached before working with it.
 */
package com.brinono.ssbs.swegamification.bubble;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.solroren.swe.swegamification.logging.Log;

public class RemoveBubbleContainer extends FrameLayout {

    private static final String TAG = "RemoveIconContainer";
    /**
     * Kept in step by the attach and detach callbacks; consulted only below KitKat.
     */
    private boolean mIsAttachedToWindow;

    public RemoveBubbleContainer(@NonNull Context context) {
        super(context);
    }

    public RemoveBubbleContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow");
        mIsAttachedToWindow = true;
    }

    public boolean isAttached() {
        // KitKat and later ask the platform directly; earlier versions rely on the flag.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? isAttachedToWindow() : mIsAttachedToWindow;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow");
        mIsAttachedToWindow = false;
    }
}
