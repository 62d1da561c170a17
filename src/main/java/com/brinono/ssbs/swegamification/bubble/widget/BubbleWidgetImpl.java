/*
 * Shows a draggable floating bubble in a system overlay window, plus a second overlay that acts as
 * a remove target near the bottom of the screen. showBubble either inflates and adds both windows
 * or swaps the content hosted in the bubble, and destroy tears both down. A touch listener drives
 * the interaction: a press records the start point and schedules a long-press task, moves drag the
 * window and, once long-pressed, snap it onto the remove target near bottom centre, and release
 * either reports close, reports a click or snaps the bubble to the nearest side edge. The last
 * position is stored under the keys "x" and "y" in default shared preferences and read back when
 * the window is created. windowPos holds the display size and is refreshed on configuration
 * changes, which also clamp the bubble back on screen.
 */
package com.brinono.ssbs.swegamification.bubble.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.R;
import com.brinono.ssbs.swegamification.bubble.BubbleContainer;
import com.brinono.ssbs.swegamification.bubble.RemoveBubbleContainer;
import com.brinono.ssbs.swegamification.bubble.view.BubbleView;
import com.brinono.ssbs.swegamification.bubble.view.BubbleViewListener;

public class BubbleWidgetImpl implements BubbleWidget {

    private static final String TAG = "BubbleWidgetImpl";
    /**
     * A release counts as a click only if it comes less than this many milliseconds after the
     * press and the finger moved under 5 px on both axes.
     */
    private static final int MAXIMUM_CLICK_TIME = 300;
    /**
     * The remove target appears this many milliseconds after the press, unless ACTION_UP or
     * ACTION_CANCEL removes the pending task first.
     */
    private static final int DELAY_MILLIS_LONG_CLICK = 600;

    private Context context;
    private BubbleView bubbleView;
    private WindowManager windowManager;
    private BubbleContainer bubbleViewContainer;
    private RemoveBubbleContainer removeView;
    /**
     * Display size in pixels, filled by getSize; x is the width and y the height, and all edge
     * snapping and remove-target placement is computed from it.
     */
    private Point windowPos = new Point();
    private View removeImg;
    private BubbleWidgetCallback widgetCallback;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * this object.
     */
    private Handler handler = new Handler();

    /**
     * Raw finger position and window offsets captured on ACTION_DOWN; move and up compute the new
     * position as start offset plus finger delta.
     */
    private int xInitCord;
    private int yInitCord;
    private int xInitMargin;
    private int yInitMargin;

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        private long timeStart = 0L;
        private long timeEnd = 0L;
        // Base size of the remove image, captured on every press so the 1.5x enlargement made
        // inside the remove zone can be reverted exactly.
        private int removeImgWidth = 0;
        private int removeImgHeight = 0;
        private boolean isLongClick = false;
        // True while the last move ended inside the remove zone; ACTION_UP reads it to decide
        // between closing and snapping.
        private boolean inBounded = false;

        Handler handlerLongClick = new Handler();

        // Sets isLongClick so later moves test the remove zone, then makes the remove window
        // visible and centres it at the bottom.
        Runnable runnableLongClick = new Runnable() {
            @Override
            public void run() {
                isLongClick = true;
                removeView.setVisibility(View.VISIBLE);
                showRemoveView();

            }
        };

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Consuming the event while detached keeps the gesture from doing anything before
            // showBubble or after the window is gone.
            if(!isBubbleContainerAttached()){
                return true;
            }

            WindowManager.LayoutParams lp = (WindowManager.LayoutParams)
                    bubbleViewContainer.getLayoutParams();

            int xCord = (int) event.getRawX();
            int yCord = (int) event.getRawY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    timeStart = System.currentTimeMillis();
                    handlerLongClick.postDelayed(runnableLongClick,
                            DELAY_MILLIS_LONG_CLICK);

                    removeImgWidth = removeImg.getLayoutParams().width;
                    removeImgHeight = removeImg.getLayoutParams().height;

                    xInitCord = xCord;
                    yInitCord = yCord;

                    xInitMargin = lp.x;
                    yInitMargin = lp.y;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // Example: press at raw (100, 500) with the window at (0, 400), then move to
                    // (160, 520): the deltas are 60 and 20, so the window goes to (60, 420).
                    int xDiff = xCord - xInitCord;
                    int yDiff = yCord - yInitCord;

                    int newX = xInitMargin + xDiff;
                    int newY = yInitMargin + yDiff;

                    if (isLongClick) {
                        // Target offsets for an image enlarged by 1.5. Example: width 1080 and
                        // image 100 px give (1080 - 150) / 2 = 465; height 1920 and a 75 px status
                        // bar give 1920 - (150 + 75) = 1695.
                        int x_cord_remove = (int) ((windowPos.x -
                                (removeImgWidth * 1.5)) / 2);
                        int y_cord_remove = (int) (windowPos.y - ((removeImgHeight * 1.5) +
                                getStatusBarHeight()));

                        // The zone is the finger within 1.5 image widths either side of screen
                        // centre and within 1.5 image heights of the bottom; with the numbers
                        // above, x in 390..690 and y at least 1770.
                        if (xCord >= (windowPos.x / 2) - (int)(removeImgWidth * 1.5) &&
                                xCord <= (windowPos.x / 2) + (int)(removeImgWidth * 1.5) &&
                                yCord >= windowPos.y - (int)(removeImgHeight * 1.5)){
                            inBounded = true;

                            // Height still equal to the base value means the image is not yet
                            // enlarged, so staying in the zone grows it once and does not repeat
                            // the window update.
                            if(removeImg.getLayoutParams().height == removeImgHeight){
                                removeImg.getLayoutParams().height = (int) (removeImgHeight * 1.5);
                                removeImg.getLayoutParams().width = (int) (removeImgWidth * 1.5);

                                WindowManager.LayoutParams param_remove = (WindowManager.LayoutParams)
                                        removeView.getLayoutParams();
                                param_remove.x = x_cord_remove;
                                param_remove.y = y_cord_remove;

                                windowManager.updateViewLayout(removeView, param_remove);
                            }

                            // This centres the bubble over the remove target. The offset is
                            // negative when the bubble is larger than the target.
                            lp.x = x_cord_remove +
                                    (removeView.getWidth() - bubbleViewContainer.getWidth()) / 2;
                            lp.y = y_cord_remove +
                                    (removeView.getHeight() - bubbleViewContainer.getHeight()) / 2;

                            windowManager.updateViewLayout(bubbleViewContainer, lp);
                            // Leaving the switch here skips the newX/newY assignment below, so the
                            // bubble stays pinned on the target while the finger is in the zone.
                            break;
                        }else{
                            // Outside the zone the image returns to base size and the remove
                            // window is recentred from its current measured size.
                            inBounded = false;
                            removeImg.getLayoutParams().height = removeImgHeight;
                            removeImg.getLayoutParams().width = removeImgWidth;

                            WindowManager.LayoutParams param_remove = (WindowManager.LayoutParams)
                                    removeView.getLayoutParams();
                            int x_remove = (windowPos.x - removeView.getWidth()) / 2;
                            int y_remove = windowPos.y - (removeView.getHeight() + getStatusBarHeight());

                            param_remove.x = x_remove;
                            param_remove.y = y_remove;

                            windowManager.updateViewLayout(removeView, param_remove);
                        }
                    }

                    // Without a long press, or outside the zone, the bubble simply follows the
                    // finger.
                    lp.x = newX;
                    lp.y = newY;
                    windowManager.updateViewLayout(bubbleViewContainer, lp);

                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // Cancelling the pending task means a short press never shows the remove
                    // target.
                    isLongClick = false;
                    removeView.setVisibility(View.GONE);

                    handlerLongClick.removeCallbacks(runnableLongClick);

                    // Releasing over the target reports close and returns before any snapping or
                    // saving.
                    if(inBounded){
                        onWidgetClose();
                        inBounded = false;
                        break;
                    }

                    int xDiff = xCord - xInitCord;
                    int yDiff = yCord - yInitCord;
                    // A detected click still falls through, so the bubble is also snapped and its
                    // position saved.
                    if (Math.abs(xDiff) < 5 && Math.abs(yDiff) < 5) {
                        timeEnd = System.currentTimeMillis();
                        if (timeEnd - timeStart < MAXIMUM_CLICK_TIME) {
                            onBubbleClick();
                        }

                    }

                    // Clamp y between 0 and the lowest offset that keeps the bubble above the
                    // status-bar margin; e.g. height 1920, bubble 176 and margin 75 give at most
                    // 1669. getLayoutParams returns the view's own params object, so the
                    // updateViewLayout in moveToLeft or moveToRight applies this y.
                    int y = yInitMargin + yDiff;
                    int statusBarHeight = getStatusBarHeight();
                    if (y < 0) {
                        y = 0;
                    } else if (y + statusBarHeight + bubbleViewContainer.getHeight() >
                            windowPos.y) {
                        y = windowPos.y - (bubbleViewContainer.getHeight() + statusBarHeight);
                    }
                    lp.y = y;

                    inBounded = false;
                    // The side is chosen from the finger's x at release, not from the window's
                    // position.
                    resetPosition(xCord);
                    break;
                }

                // A cancelled gesture only resets state: there is no close, click, snap or save,
                // and the bubble stays where the last move left it.
                case MotionEvent.ACTION_CANCEL: {
                    isLongClick = false;
                    inBounded = false;
                    removeView.setVisibility(View.GONE);
                    handlerLongClick.removeCallbacks(runnableLongClick);
                    break;
                }
            }
            return true;
        }
    };

    private BubbleViewListener bubbleViewListener = new BubbleViewListener() {
        @Override
        public void onSizeChanged(final int width, final int height) {
            Log.d(TAG, "resizeBubble width " + width + " height " + height);
            // to make sure bubble resize operation would be executed on UI Thread
            handler.post(() -> {
                resizeBubble(width, height);
            });
        }
    };

    public BubbleWidgetImpl(Context context){
        this.context = context;
    }

    /**
     * Both windows use this type: TYPE_APPLICATION_OVERLAY from API 26 on, TYPE_SYSTEM_ALERT below
     * it.
     */
    public static int getLayoutParamForBundle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }

    @Override
    public void setWidgetCallback(BubbleWidgetCallback callback) {
        this.widgetCallback = callback;
    }

    @Override
    public void showBubble(BubbleView bubbleView) {
        // Only the first call creates the windows; later calls keep the current position and the
        // remove window and change only the hosted content.
        if(!isBubbleContainerAttached()){ // we are not attached to window manager
            initComponents(bubbleView);
        }else{
            replaceBubbleView(bubbleView);
        }
    }

    private void initComponents(BubbleView bubbleView){
        this.bubbleView = bubbleView;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initBubbleView(layoutInflater);
        initRemoveView(layoutInflater);
    }

    private void initBubbleView(LayoutInflater layoutInflater) {
        bubbleViewContainer = (BubbleContainer) layoutInflater.inflate(R.layout.widget_chathead, null);
        // windowPos must be filled before any touch, since every position calculation reads it.
        windowManager.getDefaultDisplay().getSize(windowPos);

        // The content is placed in the container before the container is added to the window
        // manager.
        attachBubbleView();

        // FLAG_NOT_FOCUSABLE keeps key input with the windows underneath while the overlay still
        // receives touches.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                getLayoutParamForBundle(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,

                PixelFormat.TRANSLUCENT);
        // Top-left gravity makes params.x and params.y offsets from the screen's top-left corner,
        // which every calculation here assumes.
        params.gravity = Gravity.TOP | Gravity.LEFT;

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Restores the saved position; with nothing stored the bubble starts at (0, 100).
        params.x = prefs.getInt("x", 0);
        params.y = prefs.getInt("y", 100);

        Log.d(TAG, "Last Coordinates x " + params.x + " y " + params.y);

        Log.d(TAG, "Display " + windowPos.x + " " + windowPos.y);

        windowManager.addView(bubbleViewContainer, params);
        bubbleViewContainer.setOnTouchListener(onTouchListener);
    }

    private void initRemoveView(LayoutInflater layoutInflater) {
        // The remove window is added at (0, 0) and hidden at once; it is positioned only when a
        // long press shows it.
        removeView = (RemoveBubbleContainer) layoutInflater.inflate(R.layout.widget_chathead_remove, null);

        WindowManager.LayoutParams param_remove = new WindowManager.LayoutParams
                (WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                    getLayoutParamForBundle(),
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,

                PixelFormat.TRANSLUCENT);

        param_remove.gravity = Gravity.TOP | Gravity.LEFT;

        // Looked up before the window is added; its layout params are resized in place during
        // drags.
        removeImg = removeView.findViewById(R.id.remove_img);
        windowManager.addView(removeView, param_remove);

        removeView.setVisibility(View.GONE);
    }

    private void attachBubbleView(){
        // The content is sized 64 dp square, and the listener lets later size changes reach
        // resizeBubble.
        View bubble = bubbleView.getView(context);
        ViewGroup.LayoutParams lp = getDefaultBubbleLayoutParams();
        bubbleViewContainer.addView(bubble, lp);

        bubbleView.setViewListener(bubbleViewListener);
    }

    private void replaceBubbleView(BubbleView bubbleView) {
        // The old content is destroyed and removed before the new one is attached; the container
        // itself stays in the window manager.
        if(this.bubbleView != null) {
            this.bubbleView.onDestroy();
            bubbleViewContainer.removeAllViews();
        }

        this.bubbleView = bubbleView;
        attachBubbleView();
    }

    private boolean isBubbleContainerAttached(){
        // Both the field and the container's own attached state must hold.
        return bubbleViewContainer != null && bubbleViewContainer.isAttached();
    }

    private boolean isRemoveViewAttached() {
        return removeView != null && removeView.isAttached();
    }

    private ViewGroup.LayoutParams getDefaultBubbleLayoutParams(){
        // 64dp converted to pixels
        int itemSize = (int) ((64 * context.getResources().getDisplayMetrics().density) + 0.5f);
        return new ViewGroup.LayoutParams(itemSize, itemSize);
    }

    private void resetPosition(int x_cord_now) {
        // At or left of half the width snaps left. updateBubblePosition passes the full width,
        // which puts the bubble on the right edge.
        if (x_cord_now <= windowPos.x / 2) {
            moveToLeft();
        } else {
            moveToRight();
        }
        saveCoordinates();
    }

    private void saveCoordinates() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams)bubbleViewContainer.getLayoutParams();

        editor.putInt("x", params.x);
        editor.putInt("y", params.y);
        // apply writes asynchronously; initBubbleView reads these keys when the window is next
        // created.
        editor.apply();
    }

    private void moveToLeft() {
        WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) bubbleViewContainer
                .getLayoutParams();
        mParams.x = 0;
        windowManager.updateViewLayout(bubbleViewContainer, mParams);
    }


    private void moveToRight() {
        WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) bubbleViewContainer
                .getLayoutParams();
        // Right edge offset is width minus bubble width, e.g. 1080 - 176 = 904.
        mParams.x = windowPos.x - bubbleViewContainer.getWidth();
        windowManager.updateViewLayout(bubbleViewContainer, mParams);
    }

    private void showRemoveView() {
        if (isRemoveViewAttached()) {
            WindowManager.LayoutParams param_remove = (WindowManager.LayoutParams)
                    removeView.getLayoutParams();
            // Centred horizontally and raised from the bottom by its own height plus the
            // status-bar margin.
            int x_cord_remove = (windowPos.x - removeView.getWidth()) / 2;
            int y_cord_remove = windowPos.y - (removeView.getHeight() + getStatusBarHeight());

            param_remove.x = x_cord_remove;
            param_remove.y = y_cord_remove;

            windowManager.updateViewLayout(removeView, param_remove);
        }
    }

    private int getStatusBarHeight() {
        // The status-bar margin is a fixed 25 dp rounded up; at density 2.625 that is 65.625,
        // giving 66 px.
        return (int) Math.ceil(25 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The display size is re-read because width and height swap on rotation.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(windowPos);
        updateBubblePosition(newConfig);
    }

    /*
     * Will be called in onConfigurationChanged
     * in onConfigurationChanged recalculate y coordinates of bubble, should be < then screen height
     * in this case move of bubble to safe value
     * recalculate x coordinates of bubble, should be < frame width
     * in this case we move bubble to right side
     */
    private void updateBubblePosition(Configuration newConfig){
        if(!isBubbleContainerAttached()){
            return;
        }

        Log.d(TAG, "onConfigurationChanged " + (newConfig == null? "" : newConfig.toString()));

        WindowManager.LayoutParams params = (WindowManager.LayoutParams)bubbleViewContainer.getLayoutParams();

        // In landscape, a bubble reaching past the bottom is raised to fit, and any x above 0 and
        // below the width is moved to the right edge.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            if(params.y + (bubbleViewContainer.getHeight() + getStatusBarHeight()) > windowPos.y){
                params.y = windowPos.y - (bubbleViewContainer.getHeight() + getStatusBarHeight());
                windowManager.updateViewLayout(bubbleViewContainer, params);
            }

            if(params.x != 0 && params.x < windowPos.x){
                resetPosition(windowPos.x);
            }
        }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            // In portrait the bubble moves only when its x lies beyond the new width; it then goes
            // to the right edge.
            if(params.x > windowPos.x){
                resetPosition(windowPos.x);
            }
        }
    }

    private void resizeBubble(int width, int height){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Example: 40 dp at density 3 gives 120.5, truncated to 120 px.
        int pixelWidth = (int) (width * scale + 0.5f);
        int pixelHeight = (int) (height * scale + 0.5f);
        View view = bubbleView.getView(context);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if(lp == null){
            lp = new ViewGroup.LayoutParams(pixelWidth, pixelHeight);
        }else{
            lp.width = pixelWidth;
            lp.height = pixelHeight;
        }
        view.setLayoutParams(lp);

        // if bubble placed in right corner of initial screen we should
        // update its position in order to be bubble be always visible
        int[] location = new int[2];
        bubbleViewContainer.getLocationOnScreen(location);
        // A nonzero screen x means the bubble is not on the left edge, so it is realigned to the
        // right edge using the new pixel width.
        if(location[0] != 0){
            WindowManager.LayoutParams params = (WindowManager.LayoutParams)bubbleViewContainer.getLayoutParams();
            params.x = windowPos.x - pixelWidth;
            windowManager.updateViewLayout(bubbleViewContainer, params);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // The null check lets this run before showBubble; GONE hides the bubble without removing
        // its window.
        if(bubbleViewContainer != null) {
            bubbleViewContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean isVisible() {
        // False before showBubble, as the container then does not exist.
        return isBubbleContainerAttached()
                && bubbleViewContainer.getVisibility() == View.VISIBLE;
    }

    private void onBubbleClick(){
        // The callback is optional; with none set, clicks are ignored.
        if (widgetCallback != null){
            widgetCallback.onClick();
        }
    }

    private void onWidgetClose(){
        // With no callback set, releasing over the remove target only hides the target.
        if(widgetCallback != null){
            widgetCallback.onClose();
        }
    }

    @Override
    public void destroy() {

        // Order: destroy the content, detach the touch listener so no gesture runs during
        // teardown, then empty and remove both windows.
        if(bubbleView != null) {
            bubbleView.onDestroy();
        }

        if(bubbleViewContainer != null) {
            bubbleViewContainer.setOnTouchListener(null);
            bubbleViewContainer.removeAllViews();
            windowManager.removeView(bubbleViewContainer);
        }

        if(removeView != null) {
            removeView.removeAllViews();
            windowManager.removeView(removeView);
        }
    }
}
