// Plain stand-in for Google Maps' MarkerOptions (com.google.android.gms.maps.model).
// Only the members the app calls are kept, plus the getters Marker reads.
package com.google.android.gms.maps.model;

/**
 * What GoogleMap.addMarker makes a marker from.
 */
public final class MarkerOptions {
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    private LatLng position;

    public MarkerOptions icon(BitmapDescriptor icon) {
        // Only kept; Google Maps draws this image, or its default pin when none is set.
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }
}
