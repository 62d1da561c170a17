// Stand-in for the old Google Analytics SDK (com.google.analytics.tracking.android): a tracker
// the app keeps but never uses.
package com.google.analytics.tracking.android;

public class Tracker {

    Tracker() {
    }
}
