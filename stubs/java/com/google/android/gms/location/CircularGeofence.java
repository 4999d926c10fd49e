// Part of the plain stand-in for Google Play services' location API (com.google.android.gms.location):
// the geofence that Geofence.Builder builds.
package com.google.android.gms.location;

import android.location.Location;

/**
 * Keeps the region and the settings of one geofence, so that LocationClient can tell which registered
 * geofences contain a point.
 */
class CircularGeofence implements Geofence {
    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final int transitionTypes;

    CircularGeofence(String requestId, double latitude, double longitude, float radius, int transitionTypes) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitionTypes = transitionTypes;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    boolean hasTransitionType(int transitionType) {
        return (transitionTypes & transitionType) != 0;
    }

    /**
     * True when the point lies within radius meters of the centre.
     */
    boolean contains(double pointLatitude, double pointLongitude) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, pointLatitude, pointLongitude, distance);
        return distance[0] <= radius;
    }
}
