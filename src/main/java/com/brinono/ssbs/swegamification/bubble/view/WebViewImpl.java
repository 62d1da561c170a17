/*
 * Renders the bubble as a transparent WebView that loads a local HTML file and exposes several
 * Java bridge objects to its scripts. Host events reach the page as javascript: URLs that call
 * named page functions. getView builds the WebView once and reuses it, and every event method does
 * nothing until then. The page reports size changes through the BubbleController bridge, and these
 * reach the BubbleViewListener set on the base class. onDestroy detaches that path and destroys
 * the WebView.
 */
package com.brinono.ssbs.swegamification.bubble.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.brinono.ssbs.swegamification.broadcast.events.ActivityEnterEvent;
import com.brinono.ssbs.swegamification.broadcast.events.ActivityExitEvent;
import com.brinono.ssbs.swegamification.broadcast.events.HandleCoordinateEvent;
import com.brinono.ssbs.swegamification.broadcast.events.OrderingChangeEvent;
import com.brinono.ssbs.swegamification.bubble.BubbleWebView;
import com.brinono.ssbs.swegamification.javascript.JSAppInfoProvider;
import com.brinono.ssbs.swegamification.javascript.JSBubbleEventHandler;
import com.brinono.ssbs.swegamification.javascript.JSDBConnection;
import com.brinono.ssbs.swegamification.javascript.JSFileUtils;
import com.brinono.ssbs.swegamification.javascript.JSLogger;
import com.brinono.ssbs.swegamification.javascript.JSSyncConnection;

public class WebViewImpl extends BubbleView implements BubbleEventListener {

    /**
     * Created lazily on the first getView call; the event methods treat null as not ready.
     */
    private BubbleWebView bubbleWebView;
    private Context context;
    /**
     * Published to the page as BubbleController; its listener is the route by which the page
     * reports size changes.
     */
    private JSBubbleEventHandler bubbleEventHandler = new JSBubbleEventHandler();
    private final String filePath;

    public WebViewImpl(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Stores the latest context but builds the WebView only once, so later calls return the view
     * created with the first context.
     */
    public View getView(Context context) {
        this.context = context;
        if (bubbleWebView == null) {
            initWebView();
        }
        return bubbleWebView;
    }

    private void initWebView() {
        bubbleWebView = new BubbleWebView(context);
        bubbleWebView.setBackgroundColor(Color.TRANSPARENT);

        // JavaScript must be on before the page loads, because both the bridges and the event
        // calls depend on scripts running.
        bubbleWebView.getSettings().setJavaScriptEnabled(true);
        bubbleWebView.addJavascriptInterface(new JSDBConnection(), "ConnectionProxy");
        bubbleWebView.addJavascriptInterface(new JSFileUtils(), "FileUtils");
        bubbleWebView.addJavascriptInterface(new JSSyncConnection(), "SyncProxy");
        bubbleWebView.addJavascriptInterface(new JSAppInfoProvider(), "AppInfoProvider");
        bubbleWebView.addJavascriptInterface(new JSLogger(), "Logger");

        bubbleWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        // viewListener is read when the page calls back, not now, so a listener set after getView
        // still receives size changes.
        bubbleEventHandler.setJsBubbleListener((width, height) -> {
            if (viewListener != null) {
                viewListener.onSizeChanged(width, height);
            }
        });
        bubbleWebView.addJavascriptInterface(bubbleEventHandler, "BubbleController");

        bubbleWebView.loadUrl("file:///" + filePath);
    }

    // Escapes a value for use inside a double-quoted JavaScript string literal.
    private static String escapeJs(Object value) {
        // Backslashes are escaped first; otherwise the backslashes added before quotes would be
        // doubled. Example: a\b"c becomes a\\b\"c. A null value becomes the text null.
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    @Override
    public void onSalesWorksBackground() {
        if (bubbleWebView != null) {
            bubbleWebView.loadUrl("javascript:OnSWGoesBackground()");
        }
    }

    @Override
    public void onSalesWorksForeground() {
        if (bubbleWebView != null) {
            bubbleWebView.loadUrl("javascript:OnSWGoesForeground()");
        }
    }

    @Override
    public void setBubbleCounter(String counter) {
        if (bubbleWebView != null) {
            // A counter of 5 produces javascript:OnRefreshBubbleCounter("5").
            bubbleWebView.loadUrl("javascript:OnRefreshBubbleCounter(\"" + escapeJs(counter) + "\")");
        }
    }

    @Override
    public void onSalesWorksActivityEnter(ActivityEnterEvent event) {
        if (bubbleWebView != null) {
            // Builds five quoted, escaped arguments in a fixed order the page function must match:
            // activity, outlet, route, visit and visit state.
            String args = String.format("\"%s\", \"%s\", \"%s\", \"%s\", \"%s\"",
                    escapeJs(event.getActivity()),
                    escapeJs(event.getOutletId()),
                    escapeJs(event.getRouteId()),
                    escapeJs(event.getVisitId()),
                    escapeJs(event.getVisitState()));
            bubbleWebView.loadUrl("javascript:OnActivityEnter(" + args + ")");
        }
    }

    @Override
    public void onSalesWorksActivityExit(ActivityExitEvent event) {
        if (bubbleWebView != null) {
            // Uses the same argument order as OnActivityEnter.
            String args = String.format("\"%s\", \"%s\", \"%s\", \"%s\", \"%s\"",
                    escapeJs(event.getActivity()),
                    escapeJs(event.getOutletId()),
                    escapeJs(event.getRouteId()),
                    escapeJs(event.getVisitId()),
                    escapeJs(event.getVisitState()));
            bubbleWebView.loadUrl("javascript:OnActivityExit(" + args + ")");
        }
    }

    @Override
    public void onSalesWorksCoordinates(HandleCoordinateEvent event) {
        if (bubbleWebView != null) {
            bubbleWebView.loadUrl("javascript:OnCoordinateHandled(\"" + escapeJs(event.getOlCardId()) + "\")");
        }
    }

    @Override
    public void onOrderingChange(OrderingChangeEvent event) {
        if (bubbleWebView != null) {
            bubbleWebView.loadUrl("javascript:OnOrderingChanged(\"" + escapeJs(event.getActivity()) + "\")");
        }
    }

    @Override
    public void onDestroy() {
        if (this.bubbleEventHandler != null) {
            // Dropping the handler's listener releases the lambda that refers to this view, so the
            // page can no longer reach viewListener through it.
            this.bubbleEventHandler.setJsBubbleListener(null);
            this.bubbleEventHandler = null;
        }

        if (bubbleWebView != null) {
            bubbleWebView.destroy();
        }
        // Drops the reference to the context passed into getView.
        context = null;
    }

}
