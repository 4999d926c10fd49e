// Plain stand-in for Google Play services' Geofence (com.google.android.gms.location).
// Only the members the app calls are kept.
package com.google.android.gms.location;

/**
 * A circular area around a point, known by its request id. Instances come from Builder.
 */
public interface Geofence {
    long NEVER_EXPIRE = -1L;

    int GEOFENCE_TRANSITION_ENTER = 1;

    String getRequestId();

    /**
     * Collects the fields of one geofence. The transition types are a bit mask of the
     * GEOFENCE_TRANSITION_* values.
     */
    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /**
         * Not kept: the geofences live until they are removed.
         */
        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * Builds without any check, unlike Play services, which throws IllegalArgumentException
         * when the request id, region, transition types or expiration is not set.
         */
        public Geofence build() {
            return new CircularGeofence(requestId, latitude, longitude, radius, transitionTypes);
        }
    }
}
