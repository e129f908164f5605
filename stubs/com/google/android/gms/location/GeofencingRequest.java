// Stand-in for Google Play services (no Play services app runs here): see README.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {
    int initialTrigger;
    final List<Geofence> geofences = new ArrayList<>();

    public static class Builder {
        private final GeofencingRequest request = new GeofencingRequest();

        public Builder setInitialTrigger(int initialTrigger) {
            request.initialTrigger = initialTrigger;
            return this;
        }

        public Builder addGeofences(List<Geofence> geofences) {
            request.geofences.addAll(geofences);
            return this;
        }

        /** As in Play services, a request needs at least one geofence. */
        public GeofencingRequest build() {
            if (request.geofences.isEmpty()) {
                throw new IllegalArgumentException("No geofence has been added to this request.");
            }
            return request;
        }
    }
}
