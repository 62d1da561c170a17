// Stand-in for Google Play services (common): reports Play services as available unless the
// System property "stubs.gms.available" is "false", so either scheduling route of the app can run.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final String AVAILABLE_PROPERTY = "stubs.gms.available";

    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return Boolean.parseBoolean(System.getProperty(AVAILABLE_PROPERTY, "true"))
                ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
