// Stand-in for Google Play services (no Play services app runs here): see README.
package com.google.android.gms.location;

import android.location.Location;

/** A circle around a point, with the transitions that it reports. */
public class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;
    public static final long NEVER_EXPIRE = -1L;

    String requestId;
    double latitude;
    double longitude;
    float radius;
    int transitionTypes;
    int loiteringDelay;

    public String getRequestId() {
        return requestId;
    }

    boolean contains(Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= radius;
    }

    public static class Builder {
        private final Geofence geofence = new Geofence();

        public Builder setRequestId(String requestId) {
            geofence.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            geofence.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            geofence.latitude = latitude;
            geofence.longitude = longitude;
            geofence.radius = radius;
            return this;
        }

        /** Geofences are followed until they are removed; the app's never expire. */
        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setLoiteringDelay(int loiteringDelayMs) {
            geofence.loiteringDelay = loiteringDelayMs;
            return this;
        }

        public Geofence build() {
            // Build returns the geofence without any checks, unlike Play services, which throws
            // IllegalArgumentException when the request id, region, transition types or expiration
            // were not set.
            return geofence;
        }
    }
}
