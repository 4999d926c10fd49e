// Plain stand-in for Google Maps' Marker (com.google.android.gms.maps.model).
// Only the members the app calls are kept.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * A marker on one map. Its info window is shown inside that map's view.
 */
public final class Marker {
    private final GoogleMap map;
    private final LatLng position;
    private final String title;
    private final String snippet;

    /**
     * Made by GoogleMap.addMarker.
     */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        // A missing position is kept as null here, while Google Maps' addMarker throws.
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * Replaces any info window the map shows with this marker's one.
     */
    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
