// Stand-in for the old Google Analytics SDK (com.google.analytics.tracking.android): hands out
// trackers that send nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker getTracker(String trackingId) {
        return new Tracker();
    }
}
