// Stand-in for Google Play services (no Play services app runs here): see README.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Follows the GPS provider and sends ENTER, DWELL and EXIT events for the geofences kept under each
 * PendingIntent.
 */
public class GeofencingApi {
    /** The status code of a geofence request that cannot be served. */
    private static final int GEOFENCE_NOT_AVAILABLE = 1000;

    private final Map<PendingIntent, Tracker> trackers = new HashMap<>();

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        Context context = client.getContext();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return new PendingResult<>(new Status(GEOFENCE_NOT_AVAILABLE));
        }
        Tracker tracker = trackers.get(pendingIntent);
        // A tracker of another context belongs to an earlier run of the app (under Robolectric,
        // an earlier test) and no longer hears its device.
        if (tracker == null || tracker.context != context) {
            tracker = new Tracker(context, pendingIntent);
            trackers.put(pendingIntent, tracker);
        }
        // No cap is kept on the number of geofences, unlike Play services, which refuses more than
        // 100 per app with GEOFENCE_TOO_MANY_GEOFENCES.
        tracker.add(request);
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        Tracker tracker = trackers.remove(pendingIntent);
        if (tracker != null) {
            tracker.stop();
        }
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS));
    }

    /** The geofences of one PendingIntent, with those the device is inside. */
    private static class Tracker implements LocationListener {
        private final Context context;
        private final PendingIntent pendingIntent;
        private final LocationManager locationManager;
        private final Map<String, Geofence> geofences = new LinkedHashMap<>();
        private final Set<String> inside = new HashSet<>();
        private final Handler handler = new Handler(Looper.getMainLooper());

        Tracker(Context context, PendingIntent pendingIntent) {
            this.context = context;
            this.pendingIntent = pendingIntent;
            this.locationManager = LocationServices.locationManager(context);
        }

        void add(GeofencingRequest request) {
            // The GPS provider alone drives the geofences, with no minimum interval or distance,
            // unlike Play services, which also uses network location.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            ArrayList<String> entered = new ArrayList<>();
            for (Geofence geofence : request.geofences) {
                // A geofence added again under its request id replaces the old one.
                leave(geofences.put(geofence.getRequestId(), geofence));
                if (last != null && geofence.contains(last)) {
                    enter(geofence);
                    if ((request.initialTrigger & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                        addIfWanted(entered, geofence, Geofence.GEOFENCE_TRANSITION_ENTER);
                    }
                }
            }
            send(Geofence.GEOFENCE_TRANSITION_ENTER, entered);
        }

        void stop() {
            locationManager.removeUpdates(this);
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void onLocationChanged(Location location) {
            ArrayList<String> entered = new ArrayList<>();
            ArrayList<String> exited = new ArrayList<>();
            for (Geofence geofence : geofences.values()) {
                boolean isInside = geofence.contains(location);
                if (isInside && !inside.contains(geofence.getRequestId())) {
                    enter(geofence);
                    addIfWanted(entered, geofence, Geofence.GEOFENCE_TRANSITION_ENTER);
                } else if (!isInside && inside.contains(geofence.getRequestId())) {
                    leave(geofence);
                    addIfWanted(exited, geofence, Geofence.GEOFENCE_TRANSITION_EXIT);
                }
            }
            send(Geofence.GEOFENCE_TRANSITION_ENTER, entered);
            send(Geofence.GEOFENCE_TRANSITION_EXIT, exited);
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Turning the GPS provider off sends GEOFENCE_NOT_AVAILABLE but keeps the geofences
            // and the listener, unlike Play services, which removes every registered geofence when
            // location is turned off.
            LocationServices.send(pendingIntent, context,
                    new Intent().putExtra(GeofencingEvent.EXTRA_ERROR_CODE, GEOFENCE_NOT_AVAILABLE));
        }

        /** Marks the device inside and, if DWELL is wanted, sends it after the loitering delay. */
        private void enter(final Geofence geofence) {
            inside.add(geofence.getRequestId());
            final ArrayList<String> dwelt = new ArrayList<>();
            addIfWanted(dwelt, geofence, Geofence.GEOFENCE_TRANSITION_DWELL);
            if (!dwelt.isEmpty()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        send(Geofence.GEOFENCE_TRANSITION_DWELL, dwelt);
                    }
                }, geofence, geofence.loiteringDelay);
            }
        }

        private void leave(Geofence geofence) {
            if (geofence != null) {
                inside.remove(geofence.getRequestId());
                handler.removeCallbacksAndMessages(geofence);
            }
        }

        private static void addIfWanted(ArrayList<String> requestIds, Geofence geofence, int transition) {
            if ((geofence.transitionTypes & transition) != 0) {
                requestIds.add(geofence.getRequestId());
            }
        }

        private void send(int transition, ArrayList<String> requestIds) {
            if (!requestIds.isEmpty()) {
                LocationServices.send(pendingIntent, context, new Intent()
                        .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                        .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, requestIds));
            }
        }
    }
}
