/*
 * Receives geofence events from Google Play location services and posts one notification for each
 * triggering landmark, with each landmark notifying at most once a week. onHandleIntent keeps only
 * enter and dwell transitions. getTriggeringGeofences then splits each request ID back into the id
 * and title that Landmark.geofence joined. sendNotification looks the title up through
 * LandmarkDBHelper, checks and stamps the visit date, and posts a notification that opens
 * PassedPlace. The database helper is created in onCreate and shared by every intent this service
 * handles on its worker thread.
 */
package com.example.john.myapplication;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

public class GeofenceIntentService extends IntentService {

    private final String TAG = getClass().getCanonicalName();
    /**
     * Set in onCreate, which runs before any onHandleIntent call, so the handlers use it without a
     * null check.
     */
    private LandmarkDBHelper dbHandler;
    private final String NOTIFICATION_TEXT = "Backyard Brighton - Touch to open";

    public GeofenceIntentService() {
        super("GeofenceIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // LandmarkDBHelper ignores the name and version passed here and always opens its own
        // database file at its own version.
        dbHandler = new LandmarkDBHelper(this, null, null, 1);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // An event that is null or carries an error is dropped. EXIT transitions, which
        // Landmark.geofence also registers, fail the check below and post nothing.
        if (geofencingEvent != null && !geofencingEvent.hasError()) {
            int transition = geofencingEvent.getGeofenceTransition();

            // Test that the reported transition was of interest.
            if (transition == Geofence.GEOFENCE_TRANSITION_DWELL || transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                // place notification
                getTriggeringGeofences(intent);
            }
        }
    }

    private void sendNotification(Context context, String[] notificationDetails) {
        // Index 0 is the landmark id, used both as the notification ID and as the PendingIntent
        // request code. Index 1 is the title, which is used to find the row.
        int notificationID = Integer.parseInt(notificationDetails[0]);
        String locationTitle = notificationDetails[1];

        Landmark landmarkInRadius = dbHandler.getLandmark(locationTitle);
        // A landmark no longer stored gets no notification.
        if (landmarkInRadius == null) {
            return;
        }
        // Times are whole seconds since the epoch, the same unit setLocationAsVisited stores. A
        // week is 60*60*24*7 = 604800 seconds.
        Long theTime = (System.currentTimeMillis()/1000);
        Long min = 60L;
        Long day = min * 60 * 24;
        Long week = day * 7;
        Log.v("Time since",String.valueOf(theTime - week));

        // have we seen it?
        // or is seen but seen too long ago?
        Long minTime = (landmarkInRadius.get_date() + week);
        Log.v("Time min",String.valueOf(minTime));
        // Example: a landmark stamped at 1,000,000 and seen again at 1,300,000 gives minTime
        // 1,604,800, which is still ahead of now, so it is skipped with 304,800 seconds left. A
        // stored date of 0 means never visited and goes straight to the notify branch.
        Long timeBeforeAllow = minTime - theTime;

        //if min time favours then don't bother!
        if(minTime >= theTime && landmarkInRadius.get_date() != 0){
            // Nothing is posted or stamped on this branch, so the week keeps counting from the
            // last notification, not from this sighting.
            Log.v(TAG,"Already seen in the past week min before next is" + String.valueOf(timeBeforeAllow));
        } else {
            // mark it as visited now
            dbHandler.setLocationAsVisited(locationTitle);

            // keep the CPU awake while the notification is posted

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
            wakeLock.acquire();

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(locationTitle)
                    .setContentText(NOTIFICATION_TEXT)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true);

            // The title travels to PassedPlace as the "details" extra. Because the request code is
            // the landmark id, each landmark keeps its own PendingIntent, and FLAG_UPDATE_CURRENT
            // refreshes its extra.
            Intent resultIntent = new Intent(getApplicationContext(), PassedPlace.class);
            resultIntent.putExtra("details", locationTitle);
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(getApplicationContext(),
                            notificationID,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );

            mBuilder.setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Reusing the landmark id replaces an earlier notification for the same landmark
            // instead of adding a second one.
            mNotificationManager.notify(notificationID, mBuilder.build());
            wakeLock.release();

        }
    }

    /**
     * Reads the event from the intent again and calls sendNotification once per triggering
     * geofence, in the order the event lists them.
     */
    void getTriggeringGeofences(Intent intent) {

        GeofencingEvent geofenceEvent = GeofencingEvent.fromIntent(intent);

        List<Geofence> triggeringGeofences = geofenceEvent.getTriggeringGeofences();

        for (int i = 0; i < triggeringGeofences.size(); i++) {
            // request id is "<id>,<title>", and the title may hold commas of its own
            String theGeofence = triggeringGeofences.get(i).getRequestId();
            // With a limit of 2 only the first comma splits, so "12,Old Pier, West" becomes "12"
            // and "Old Pier, West".
            String[] devidedGeofenceDetails =theGeofence.split(",", 2);
            sendNotification(this, devidedGeofenceDetails);

        }

    }

}
