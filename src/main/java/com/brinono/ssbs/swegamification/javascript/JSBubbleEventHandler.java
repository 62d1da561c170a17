package com.brinono.ssbs.swegamification.javascript;

import android.webkit.JavascriptInterface;

/**
 * JSBubbleEventHandler the js wrapper that forwards bubble resize requests to a listener.
 */
public class JSBubbleEventHandler {
    public interface JSBubbleListener{
        void onResizeBubble(int width, int height);
    }
    private JSBubbleListener mCallback;

    public void setJsBubbleListener(JSBubbleListener listener){
        mCallback = listener;
    }

    @JavascriptInterface
    public void resizeBubble(int width, int height){
        if(mCallback != null){
            mCallback.onResizeBubble(width, height);
        }
    }



}
