// Plain stand-in for Google Maps' UiSettings (com.google.android.gms.maps).
// Only the members the app calls are kept.
package com.google.android.gms.maps;

/**
 * The map's controls. The plain map view has no zoom buttons and no gestures, so both settings are
 * only kept.
 */
public final class UiSettings {
    boolean zoomControlsEnabled = true;
    boolean rotateGesturesEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
