/*
 * Does not change any counter itself: each call builds a new GMBroadcast on the application
 * instance and sends a refresh-bubble-counter broadcast carrying the tag.
 */
package com.brinono.ssbs.swegamification.javascript;

import android.webkit.JavascriptInterface;

import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.broadcast.GMBroadcast;

public class JSBubbleNotifier {

    @JavascriptInterface
    public void increaseBubbleCounter(String tag) {
        new GMBroadcast(GMApplication.getInstance()).sendRefreshBubbleCounterBroadcast(tag);
    }

}
