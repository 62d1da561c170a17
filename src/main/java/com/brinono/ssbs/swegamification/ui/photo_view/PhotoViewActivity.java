/*
 * Photo viewer screen that adds a PhotoViewFragment for the path passed in the intent. The
 * fragment calls back here to toggle full-screen on taps and to report a failed load. mFullScreen,
 * the action bar and a delayed runnable on the main-thread handler together decide whether the bar
 * is visible; the runnable hides the bar after a delay read from resources. Back leaves
 * full-screen mode first and closes the activity only when it is not in that mode.
 */
package com.brinono.ssbs.swegamification.ui.photo_view;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.brinono.ssbs.swegamification.R;

public class PhotoViewActivity extends AppCompatActivity implements ActionBar.OnMenuVisibilityListener {

    public static final String KEY_PHOTO_PATH = "path";
    private long mActionBarHideDelayTime;
    private boolean mFullScreen;
    private final Handler mHandler = new Handler();
    /**
     * Posted with the configured delay and removed whenever the bar must stay as it is; when it
     * runs, it hides the bar.
     */
    private Runnable mActionBarHideRunnable = new Runnable() {
        @Override
        public void run() {
            setFullScreen(true, false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.PhotoViewTheme);
        setContentView(R.layout.act_photo_view);

        ActionBar bar = getSupportActionBar();
        // Read before anything can be scheduled, since postActionBarHideRunnableWithDelay uses
        // this delay.
        mActionBarHideDelayTime = getResources().getInteger(R.integer.action_bar_delay_time_in_millis);
        bar.addOnMenuVisibilityListener(this);

        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The fragment reads the path from its own arguments, so the intent extra is handed over
            // here.
            ft.add(R.id.container, PhotoViewFragment.getInstance(getIntent().getStringExtra(KEY_PHOTO_PATH)), "photoViewFragment");
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void toggleFullScreen() {
        setFullScreen(!mFullScreen, true);
    }

    public void onFileOpenFailed() {
        Toast.makeText(this, R.string.chat_open_file_failed, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onBackPressed() {
        if (mFullScreen) {
            toggleFullScreen();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * With true, the bar is hidden and any pending hide is cancelled. With false, the bar is shown
     * and, when requested, a hide is scheduled so the bar disappears again after the delay.
     * toggleFullScreen always requests scheduling.
     */
    private void setFullScreen(boolean fullScreen, boolean scheduleActionBarHiding) {
        mFullScreen = fullScreen;
        if (mFullScreen) {
            hideActionBar(true);
            cancelActionBarHideRunnable();
        } else {
            hideActionBar(false);
            if (scheduleActionBarHiding) {
                postActionBarHideRunnableWithDelay();
            }
        }
    }

    private void postActionBarHideRunnableWithDelay() {
        mHandler.postDelayed(mActionBarHideRunnable, mActionBarHideDelayTime);
    }

    private void cancelActionBarHideRunnable() {
        mHandler.removeCallbacks(mActionBarHideRunnable);
    }

    private void hideActionBar(boolean hide) {
        ActionBar actionBar = getSupportActionBar();
        if (hide) {
            actionBar.hide();
        } else {
            actionBar.show();
        }
    }

    @Override
    public void onMenuVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            cancelActionBarHideRunnable();
        } else {
            postActionBarHideRunnableWithDelay();
        }
    }

}
