/*
 * Drives the floating bubble: init wires the widget callback, registers for application state
 * changes and may start content sync, then createBubble picks a view from the report files and
 * shows or hides it. Visibility has two sources, the application state through showBubble and
 * foreground events through the proxy, and both end in setBubbleVisible, which also requires the
 * foreground flag from DataController. The proxy returned by getEventListener stays the same
 * object while refreshBubble swaps the view behind it, so forwarded events reach the current view.
 * Clicks and closes from the widget are logged and passed to the controller listener.
 */
package com.brinono.ssbs.swegamification.bubble;

import com.solroren.swe.swegamification.gametransportmodule.TextUtils;
import com.solroren.swe.swegamification.logging.Log;
import com.solroren.swe.swegamification.logging.activity.Action;
import com.solroren.swe.swegamification.logging.activity.ActivityLogger;
import com.brinono.ssbs.swegamification.ApplicationLifecycleHandler;
import com.brinono.ssbs.swegamification.ApplicationStateListener;
import com.brinono.ssbs.swegamification.DataController;
import com.brinono.ssbs.swegamification.broadcast.GMBroadcast;
import com.brinono.ssbs.swegamification.broadcast.events.ActivityEnterEvent;
import com.brinono.ssbs.swegamification.broadcast.events.ActivityExitEvent;
import com.brinono.ssbs.swegamification.broadcast.events.HandleCoordinateEvent;
import com.brinono.ssbs.swegamification.broadcast.events.OrderingChangeEvent;
import com.brinono.ssbs.swegamification.bubble.view.BubbleDefaultViewImpl;
import com.brinono.ssbs.swegamification.bubble.view.BubbleEventListener;
import com.brinono.ssbs.swegamification.bubble.view.BubbleIconViewImpl;
import com.brinono.ssbs.swegamification.bubble.view.BubbleView;
import com.brinono.ssbs.swegamification.bubble.view.WebViewImpl;
import com.brinono.ssbs.swegamification.bubble.widget.BubbleWidget;
import com.brinono.ssbs.swegamification.bubble.widget.BubbleWidgetCallback;
import com.brinono.ssbs.swegamification.report.ReportController;
import com.brinono.ssbs.swegamification.sync.DataSync;
import com.brinono.ssbs.swegamification.utils.AppUtils;
import com.brinono.ssbs.swegamification.utils.GAppEvent;

import java.io.File;

public class BubbleControllerImpl implements BubbleController {

    private static final String TAG = "BubbleControllerImpl";

    private final AppUtils appUtils;
    private final DataController dataController;
    private final DataSync dataSync;
    private final ReportController reportController;
    private final GMBroadcast broadcastManager;
    private final ApplicationLifecycleHandler applicationLifecycleHandler;
    /**
     * Handed out by getEventListener; it keeps working across refreshes because only its inner
     * listener changes.
     */
    private final ProxyEventHandler proxyEventHandler = new ProxyEventHandler();

    /**
     * Optional; the click and close handlers check it for null, so without it they only log (and
     * broadcast on close).
     */
    private BubbleControllerListener controllerListener;
    /**
     * Set in init; createBubble, visibility changes and onDestroy all dereference it, so init must
     * come first.
     */
    private BubbleWidget bubbleWidget;

    /**
     * Registered in init and removed in onDestroy; each state change reruns the same hide/show
     * rule that createBubble applies.
     */
    private ApplicationStateListener applicationStateListener = new ApplicationStateListener() {
        @Override
        public void onStateChange(int state) {
            Log.d(TAG, "onStateChange = " + state);
            showBubble(state);
        }
    };


    /**
     * Installed on the widget in init, routing taps to the click handler and the close action to
     * the close handler.
     */
    private BubbleWidgetCallback bubbleWidgetCallback = new BubbleWidgetCallback() {
        @Override
        public void onClick() {
            handleBubbleClick();
        }

        @Override
        public void onClose() {
            handleBubbleClose();
        }
    };

    public BubbleControllerImpl(AppUtils appUtils, DataController dataController, DataSync dataSync,
                                ReportController reportController, GMBroadcast broadcastManager,
                                ApplicationLifecycleHandler applicationLifecycleHandler) {
        this.appUtils = appUtils;
        this.dataController = dataController;
        this.dataSync = dataSync;
        this.reportController = reportController;
        this.broadcastManager = broadcastManager;
        this.applicationLifecycleHandler = applicationLifecycleHandler;
    }

    @Override
    public void setControllerListener(BubbleControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    @Override
    public void init(BubbleWidget bubbleWidget) {
        Log.d(TAG, "init");
        // The widget is stored before the state listener is registered, so a state callback can
        // already reach it.
        this.bubbleWidget = bubbleWidget;
        this.bubbleWidget.setWidgetCallback(bubbleWidgetCallback);
        applicationLifecycleHandler.addStateListener(applicationStateListener);
        startUpdateService();
    }

    // Application state 0 hides the bubble, any other state shows it
    private void showBubble(int state) {
        if (state == 0) {
            setBubbleVisible(false);
        } else {
            setBubbleVisible(true);
        }
    }

    /**
     * The two steps are independent: sync info is refreshed only when SWE is installed, and
     * content download is scheduled only when a non-empty user id is stored, so either, both or
     * neither may run.
     */
    private void startUpdateService() {
        if (appUtils.isSWEInstalled()) {
            dataController.updateSyncInfo();
        }

        if (!TextUtils.isEmpty(dataController.getStoredUserId())) {
            Log.d(TAG, "Schedule update task");
            dataSync.scheduleDownloadContent();
        }
    }

    @Override
    public void createBubble() {
        Log.d(TAG, "createBubble");
        // The view is installed before visibility is applied, so the widget already holds the
        // chosen view when it becomes visible.
        logBubbleOpen();
        refreshBubble();
        showBubble(applicationLifecycleHandler.getApplicationState());
    }

    private void logBubbleOpen() {
        Boolean isSWEForegroundState = dataController.isSalesWorksForeground();
        // A null foreground flag counts as foreground, so the open event is logged unless the flag
        // is explicitly false.
        if (isSWEForegroundState == null || isSWEForegroundState) {
            ActivityLogger.log(GAppEvent.BubbleVisible.getEventName(), Action.Open);
        }
    }

    /**
     * Logs only real transitions by comparing with the widget's current state, so it has to run
     * before setVisible changes that state; for example, a visible widget asked to hide logs
     * BubbleInvisible, while asking it to show again logs nothing.
     */
    private void logBubbleVisibility(boolean isVisible) {
        if (isVisible && !bubbleWidget.isVisible()) {
            ActivityLogger.log(GAppEvent.BubbleVisible.getEventName(), Action.Open);
        } else if (!isVisible && bubbleWidget.isVisible()) {
            ActivityLogger.log(GAppEvent.BubbleInvisible.getEventName(), Action.Close);
        }
    }

    private void logBubbleClick() {
        ActivityLogger.log(GAppEvent.BubbleClick.getEventName(), Action.Push);
    }

    private void logBubbleClose() {
        ActivityLogger.log(GAppEvent.AppMinimizedClose.getEventName(), Action.Close);
    }

    private void refreshBubble() {
        BubbleView bubbleView = getBubbleView();
        // The proxy points at the new view before it is shown, so events arriving afterwards go to
        // the view now on screen.
        proxyEventHandler.setEventListener(bubbleView);
        bubbleWidget.showBubble(bubbleView);
    }

    /**
     * Priority is web page, then icon image, then the built-in default: a web view is chosen
     * whenever the index file exists, even if an icon file exists too.
     */
    private BubbleView getBubbleView() {
        if (hasWebViewBubble()) {
            File index = reportController.getBubbleIndexFile();
            return new WebViewImpl(index.toString());
        } else if (hasBubbleIconImage()) {
            File imgIcon = reportController.getBubbleIconPath();
            return new BubbleIconViewImpl(imgIcon.toString());
        } else {
            return new BubbleDefaultViewImpl();
        }
    }

    private boolean hasWebViewBubble() {
        // A null file and a missing file both count as absent, which makes getBubbleView fall
        // through to the next option.
        final File index = reportController.getBubbleIndexFile();
        return index != null && index.exists();
    }

    private boolean hasBubbleIconImage() {
        File imgIcon = reportController.getBubbleIconPath();
        return imgIcon != null && imgIcon.exists();
    }

    private void setBubbleVisible(boolean isVisible) {
        Log.d(TAG, "setBubbleVisible " + isVisible);
        Boolean isSWEForegroundState = dataController.isSalesWorksForeground();
        // The request is ANDed with the foreground flag, null counting as true: state 2 with flag
        // false ends hidden, state 2 with flag null ends visible, and state 0 stays hidden
        // whatever the flag.
        isVisible = isVisible && (isSWEForegroundState == null || isSWEForegroundState);
        logBubbleVisibility(isVisible);
        bubbleWidget.setVisible(isVisible);
    }

    @Override
    public BubbleEventListener getEventListener() {
        // Always the same proxy instance, so callers may keep it across bubble refreshes.
        return proxyEventHandler;
    }

    private void handleBubbleClick() {
        Log.d(TAG, "handleBubbleClick");
        logBubbleClick();
        if (controllerListener != null) {
            controllerListener.onShowApp();
        }
    }

    private void handleBubbleClose() {
        Log.d(TAG, "onClose");
        logBubbleClose();
        // The close broadcast goes out even when no controller listener is set.
        broadcastManager.sendCloseBroadcast();
        if (controllerListener != null) {
            controllerListener.onClose();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // The state listener is removed first so no later state change calls showBubble on a
        // destroyed widget.
        applicationLifecycleHandler.removeStateListener(applicationStateListener);
        bubbleWidget.destroy();
    }

    /**
     * Stands in for the current bubble view: foreground changes also drive visibility here,
     * activity events also reach the report controller, and each event is forwarded to the view
     * when one is set.
     */
    private class ProxyEventHandler implements BubbleEventListener {
        /**
         * Null until refreshBubble runs; until then events are handled locally but not forwarded.
         */
        private BubbleEventListener eventListener;

        void setEventListener(BubbleEventListener eventListener) {
            this.eventListener = eventListener;
        }

        @Override
        public void onSalesWorksBackground() {
            // Visibility is updated before the view is told, in both the background and foreground
            // handlers.
            setBubbleVisible(false);
            if (eventListener != null) {
                eventListener.onSalesWorksBackground();
            }
        }


        @Override
        public void onSalesWorksForeground() {
            // Asking for true still passes through the foreground check in setBubbleVisible, so
            // the bubble can remain hidden.
            setBubbleVisible(true);
            if (eventListener != null) {
                eventListener.onSalesWorksForeground();
            }
        }

        @Override
        public void setBubbleCounter(String counter) {
           if (eventListener != null) {
                eventListener.setBubbleCounter(counter);
            }
        }

        @Override
        public void onSalesWorksActivityEnter(ActivityEnterEvent event) {
            if (eventListener != null) {
                eventListener.onSalesWorksActivityEnter(event);
            }

            // The report controller sees activity enter details only when its index JS file
            // exists; the view is notified either way.
            if (reportController.getIndexJsFile().exists()) {
                reportController.handleSalesWorksActivityEnter(
                        event.getActivity(),
                        event.getOutletId(),
                        event.getRouteId(),
                        event.getVisitId(),
                        event.getVisitState()
                );
            }
        }

        @Override
        public void onSalesWorksActivityExit(ActivityExitEvent event) {

            if (eventListener != null) {
                eventListener.onSalesWorksActivityExit(event);
            }

            // Same gate as for enter: exit details reach the report controller only if the index
            // JS file exists.
            if (reportController.getIndexJsFile().exists()) {
                reportController.handleSalesWorksActivityExit(
                        event.getActivity(),
                        event.getOutletId(),
                        event.getRouteId(),
                        event.getVisitId(),
                        event.getVisitState());
            }

        }

        @Override
        public void onSalesWorksCoordinates(HandleCoordinateEvent event) {

            // Coordinates and ordering changes are only forwarded; with no view set they are
            // dropped.
            if (eventListener != null) {
                eventListener.onSalesWorksCoordinates(event);
            }
        }

        @Override
        public void onOrderingChange(OrderingChangeEvent event) {

            if (eventListener != null) {
                eventListener.onOrderingChange(event);
            }

        }
    }
}
