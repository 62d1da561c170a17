/*
 * Draws the normal drawer toggle icon and, while enabled, paints a filled circle in the top-right
 * corner with optional centered text on top. draw reads the shared enabled flag, text and two
 * paints on every pass. Each setter calls invalidateSelf only when the new value differs from the
 * current one, so repeated identical calls trigger no redraw.
 */
package com.brinono.ssbs.swegamification.ui.pager;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;

import java.util.Objects;

public class BadgeDrawerArrowDrawable extends DrawerArrowDrawable {

    /**
     * Used as the circle radius relative to bounds width and for text size relative to intrinsic
     * height. HALF_SIZE_FACTOR places the circle center, e.g. 100x100 bounds give center (85, 15)
     * and radius 30.
     */
    private static final float SIZE_FACTOR = 0.3f;
    private static final float HALF_SIZE_FACTOR = 0.15f;

    private boolean enabled = false;
    private Paint backgroundPaint;
    private Paint textPaint;
    private String text;

    public BadgeDrawerArrowDrawable(Context context) {
        super(context);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.RED);
        backgroundPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text size is fixed here from the intrinsic height and is not recomputed when the bounds
        // change.
        textPaint.setTextSize(getIntrinsicHeight() * SIZE_FACTOR);
    }

    @Override
    public void draw(Canvas canvas) {
        // The arrow is drawn first so the badge lands on top of it.
        super.draw(canvas);
        if (!enabled) {
            return;
        }
        Rect bounds = getBounds();
        float x = (bounds.width() * (1 - HALF_SIZE_FACTOR));
        float y = (bounds.height() * HALF_SIZE_FACTOR);
        canvas.drawCircle(x, y, bounds.width() * SIZE_FACTOR, backgroundPaint);
        // Null or empty text still draws the circle, just without a label.
        if (text != null && text.length() != 0) {
            Rect fontBounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), fontBounds);
            // y is the circle center, and the baseline moves down by half the glyph height
            // (integer division) so the text looks vertically centered; a 9px-high glyph shifts it
            // by 4.
            canvas.drawText(this.text, x, y + fontBounds.height() / 2, textPaint);
        }
    }

    public void setEnabled(final boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            invalidateSelf();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Objects.equals needs API 19 and treats two nulls as equal, so setting null over null does
     * not redraw.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setText(final String text) {
        if (!Objects.equals(this.text, text)) {
            this.text = text;
            invalidateSelf();
        }
    }

    public String getText() {
        return text;
    }

    public void setBackgroundColor(final int color) {
        if (backgroundPaint.getColor() != color) {
            backgroundPaint.setColor(color);
            invalidateSelf();
        }
    }

    public int getBackgroundColor() {
        return backgroundPaint.getColor();
    }

    public void setTextColor(final int color) {
        if (textPaint.getColor() != color) {
            textPaint.setColor(color);
            invalidateSelf();
        }
    }

    public int getTextColor() {
        return textPaint.getColor();
    }
}
