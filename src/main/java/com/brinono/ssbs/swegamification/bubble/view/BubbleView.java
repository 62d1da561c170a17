/*
 * Base for bubble contents that build an Android view, receive host events and report size
 * changes.
 */
package com.brinono.ssbs.swegamification.bubble.view;

import android.content.Context;
import android.view.View;

public abstract class BubbleView implements BubbleEventListener {

    /**
     * May stay null; subclasses check it before calling.
     */
    protected BubbleViewListener viewListener;

    public void setViewListener(BubbleViewListener viewListener) {
        this.viewListener = viewListener;
    }

    public abstract View getView(Context context);

    public abstract void onDestroy();
}
