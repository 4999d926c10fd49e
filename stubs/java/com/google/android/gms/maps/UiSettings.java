// Plain stand-in for Google Maps' UiSettings (com.google.android.gms.maps).
// Only the members the app calls are kept.
package com.google.android.gms.maps;

/**
 * The map's controls. The zoom controls are the plain map view's zoom buttons. The plain view has no
 * gestures, so the rotate gestures setting is only kept.
 */
public final class UiSettings {
    private final GoogleMap map;
    boolean zoomControlsEnabled = true;
    boolean rotateGesturesEnabled = true;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        map.updateControls();
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
