// Plain stand-in for Google Maps' BitmapDescriptorFactory (com.google.android.gms.maps.model).
// Only the members the app calls are kept.
package com.google.android.gms.maps.model;

/**
 * Makes marker images.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
