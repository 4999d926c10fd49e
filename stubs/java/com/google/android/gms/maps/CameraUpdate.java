// Plain stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps).
// Only the members the app calls are kept.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move made by CameraUpdateFactory: a target, with a zoom level or null to keep the zoom.
 */
public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
