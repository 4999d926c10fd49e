// Plain stand-in for Google Maps' CameraUpdateFactory (com.google.android.gms.maps).
// Only the members the app calls are kept.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes camera moves for GoogleMap.animateCamera.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }

    /**
     * Centres the rectangle; the zoom stays, and the padding is not used.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // Google Maps instead picks the zoom level that fits the rectangle inside the padding.
        return new CameraUpdate(new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2), null);
    }
}
