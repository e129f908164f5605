// Stand-in for Google Play services (no Play services app runs here): see README.
package com.google.android.gms.location;

/** Updates come from the GPS provider at the interval asked for. */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** One app alone asks for updates here, so none ever come sooner than the interval. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** The GPS provider is always the most accurate there is. */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
