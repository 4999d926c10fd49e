// Plain stand-in for Google Maps' UiSettings (com.google.android.gms.maps).
// Only the members the app calls are kept.
package com.google.android.gms.maps;

/**
 * The map's controls. The plain map view has no zoom buttons and no gestures, so neither setting is
 * kept.
 */
public final class UiSettings {

    /**
     * Google Maps shows or hides its zoom buttons.
     */
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
