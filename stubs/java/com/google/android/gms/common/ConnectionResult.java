// Stand-in for Google Play services (common): the availability code GoogleApiAvailability answers
// with.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
