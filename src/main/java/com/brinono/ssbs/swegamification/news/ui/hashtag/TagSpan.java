package com.brinono.ssbs.swegamification.news.ui.hashtag;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Draws a #tag or @user as a chip; getSource() gives the tag text the span covers.
 */
public class TagSpan extends ImageSpan {

    public TagSpan(Drawable drawable, String text) {
        super(drawable, text, ALIGN_BOTTOM);
    }
}
