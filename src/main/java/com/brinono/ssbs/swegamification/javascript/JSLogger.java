/*
 * Lets page scripts write debug messages into the app log under the fixed tag JSLogger.
 */
package com.brinono.ssbs.swegamification.javascript;

import android.webkit.JavascriptInterface;

import com.solroren.swe.swegamification.logging.Log;

public class JSLogger {
    private static final String TAG = "JSLogger";

    @JavascriptInterface
    public void d(String message) {
        Log.d(TAG, message);
    }
}
