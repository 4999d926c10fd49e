// Plain stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms.common).
// Only the members the app calls are kept.
package com.google.android.gms.common;

import android.content.Context;

/**
 * The stand-ins for location, maps and analytics are always present on the class path, so the
 * services always count as available.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * The context is ignored; the real method checks the Play services installed on the device.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
