// Plain stand-in for Google Maps' LatLngBounds (com.google.android.gms.maps.model).
// Only the members the app calls are kept.
package com.google.android.gms.maps.model;

/**
 * The rectangle between its south-west and north-east corners.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // No check here; Google Maps throws when the south-west latitude exceeds the north-east
        // one.
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * Grows the smallest rectangle that holds every included point. Include at least one point
     * before build.
     */
    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        /**
         * With no points this gives infinite corners; Google Maps throws.
         */
        public LatLngBounds build() {
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
