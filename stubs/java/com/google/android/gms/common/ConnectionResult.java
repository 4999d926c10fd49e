// Plain stand-in for Google Play services' ConnectionResult (com.google.android.gms.common).
// Only the members the app calls are kept.
package com.google.android.gms.common;

/**
 * Result of a connection attempt. The app only compares status codes against SUCCESS and receives
 * instances in onConnectionFailed.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
