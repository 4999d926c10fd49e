// Plain stand-in for Google Play services' LocationStatusCodes (com.google.android.gms.location).
// Only the members the app calls are kept.
package com.google.android.gms.location;

/**
 * Status codes passed to the geofence result listeners.
 */
public final class LocationStatusCodes {
    public static final int SUCCESS = 0;

    private LocationStatusCodes() {
    }
}
