/*
 * Holds three independent boolean flags for WebViewAssistant: content loaded, page reload required
 * and data-only reload required. All start false, and WebViewAssistant.loadContent reads them and
 * clears the two reload flags.
 */
package com.brinono.ssbs.swegamification;

public class WebViewContentState {
    private boolean mIsLoaded;
    private boolean mContentReloadRequired;
    private boolean mContentDataReloadRequired;

    public void setLoaded(boolean isLoaded){
        mIsLoaded = isLoaded;
    }

    public boolean isLoaded(){
        return mIsLoaded;
    }

    public void setContentReloadRequired(boolean isContentReloadRequired){
        mContentReloadRequired = isContentReloadRequired;
    }

    public boolean isContentReloadRequired(){
        return mContentReloadRequired;
    }

    public void setContentDataReloadRequired(boolean isContentDataReloadRequired){
        mContentDataReloadRequired = isContentDataReloadRequired;
    }

    public boolean isContentDataReloadRequired(){
        return mContentDataReloadRequired;
    }
}
