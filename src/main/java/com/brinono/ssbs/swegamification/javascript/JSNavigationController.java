/*
 * Forwards page-script navigation requests to a single JSNavigationCallback. Each method does
 * nothing if no callback has been set, and in that case getCurrentTab returns an empty string. It
 * exposes a subset of the navigation calls found on JSAndroidListener, plus refreshTab, which asks
 * the callback to refresh the current page.
 */
package com.brinono.ssbs.swegamification.javascript;

import android.webkit.JavascriptInterface;

import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.ui.JSNavigationCallback;

/**
 * <h1>JSNavigationController</h1>
 * The JSNavigationController class provides methods that may be called by JavaScript code to
 * access some api on the Android side.
 */
public class JSNavigationController {
    private static final String TAG = "JSNavigationController";
    private JSNavigationCallback mCallback;

    public void setCallbackListener(JSNavigationCallback callbackListener) {
        mCallback = callbackListener;
    }

    @JavascriptInterface
    public void openExternalUrlInChromeTab(String url) {
        if (mCallback != null) {
            mCallback.openExternalUrlInChromeTab(url);
        }
    }


    @JavascriptInterface
    public void refreshTab() {
        if (mCallback != null)
            mCallback.refreshCurrentPage();
    }

    @JavascriptInterface
    public void setTabCount(String tag, int count) {
        if (mCallback != null)
            mCallback.setNavigationItemCount(tag, count);
    }

    @JavascriptInterface
    public void switchTab(String tag) {
        if (mCallback != null) {
            mCallback.switchNavigationItem(tag);
        }
    }

    /**
     * Logs the requested page name before forwarding, so requests show up in the log even when no
     * callback is set.
     */
    @JavascriptInterface
    public void setAndroidTab(String pageName) {
        Log.d(TAG, "setAndroidTab >> pageName = " + pageName);

        if (mCallback != null)
            mCallback.setNavigationItem(pageName);
    }

    @JavascriptInterface
    public void showPost(String postId) {
        if (mCallback != null)
            mCallback.showPost(postId);
    }

    @JavascriptInterface
    public String getCurrentTab() {
        if (mCallback != null)
            return mCallback.getCurrentPageTag();
        return "";
    }
}
