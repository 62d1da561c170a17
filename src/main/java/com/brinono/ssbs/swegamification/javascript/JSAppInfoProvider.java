package com.brinono.ssbs.swegamification.javascript;

import android.webkit.JavascriptInterface;

import com.brinono.ssbs.swegamification.GMApplication;

/**
 * The JSAppInfoProvider class provides methods that may be called by JavaScript code to learn
 * about the device.
 */
public class JSAppInfoProvider {

    /**
     * @return the display's density scale (1 for mdpi, 2 for xhdpi, ...)
     */
    @JavascriptInterface
    public float getDeviceDensity() {
        return GMApplication.getInstance().getResources().getDisplayMetrics().density;
    }
}
