// Stand-in for Google Play services (no Play services app runs here): see README.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/** Sends each location of the GPS provider through the PendingIntent that asked for it. */
public class FusedLocationProviderApi {
    /** The extra under which each update carries its Location. */
    public static final String KEY_LOCATION_CHANGED = "com.google.android.gms.location.LOCATION";

    private final Map<PendingIntent, LocationListener> listeners = new HashMap<>();

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final PendingIntent pendingIntent) {
        final Context context = client.getContext();
        removeLocationUpdates(client, pendingIntent);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                LocationServices.send(pendingIntent, context, new Intent().putExtra(KEY_LOCATION_CHANGED, location));
            }
        };
        listeners.put(pendingIntent, listener);
        // Only the GPS provider is asked for locations, unlike the fused provider of Play
        // services, which also draws on Wi-Fi and cell networks.
        LocationServices.locationManager(context).requestLocationUpdates(LocationManager.GPS_PROVIDER,
                request.interval, 0, listener, Looper.getMainLooper());
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, PendingIntent pendingIntent) {
        LocationListener listener = listeners.remove(pendingIntent);
        if (listener != null) {
            LocationServices.locationManager(client.getContext()).removeUpdates(listener);
        }
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS));
    }
}
