// Stand-in for Google Play services (no Play services app runs here): see README.
package com.google.android.gms.location;

/** Every request here wants the GPS provider, which is all that SettingsApi checks. */
public class LocationSettingsRequest {

    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
