/*
 * Bridges the script layer to data sync by handing out a new JSSyncDataController that uses this
 * object as its listener. When the script triggers a sync on that controller, the collected
 * key/value pairs reach onSyncData or onSendSyncData, which pass them to DataSync as a download or
 * an upload. The constructor fills the injected fields, so both are set before any bridge method
 * runs.
 */
package com.brinono.ssbs.swegamification.javascript;

import android.support.v4.util.Pair;
import android.webkit.JavascriptInterface;

import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.sync.DataSync;

import java.util.List;

import javax.inject.Inject;

public class JSSyncConnection implements JSSyncDataController.JSSyncDataListener {
    private static final String TAG = "JSSyncConnection";

    @Inject
    DataSync mDataSync;

    @Inject
    Prefs mPrefs;

    /**
     * Injection runs here rather than through a constructor parameter, because instances are
     * created with new from script setup code; mDataSync and mPrefs are null until this line
     * completes.
     */
    public JSSyncConnection() {
        GMApplication.getInstance().getAppComponent().inject(this);
    }

    /**
     * Each call returns a fresh controller with an empty list, so separate batches do not share
     * data unless the script reuses one controller.
     */
    @JavascriptInterface
    public JSSyncDataController getSyncController() {
        return new JSSyncDataController(this);
    }

    @JavascriptInterface
    public String getUserId() {
        return mPrefs.getUserId();
    }

    @Override
    public void onSyncData(List<Pair<String, Object>> list) {
        syncData(list);
    }

    @Override
    public boolean onSendSyncData(List<Pair<String, Object>> list) {
        return sendSyncData(list);
    }

    /**
     * Download path: the whole pair list, including any "noName" keys and File values, goes to
     * DataSync unchanged.
     */
    private void syncData(List<Pair<String, Object>> list) {
        Log.d(TAG, "syncData");
        mDataSync.doDownload(list);
    }

    /**
     * Upload path: the boolean from doUpload is passed back to the controller and from there to
     * the script.
     */
    private boolean sendSyncData(List<Pair<String, Object>> list) {
        Log.d(TAG, "sendSyncData");
        return mDataSync.doUpload(list);
    }
}
