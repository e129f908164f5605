/*
 * Logs each fused location update on the IntentService worker thread, with the latitude and
 * longitude, under the class's canonical name as the tag; it builds no notification of its own.
 */
package com.example.john.myapplication;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderApi;

/**
 * Receives each fused location update that MainActivity.startUpdates asked for. Notifications are
 * left to GeofenceIntentService.
 */
public class LocationNotifyService extends IntentService {

    private final String TAG = getClass().getCanonicalName();

    public LocationNotifyService() {
        super("LocationNotifyService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The fused provider puts the new Location in the extras under KEY_LOCATION_CHANGED, and
        // MainActivityTest reads the resulting log line in the form "Location update:
        // 50.81,-0.11".
        Location location = (Location) intent.getExtras().get(FusedLocationProviderApi.KEY_LOCATION_CHANGED);
        Log.v(TAG, "Location update: " + location.getLatitude() + "," + location.getLongitude());
    }
}
