/*
 * Builds and owns one JavaScript-enabled WebView for local HTML content, registers the bridge
 * objects that page scripts call, and drives the page by loading javascript: URLs. Creation runs
 * from the constructor; if it throws while the system WebView package is being replaced, a
 * package-replaced receiver repeats it later, and until then getWebView returns null and loadUrl
 * does nothing. The WebView is built on a MutableContextWrapper, so setWebViewContext can move it
 * to another context without recreating it. Load flags live in a shared WebViewContentState, which
 * loadContent reads to choose between a full page reload, a data-only refresh or nothing.
 */
package com.brinono.ssbs.swegamification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.MutableContextWrapper;
import android.support.v4.content.ContextCompat;
import android.util.AndroidRuntimeException;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.javascript.JSAndroidListener;
import com.brinono.ssbs.swegamification.javascript.JSAppInfoProvider;
import com.brinono.ssbs.swegamification.javascript.JSDBConnection;
import com.brinono.ssbs.swegamification.javascript.JSFileUtils;
import com.brinono.ssbs.swegamification.javascript.JSLogger;
import com.brinono.ssbs.swegamification.javascript.JSSyncConnection;
import com.brinono.ssbs.swegamification.ui.JSNavigationCallback;
import com.brinono.ssbs.swegamification.ui.JSProfileCallback;
import com.brinono.ssbs.swegamification.ui.content.ContentWebView;

import org.json.JSONObject;

import java.io.File;

public class WebViewAssistant{

    private static final String TAG = "WebViewAssistant";
    /**
     * Base context of the WebView; replaced in place by setWebViewContext.
     */
    private MutableContextWrapper mMutableContextWrapper;
    private ContentWebView mWebView;
    /**
     * Created with the assistant rather than in initWebView, so profile and navigation callbacks
     * can be attached before or after the WebView exists.
     */
    private JSAndroidListener mJsAndroidListener = new JSAndroidListener();
    private Context mContext;
    /**
     * The isX and setX methods below only delegate here, so any other holder of the same instance
     * sees the same flags.
     */
    private WebViewContentState mWebViewContentState;



    /**
     * The fields are stored before initWebView because it, and any later retry from the receiver,
     * reads mContext.
     */
    public WebViewAssistant(Context mainContext, WebViewContentState webViewContentState){
        mContext = mainContext;
        mWebViewContentState = webViewContentState;
        try {
            initWebView();
        } catch (AndroidRuntimeException ex){
            // WebView can't be created while the system WebView package is updating; retry once it is replaced
            registerPackageBroadcastReceiver();
            Log.e(TAG, "WebViewAssistant: system WebView updating");
        }
    }

    /**
     * Creates the WebView on a wrapper of mContext, sets scripting, layout, caching, file access
     * and zoom, then exposes six bridge objects under the names page scripts call.
     */
    private void initWebView() {
        mMutableContextWrapper = new MutableContextWrapper(mContext);
        mWebView = new ContentWebView(mMutableContextWrapper);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Together these lay the page out at its viewport width and start it zoomed out to fit the
        // screen.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);


        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(true);

        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // The cache directory is created if absent so the app cache path set below points at an
        // existing folder.
        File cacheDir = mContext.getCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        String cachePath = mContext.getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(cachePath);
        // Cached resources are used even when expired; the network is used only on a cache miss.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.getSettings().setAppCacheEnabled(true);

        mWebView.getSettings().setAllowFileAccess(true);

        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setBuiltInZoomControls(false);

        mWebView.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
        // Profile and navigation callbacks set later go through this same instance.
        mWebView.addJavascriptInterface(mJsAndroidListener, "Android");

        mWebView.addJavascriptInterface(new JSDBConnection(), "ConnectionProxy");
        mWebView.addJavascriptInterface(new JSFileUtils(), "FileUtils");
        mWebView.addJavascriptInterface(new JSSyncConnection(), "SyncProxy");
        mWebView.addJavascriptInterface(new JSAppInfoProvider(), "AppInfoProvider");
        mWebView.addJavascriptInterface(new JSLogger(), "Logger");
    }

    /**
     * Matches every package replacement; only when the data string names the system WebView
     * package does it rerun initWebView and then unregister itself.
     */
    private void registerPackageBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry the package as a package: URI, so without this scheme no intent
        // would match the filter.
        filter.addDataScheme("package");

        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e(TAG, "onReceive: " + intent.getAction() + " " + intent.getDataString());
                if (intent.getDataString().contains("com.google.android.webview")){
                    initWebView();
                    mContext.unregisterReceiver(this);
                }
            }
        }, filter);
    }

    public WebView getWebView(){
        return mWebView;
    }

    /**
     * Only the wrapper's base context changes; the WebView keeps its page and state.
     */
    public void setWebViewContext(Context newContext){
        mMutableContextWrapper.setBaseContext(newContext);
    }

    public boolean isLoaded(){
        return mWebViewContentState.isLoaded();
    }

    public boolean isContentReloadRequired(){
        return mWebViewContentState.isContentReloadRequired();
    }

    public boolean isContentDataReloadRequired(){
        return mWebViewContentState.isContentDataReloadRequired();
    }

    public void setLoaded(boolean isLoaded){
        mWebViewContentState.setLoaded(isLoaded);
    }

    public void setContentReloadRequired(boolean isContentReloadRequired){
        mWebViewContentState.setContentReloadRequired(isContentReloadRequired);
    }

    public void setContentDataReloadRequired(boolean isContentDataReloadRequired){
        mWebViewContentState.setContentDataReloadRequired(isContentDataReloadRequired);
    }


    public void setProfileListener(JSProfileCallback listener){
        mJsAndroidListener.setProfileCallbackListener(listener);
    }

    public void setNavigationListener(JSNavigationCallback listener){
        mJsAndroidListener.setNavigationCallbackListener(listener);
    }


    /**
     * Every page call in this class goes through here, so all of them are skipped while the
     * WebView has not been created.
     */
    public void loadUrl(String url){
        if (null != mWebView){
            mWebView.loadUrl(url);
        }
    }

    /**
     * When loaded with no content reload flagged, it calls the page's ReloadData only if the data
     * flag is set; otherwise it blanks the page, loads the file and clears both flags. Example:
     * loaded true, content reload false, data reload true gives one ReloadData call and the data
     * flag becomes false. The loaded flag is never set here.
     */
    public void loadContent(String pathToLoadFile){
        if (isLoaded() && !isContentReloadRequired()) {
            if (isContentDataReloadRequired()) {
                Log.d(TAG, "Content already loaded, call JS ReloadData()");
                loadUrl("javascript:ReloadData()");
                setContentDataReloadRequired(false);
            }
        } else {
            Log.d(TAG,"Content reload");
            // Loading about:blank first drops the current page before the file loads.
            loadUrl("about:blank");
            loadUrl("file:///" + pathToLoadFile);
            setContentReloadRequired(false);
            setContentDataReloadRequired(false);
        }
    }

    public void showTempPlayerPhoto() {
        loadUrl("javascript:ShowTempPhoto(\"temp_photo.png\")");
    }

    /**
     * JSONObject.quote wraps and escapes the text so the page gets one string literal, e.g.
     * {"a":1} becomes InjectData("{\"a\":1}").
     */
    public void injectData(String jsonAll) {
        loadUrl("javascript:InjectData(" + JSONObject.quote(jsonAll) + ")");
    }

    public void onBeforeMinimize() {
        loadUrl("javascript:OnBeforeMinimize()");
    }

    public void notifyWebViewTag(String tag) {
        loadUrl("javascript:SetCurrentFragmentTag(\"" + tag + "\")");
    }

    public void notifyOrientationChanged(int orientation) {
        // The int is sent as a string, e.g. 2 gives NotifyOrientationChanged("2").
        loadUrl("javascript:NotifyOrientationChanged(\"" + orientation + "\")");
    }
}
