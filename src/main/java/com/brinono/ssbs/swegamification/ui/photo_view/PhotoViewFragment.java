/*
 * Shows one photo from a file path. getInstance stores the path in the arguments,
 * onActivityCreated starts a loader that decodes the file off the main thread, and onLoadFinished
 * hides the progress bar and then either binds the bitmap to the PhotoView or tells the host
 * activity that the file could not be opened. The host must be a PhotoViewActivity, which also
 * receives taps to toggle full-screen. sPhotoSize, the shorter display side in pixels, is computed
 * on the first attach in the process and limits the decode size. The nested loaders cache the
 * decoded bitmap and recycle bitmaps that are replaced, cancelled or reset.
 */
package com.brinono.ssbs.swegamification.ui.photo_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.R;

public class PhotoViewFragment extends Fragment implements LoaderManager.LoaderCallbacks<Bitmap>, View.OnClickListener {

    private static final int LOADER_ID_PHOTO = 1;

    public static final String EXTRA_PATH = "path";

    private PhotoViewActivity mCallback;

    private PhotoView mPhotoView;
    private ProgressBar mProgressBar;

    /**
     * Static, so it is shared by all instances and computed only while null. Taking the minimum of
     * both sides makes it independent of orientation: a 1080x1920 display gives 1080 in portrait
     * and in landscape.
     */
    public static Integer sPhotoSize;

    public static PhotoViewFragment getInstance(String path) {
        Bundle args = new Bundle();
        args.putString(EXTRA_PATH, path);
        PhotoViewFragment f = new PhotoViewFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with a message that names the required host type.
            mCallback = (PhotoViewActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must be a derived class of PhotoViewActivity");
        }

        if (sPhotoSize == null) {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            sPhotoSize = Math.min(dm.heightPixels, dm.widthPixels);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_photo_view, container, false);

        mPhotoView = (PhotoView) v.findViewById(R.id.photo_view);

        mPhotoView.setOnClickListener(this);
        mPhotoView.setFullScreen(true, false);
        mPhotoView.enableImageTransforms(true);

        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader reuses an existing loader with this id after recreation, so a bitmap that was
        // already decoded is delivered again instead of being decoded a second time.
        getLoaderManager().initLoader(LOADER_ID_PHOTO, null, this);
    }

    @Override
    public void onClick(View v) {
        mCallback.toggleFullScreen();
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference makes bindPhoto, resetViews and isPhotoBound do nothing once the
        // view is gone.
        if (mPhotoView != null) {
            mPhotoView.clear();
            mPhotoView = null;
        }
        super.onDestroyView();
    }

    private void bindPhoto(Bitmap bitmap) {
        if (mPhotoView != null) {
            mPhotoView.bindPhoto(bitmap);
        }
    }

    private void resetPhotoView() {
        if (mPhotoView != null) {
            mPhotoView.bindPhoto(null);
        }
    }

    public void resetViews() {
        if (mPhotoView != null) {
            mPhotoView.resetTransformations();
        }
    }

    public boolean isPhotoBound() {
        return mPhotoView != null && mPhotoView.isPhotoBound();
    }

    @Override
    public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
        String path = getArguments().getString(EXTRA_PATH);

        switch (id) {
            case LOADER_ID_PHOTO: return new PhotoBitmapLoader(getActivity(), path);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Bitmap> loader, Bitmap data) {
        // A result that arrives while there is no view is ignored here; the loader keeps it cached
        // and delivers it again on its next start.
        if (getView() == null) {
            return;
        }
        mProgressBar.setVisibility(View.GONE);
        // A null bitmap means the decode produced nothing, so the activity shows a message and
        // finishes.
        if (data == null) {
            mCallback.onFileOpenFailed();
        } else {
            bindPhoto(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Bitmap> loader) {

    }

    /**
     * Keeps the last delivered bitmap so that a restart can hand it back at once, and recycles
     * bitmaps it no longer holds.
     */
    abstract static class BitmapLoader extends AsyncTaskLoader<Bitmap> {

        private Bitmap mBitmap;

        public BitmapLoader(Context context) {
            super(context);
        }

        @Override
        public void deliverResult(Bitmap data) {
            if (isReset()) {
                if (data != null) {
                    onReleaseResources(data);
                }
            }
            // The previous bitmap is recycled only after the new one has been delivered, and only
            // when it is a different object that is not already recycled, so delivering the same
            // bitmap twice keeps it.
            Bitmap oldBitmap = mBitmap;
            mBitmap = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
            if (oldBitmap != null && oldBitmap != data && !oldBitmap.isRecycled()) {
                onReleaseResources(oldBitmap);
            }
        }

        @Override
        protected void onStartLoading() {
            if (mBitmap != null) {
                deliverResult(mBitmap);
            }
            // Decodes when nothing is cached or the content has changed; a cached bitmap is
            // delivered first so that it can be shown while any reload runs.
            if (takeContentChanged() || mBitmap == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        public void onCanceled(Bitmap data) {
            super.onCanceled(data);
            // A result produced after cancellation is not delivered, so it is recycled here.
            onReleaseResources(data);
        }

        @Override
        protected void onReset() {
            super.onReset();
            onStopLoading();
            if (mBitmap != null) {
                onReleaseResources(mBitmap);
                mBitmap = null;
            }
        }

        /**
         * Accepts null and already recycled bitmaps, so the several callers do not need to check.
         */
        protected void onReleaseResources(Bitmap data) {
            if (data == null) {
                return;
            }
            if (data.isRecycled()) {
                return;
            }
            data.recycle();
        }
    }

    static class PhotoBitmapLoader extends BitmapLoader {

        private String filePath;

        public PhotoBitmapLoader(Context context, String path) {
            super(context);
            this.filePath = path;
        }

        @Override
        public Bitmap loadInBackground() {
            // sPhotoSize is set in onAttach before the loader exists. The target box is square,
            // with both sides equal to the shorter display side.
            Bitmap origin = loadBitmap(filePath, sPhotoSize, sPhotoSize, true);
            if (origin != null) {
                // Sets the bitmap's density to DisplayMetrics.DENSITY_DEFAULT in place of the
                // value the decoder assigned.
                origin.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            }
            return origin;
        }

        /**
         * Reads the file once for its bounds and once for its pixels, downsampled against the
         * target box, then applies the EXIF rotation. Returns null when nothing can be decoded;
         * exceptions are logged rather than thrown.
         */
        public static Bitmap loadBitmap(String url, float thumbWidth, float thumbHeight, boolean crop) {

            BitmapFactory.Options optionsAll = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels, and the
            // same options object is then reused for the real decode.
            optionsAll.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(url, optionsAll);

            float width = optionsAll.outWidth;
            float height = optionsAll.outHeight;
            float inSampleSize;

            // crop takes the larger ratio and otherwise the smaller one. For example, a 4000x3000
            // image with a 1080 box gives max(3.70, 2.78) = 3.70, which is cast to a sample size
            // of 3; without crop the ratio is 2.78, which gives 2.
            if (crop) {
                inSampleSize = Math.max(width / thumbWidth, height / thumbHeight);
            } else {
                inSampleSize = Math.min(width / thumbWidth, height / thumbHeight);
            }

            // Images already smaller than the box are decoded at full size instead of with a ratio
            // below 1.
            if (inSampleSize < 1) {
                inSampleSize = 1;
            }

            optionsAll.inJustDecodeBounds = false;
            optionsAll.inSampleSize = (int) inSampleSize;

            // inPurgeable is enabled only for API levels from ICE_CREAM_SANDWICH up to, but not
            // including, LOLLIPOP.
            optionsAll.inPurgeable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

            Matrix matrix = null;

            try {
                ExifInterface exif = new ExifInterface(url);
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                // The matrix is created only after the EXIF read succeeds; if reading throws, the
                // matrix stays null and the decoded bitmap is copied without rotation.
                matrix = new Matrix();

                // Orientation values other than the three rotations, including mirrored ones,
                // leave the matrix as identity.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                }

            } catch (Exception e) {
                Log.e("Loader", e.toString());
            }

            Bitmap result = null;

            try {

                result = BitmapFactory.decodeFile(url, optionsAll);

                if (result != null) {

                    int w = result.getWidth();
                    int h = result.getHeight();

                    // Makes a filtered, rotated copy of the whole decoded bitmap; createBitmap may
                    // return the same object when no change is needed, which the next check
                    // handles.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(result, 0, 0, w, h, matrix, true);

                    // The unrotated decode is recycled only when a separate copy was made, so the
                    // bitmap being returned is not the one that gets recycled.
                    if (rotatedBitmap != result) {
                        result.recycle();
                        result = rotatedBitmap;
                    }
                }

            } catch (Exception e) {
                Log.e("Loader", e.toString());
            }

            return result;
        }
    }
}
