/*
 * Collects the action names and extra keys used for app broadcasts and sends five of them through
 * LocalBroadcastManager, so they reach only receivers registered in this process. Each send method
 * builds a bare Intent with one action, and only the bubble counter send adds an extra. A receiver
 * must register for the exact action string a sender uses.
 */
package com.brinono.ssbs.swegamification.broadcast;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solroren.swe.swegamification.logging.Log;

public class GMBroadcast {
    private static final String TAG = "GMBroadcast";
    private Context mContext;

    public static final String SWE_ACTION_ORDERING_CHANGE = "com.solroren.sw.ACTION_ORDERING_CHANGE";

    /**
     * Namespaced extra keys; the short OUTLET_ID, ROUTE_ID, VISIT_ID and VISIT_STATE keys further
     * down are different strings, so a receiver must read with the same key the sender wrote.
     */
    public static final String EXTRAS_ACTIVITY = "com.solroren.sw.EXTRAS.ACTIVITY";
    public static final String EXTRAS_OUTLET_ID = "com.solroren.sw.EXTRAS.OUTLET_ID";
    public static final String EXTRAS_ROUTE_ID = "com.solroren.sw.EXTRAS.ROUTE_ID";
    public static final String EXTRAS_VISIT_ID = "com.solroren.sw.EXTRAS.VISIT_ID";
    public static final String EXTRAS_VISIT_STATE = "com.solroren.sw.EXTRAS.VISIT_STATE";

    /**
     * Values carried in a visit-state extra, not action names.
     */
    public static final String STATE_VISIT_IN_PROGRESS = "VISIT_IN_PROGRESS";
    public static final String STATE_VISIT_FINISHED = "VISIT_FINISHED";
    public static final String STATE_VISIT_CANCEL = "VISIT_CANCEL";
    public static final String STATE_VISIT_NONE = "VISIT_NONE";

    /**
     * Used as the action by sendSyncFinishedrBroadcast.
     */
    public static final String SYNC_SERVICE_FINISH = "SYNC_SERVICE_FINISH";

    public static final String SWE_ACTION_LOGGED_IN = "com.solroren.sw.loggedIn";
    public static final String SWE_ACTION_HANDLE_COORDINATE = "com.solroren.sw.visit.HANDLE_COORDINATE";
    public static final String EXTRAS_OLCARD_ID = "OLCARD_ID";

    public static final String SWE_ACTION_BACKGROUND = "com.solroren.sw.swe.BACKGROUND";
    public static final String SWE_ACTION_FOREGROUND = "com.solroren.sw.swe.FOREGROUND";

    /**
     * These strings append a suffix to the package name with no dot between them; receivers must
     * match them exactly.
     */
    public static final String CLOSE_MAIN_ACTIVITY = "com.brinono.ssbs.swegamificationCloseMainActivity";
    public static final String SWE_ACTION_ACTIVITY_ENTER = "com.solroren.sw.ACTIVITY_ENTER";
    public static final String SWE_ACTION_ACTIVITY_EXIT = "com.solroren.sw.ACTIVITY_EXIT";

    public static final String OUTLET_ID = "OUTLET_ID";
    public static final String ROUTE_ID = "ROUTE_ID";
    public static final String VISIT_ID = "VISIT_ID";
    public static final String VISIT_STATE = "VISIT_STATE";

    public static final String REFRESH_BUBBLE_ICON =  "com.brinono.ssbs.swegamificationChangeBubbleIcon";
    public static final String REFRESH_BUBBLE_COUNTER =  "com.brinono.ssbs.swegamificationChangeBubbleCounter";
    public static final String EXTRAS_BUBBLE_COUNT = "BUBBLE_COUNT";

    public static final String SYNC_STATUS_CHANGE =  "com.brinono.ssbs.swegamificationSyncStatusChange";

    /**
     * The context is kept only to fetch the LocalBroadcastManager instance on each send.
     */
    public GMBroadcast(Context context) {
        mContext = context;
    }

    public void sendCloseBroadcast() {
        Intent intent = new Intent(CLOSE_MAIN_ACTIVITY);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public void sendSyncStatusChangeBroadcast() {
        Intent intent = new Intent(SYNC_STATUS_CHANGE);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public void sendRefreshBubbleBroadcast() {
        Intent intent = new Intent(REFRESH_BUBBLE_ICON);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * The count travels as a String under EXTRAS_BUBBLE_COUNT, so receivers must read it with
     * getStringExtra; an int read would return its default instead.
     */
    public void sendRefreshBubbleCounterBroadcast(String bubbleCount) {
        Intent intent = new Intent(REFRESH_BUBBLE_COUNTER);
        intent.putExtra(EXTRAS_BUBBLE_COUNT, bubbleCount);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public void sendSyncFinishedrBroadcast() {
        Log.d(TAG, "sendSyncFinishedrBroadcast >> " + SYNC_SERVICE_FINISH);
        Intent intent = new Intent(SYNC_SERVICE_FINISH);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
