package com.brinono.ssbs.swegamification.ui.photo_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows one photo centred in the view. In full screen the photo is scaled to fit the view,
 * otherwise it is never enlarged. With image transforms enabled a pinch zooms it (up to
 * MAX_SCALE) around the fingers; a tap still reaches the click listener.
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private boolean mFullScreen;
    private boolean mTransformsEnabled;
    private float mScale = 1f;
    private final ScaleGestureDetector mScaleDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(mScale * detector.getScaleFactor(), MAX_SCALE));
                float factor = scale / mScale;
                mScale = scale;
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(matrix);
                return true;
            }
        });
        setFullScreen(false, false);
    }

    /**
     * animate is not used: the change is applied at once.
     */
    public void setFullScreen(boolean fullScreen, boolean animate) {
        mFullScreen = fullScreen;
        resetTransformations();
    }

    public void enableImageTransforms(boolean enable) {
        mTransformsEnabled = enable;
        if (!enable) {
            resetTransformations();
        }
    }

    /**
     * A null bitmap clears the view.
     */
    public void bindPhoto(Bitmap bitmap) {
        setImageBitmap(bitmap);
        resetTransformations();
    }

    public boolean isPhotoBound() {
        return getDrawable() != null;
    }

    public void clear() {
        setOnClickListener(null);
        bindPhoto(null);
    }

    public void resetTransformations() {
        mScale = 1f;
        setScaleType(mFullScreen ? ScaleType.FIT_CENTER : ScaleType.CENTER_INSIDE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTransformsEnabled && isPhotoBound()) {
            mScaleDetector.onTouchEvent(event);
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                // A second finger starts a pinch, so the tap under way is cancelled.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            if (event.getPointerCount() > 1) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
