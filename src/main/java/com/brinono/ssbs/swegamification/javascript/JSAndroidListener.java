/*
 * Exposes profile and navigation actions to page scripts. Each method checks whether the matching
 * callback has been set and, if so, forwards its arguments unchanged; otherwise it does nothing.
 * Profile calls go to the JSProfileCallback, and navigation, tab and toolbar calls go to the
 * JSNavigationCallback. The two callbacks are set independently, so one group can work while the
 * other is still unset. Queries fall back to null for profile data and to an empty string for the
 * current tab when no callback is present.
 */
package com.brinono.ssbs.swegamification.javascript;

import android.webkit.JavascriptInterface;

import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.ui.JSNavigationCallback;
import com.brinono.ssbs.swegamification.ui.JSProfileCallback;

/**
 * <h1>JSAndroidListener</h1>
 * The JSAndroidListener class provides methods that may be called by JavaScript code to
 * access some api on the Android side.
 */

public class JSAndroidListener {
    private static final String TAG = "JSAndroidListener";
    /**
     * An instance of class implementing the JSProfileCallback interface,
     * containing the JSAndroidListener methods that should be implemented.
    */
    private JSProfileCallback mProfileCallback;

    /**
     * An instance of class implementing the JSNavigationCallback interface,
     * containing the JSAndroidListener methods that should be implemented.
     */
    private JSNavigationCallback mNavigationCallback;

    /**
     * Replacing the callback takes effect from the next script call, and passing null turns every
     * profile method into a no-op.
     */
    public void setProfileCallbackListener(JSProfileCallback callbackListener) {
        mProfileCallback = callbackListener;
    }

    /**
     * Passing null here likewise silences every navigation, tab and toolbar method.
     */
    public void setNavigationCallbackListener(JSNavigationCallback callbackListener) {
        mNavigationCallback = callbackListener;
    }

    /**
     * WebView invokes methods annotated this way on its own background thread rather than the UI
     * thread, so the callbacks run on that thread unless they hand work over themselves.
     */
    @JavascriptInterface
    public void editProfile(String profile, boolean isSSO) {
        if (mProfileCallback != null)
            mProfileCallback.onSaveProfileData(profile, isSSO);
    }

    /**
     * When no profile callback is set, the script receives null.
     */
    @JavascriptInterface
    public String getProfileData() {
        if (mProfileCallback != null) {
            return mProfileCallback.getProfileData();
        }

        return null;
    }

    @JavascriptInterface
    public void showProfilePicture(String photoUrl) {
        if (mProfileCallback != null)
            mProfileCallback.onShowProfilePicture(photoUrl);
    }

    @JavascriptInterface
    public void editPhoto() {
        if (mProfileCallback != null)
            mProfileCallback.onEditProfilePhoto();
    }

    @JavascriptInterface
    public void refreshBubbleIcon() {
        if (mNavigationCallback != null)
            mNavigationCallback.refreshBubbleIcon();
    }

    @JavascriptInterface
    public void refreshBubbleCounter(String tag) {
        if (mNavigationCallback != null)
            mNavigationCallback.refreshBubbleCounter(tag);
    }

    @JavascriptInterface
    public void openExternalUrlInChromeTab(String url){
        if(mNavigationCallback != null){
            mNavigationCallback.openExternalUrlInChromeTab(url);
        }
    }


    /**
     * The count goes through as a plain int together with the tab tag, with no range check here.
     */
    @JavascriptInterface
    public void setTabCount(String tag, int counter) {
        if (mNavigationCallback != null)
            mNavigationCallback.setNavigationItemCount(tag, counter);
    }

    @JavascriptInterface
    public void switchTab(String tag) {
        if (mNavigationCallback != null)
            mNavigationCallback.switchNavigationItem(tag);
    }

    /**
     * Within this class only this method logs its argument before forwarding, so tab requests
     * appear in the log even when no callback is set.
     */
    @JavascriptInterface
    public void setAndroidTab(String tag) {
        Log.d(TAG, "setAndroidTab >> pageName = " + tag);
        if (mNavigationCallback != null)
            mNavigationCallback.setNavigationItem(tag);
    }

    /**
     * The fallback is an empty string rather than null, which differs from the null fallback of
     * getProfileData.
     */
    @JavascriptInterface
    public String getCurrentTab() {
        if (mNavigationCallback != null)
            return mNavigationCallback.getCurrentPageTag();
        return "";
    }

    @JavascriptInterface
    public void showPost(String postId) {
        if (mNavigationCallback != null)
            mNavigationCallback.showPost(postId);
    }

    @JavascriptInterface
    public void showNavigationToolbar() {
        if (mNavigationCallback != null)
            mNavigationCallback.showNavigationToolbar();
    }

    @JavascriptInterface
    public void hideNavigationToolbar() {
        if (mNavigationCallback != null)
            mNavigationCallback.hideNavigationToolbar();
    }

    @JavascriptInterface
    public void setNavigationToolbarTitle(String title) {
        if (mNavigationCallback != null)
            mNavigationCallback.setNavigationToolbarTitle(title);
    }

    @JavascriptInterface
    public void refreshNavigationHeader() {
        if (mNavigationCallback != null)
            mNavigationCallback.refreshNavigationHeader();
    }

    @JavascriptInterface
    public void showTabMarker(boolean isVisible) {
        if (mNavigationCallback != null)
            mNavigationCallback.showTabMarker(isVisible);
    }
}
