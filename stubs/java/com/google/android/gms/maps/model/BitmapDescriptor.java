// Plain stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model).
// Only the members the app calls are kept.
package com.google.android.gms.maps.model;

/**
 * A marker image, known by its drawable resource id. The plain map view draws no markers, so the
 * image is only kept.
 */
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
