// Stand-in for Google Play services (no Play services app runs here): see README.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

/** The location APIs, all of them driven by the device's own LocationManager. */
public class LocationServices {
    public static final Object API = new Object();
    public static final SettingsApi SettingsApi = new SettingsApi();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Sends the app's PendingIntent with these extras filled in. */
    static void send(PendingIntent pendingIntent, Context context, Intent extras) {
        try {
            pendingIntent.send(context, 0, extras);
        } catch (PendingIntent.CanceledException e) {
            Log.w("LocationServices", "PendingIntent cancelled", e);
        }
    }
}
