/*
 * Drives MainActivity under Robolectric from launch through the toggle switch. The tests cover
 * first-launch CSV import, geofence building, the permission and GPS checks, location updates
 * reaching LocationNotifyService and geofence events reaching GeofenceIntentService, and the
 * recent places list. The helpers share one pattern: act, then idle the main looper so that posted
 * work runs before anything is checked. The GoogleApiClient posts onConnected to the main looper,
 * and simulated locations reach listeners there too. startedService pulls queued service intents,
 * and handle runs them through the real IntentService path. Shared preferences and the database
 * persist across launches within one test, so a test can seed them before calling launch.
 */
package com.example.john.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // Inside Alex Office's geofence and outside every other landmark's.
    private static final double OFFICE_LAT = 50.845408;
    private static final double OFFICE_LNG = -0.1185945;

    private Application app;
    /**
     * Shadow of the system LocationManager; move feeds fixes into it, and turning its GPS provider
     * off is how one test gets a geofencing error.
     */
    private ShadowLocationManager gps;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void firstLaunchImportsTheCsvAndMakesAGeofenceOfEachLandmark() {
        // No ".FIRST_TIME_LAUNCH" preference is stored yet, so this launch runs the import and
        // then clears the flag.
        MainActivity activity = launch();

        assertEquals("First time setup complete, locations added to database", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean(".FIRST_TIME_LAUNCH", true));
        ArrayList<Landmark> landmarks = new LandmarkDBHelper(app, null, null, 1).getLocationsFromDB();
        // three seeded landmarks and the four rows of byb.csv
        assertEquals(7, landmarks.size());
        // Index 2 is the last seeded landmark and index 6 the last CSV row, so the list keeps
        // insertion order.
        assertEquals("Alex Office", landmarks.get(2).get_title());
        assertEquals("Lewes Road Arches", landmarks.get(6).get_title());
        assertGeofences(activity, landmarks);
    }

    @Test
    public void laterLaunchMakesGeofencesOfTheStoredLandmarks() {
        // Marking setup as done skips the import, so the one landmark added below is the only row,
        // and no import toast appears.
        prefs().edit().putBoolean(".FIRST_TIME_LAUNCH", false).commit();
        LandmarkDBHelper db = new LandmarkDBHelper(app, null, null, 1);
        db.addLocation(4, "Palace Pier", "Pier", "Pier", 50.8194, -0.1364, "", "ste_000", "The pier", 0);

        MainActivity activity = launch();

        assertNull(ShadowToast.getTextOfLatestToast());
        assertGeofences(activity, db.getLocationsFromDB());
    }

    @Test
    public void switchingOnFollowsTheLandmarksAndNotifiesOnEntering() {
        // Granting the permission before launch lets the toggle start updates at once instead of
        // asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = launch();
        switchNotifications(activity);
        assertTrue(prefs().getBoolean(MainActivity.STATE_SWITCH, false));

        // Moving into the office geofence queues an enter event for GeofenceIntentService;
        // startedService skips the LocationNotifyService intents queued alongside it.
        move(OFFICE_LAT, OFFICE_LNG);
        Intent entered = startedService(GeofenceIntentService.class);
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, GeofencingEvent.fromIntent(entered).getGeofenceTransition());
        handle(GeofenceIntentService.class, entered);

        List<Notification> notifications = notifications();
        assertEquals(1, notifications.size());
        assertEquals("Alex Office", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Touching the notification opens PassedPlace with the landmark title under "details".
        Intent touched = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(PassedPlace.class.getName(), touched.getComponent().getClassName());
        assertEquals("Alex Office", touched.getStringExtra("details"));
        // Handling the entry stores a visit date, which is what later keeps the landmark in the
        // recent places list.
        assertTrue(new LandmarkDBHelper(app, null, null, 1).getLandmark("Alex Office").get_date() > 0);
    }

    @Test
    public void aTitleWithACommaIsNotifiedAndALandmarkNoLongerStoredIsNot() {
        prefs().edit().putBoolean(".FIRST_TIME_LAUNCH", false).commit();
        LandmarkDBHelper db = new LandmarkDBHelper(app, null, null, 1);
        // A geofence request id is the id, a comma, then the title, so this title adds a second
        // comma, yet the notification still shows the whole title.
        db.addLocation(1, "Alex Office, Cockcroft", "Office", "Office", OFFICE_LAT, OFFICE_LNG, "", "ste_000", "", 0);
        db.addLocation(2, "Old Office", "Office", "Office", OFFICE_LAT, OFFICE_LNG, "", "ste_000", "", 0);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        switchNotifications(launch());
        // Deleted after its geofence was built: the geofence still fires, but with no stored
        // landmark no notification follows, so only one is posted.
        db.deleteLocation("Old Office");

        move(OFFICE_LAT, OFFICE_LNG);
        handle(GeofenceIntentService.class, startedService(GeofenceIntentService.class));

        List<Notification> notifications = notifications();
        assertEquals(1, notifications.size());
        assertEquals("Alex Office, Cockcroft", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void withNoLandmarksStoredSwitchingOnStillFollowsTheLocation() {
        // With setup done and no rows, the geofence list is empty; switching on must still store
        // the state and request location updates.
        prefs().edit().putBoolean(".FIRST_TIME_LAUNCH", false).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        switchNotifications(launch());

        assertTrue(prefs().getBoolean(MainActivity.STATE_SWITCH, false));
        move(50.80, -0.10);
        // If no such intent was sent, startedService hits a null intent and throws, so this call
        // is the check.
        startedService(LocationNotifyService.class);
    }

    @Test
    public void eachLocationUpdateReachesLocationNotifyService() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        switchNotifications(launch());
        move(50.80, -0.10);
        startedService(LocationNotifyService.class);

        // the next update is due after the request's 6 s interval
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        move(50.81, -0.11);
        // Only this second update is handled, so the log holds one entry for the tag.
        handle(LocationNotifyService.class, startedService(LocationNotifyService.class));

        assertEquals("Location update: 50.81,-0.11",
                ShadowLog.getLogsForTag(LocationNotifyService.class.getCanonicalName()).get(0).msg);
    }

    @Test
    public void aLandmarkSeenWithinTheWeekGetsNoNewNotification() {
        // Seconds, like stored dates: eight days is past the one-week window, so the first
        // handling notifies and stores the current time as the visit date. Handling the same event
        // again then falls inside the week.
        long eightDaysAgo = System.currentTimeMillis() / 1000 - 8 * 24 * 60 * 60;
        new LandmarkDBHelper(app, null, null, 1).addLocation(3, "Alex Office", "Office", "Office",
                OFFICE_LAT, OFFICE_LNG, "", "ste_000", "Seen long ago", eightDaysAgo);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        switchNotifications(launch());
        move(OFFICE_LAT, OFFICE_LNG);
        Intent entered = startedService(GeofenceIntentService.class);

        handle(GeofenceIntentService.class, entered);
        assertEquals(1, notifications().size());
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        handle(GeofenceIntentService.class, entered);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void onlyEnterAndDwellEventsNotify() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        switchNotifications(launch());
        move(OFFICE_LAT, OFFICE_LNG);
        // The first GeofenceIntentService intent is the enter event, taken off the queue unused.
        startedService(GeofenceIntentService.class);
        // Landmark.geofence's loitering delay is 30 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // After the 30 s loitering delay, the intent that follows is the dwell event.
        Intent dwelt = startedService(GeofenceIntentService.class);
        move(50.80, -0.10);
        Intent exited = startedService(GeofenceIntentService.class);
        // Disabling the provider makes geofencing report an error event, delivered when the looper
        // idles.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        Intent error = startedService(GeofenceIntentService.class);

        handle(GeofenceIntentService.class, exited);
        handle(GeofenceIntentService.class, error);
        // An intent with no geofencing data at all, which must pass without a notification as
        // well.
        handle(GeofenceIntentService.class, new Intent(app, GeofenceIntentService.class));
        assertTrue(notifications().isEmpty());
        handle(GeofenceIntentService.class, dwelt);
        assertEquals(Geofence.GEOFENCE_TRANSITION_DWELL, GeofencingEvent.fromIntent(dwelt).getGeofenceTransition());
        assertEquals(1, notifications().size());
    }

    @Test
    public void recentPlacesListsTheVisitedLandmarksNewestFirst() {
        LandmarkDBHelper db = new LandmarkDBHelper(app, null, null, 1);
        // The first-launch import also runs in this test, but the list holds only these two
        // landmarks, since only they have a visit date.
        db.addLocation(4, "Palace Pier", "Pier", "Pier", 50.8194, -0.1364, "landmark_placeholder", "ste_000", "The pier", 1400000000L);
        db.addLocation(5, "West Pier", "Pier", "Pier", 50.8208, -0.1521, "", "ste_000", "The old pier", 1500000000L);
        MainActivity activity = launch();
        // The menu item starts RecentPlacesActivity, which the test then builds from the captured
        // intent.
        shadowOf(activity).clickMenuItem(R.id.recent_places);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ListView list = (ListView) Robolectric.buildActivity(RecentPlacesActivity.class, intent).setup().get().findViewById(R.id.listView);

        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the older visit, because the list runs newest first.
        View older = list.getAdapter().getView(1, null, list);
        assertEquals("Palace Pier", ((TextView) older.findViewById(R.id.tv1)).getText().toString());
        // The image name "landmark_placeholder" gives Palace Pier's row a drawable, while West
        // Pier's empty name gives none below.
        assertNotNull(((ImageView) older.findViewById(R.id.imageView1)).getDrawable());
        // the list hands the row back to be reused for the next landmark
        View newest = list.getAdapter().getView(0, older, list);
        assertEquals("West Pier", ((TextView) newest.findViewById(R.id.tv1)).getText().toString());
        // Stored dates are seconds, so 1500000000 becomes 1500000000000 ms for Date, shown after
        // "Passed: ".
        assertEquals("Passed: " + DateFormat.getDateTimeInstance().format(new Date(1500000000000L)),
                ((TextView) newest.findViewById(R.id.tv2)).getText().toString());
        // The reused row had a picture, so its absence shows that the adapter clears the image for
        // a landmark without one.
        assertNull(((ImageView) newest.findViewById(R.id.imageView1)).getDrawable());
    }

    @Test
    public void withoutThePermissionSwitchingOnAsksForItAndShowsTheAnswer() {
        MainActivity activity = launch();
        switchNotifications(activity);

        // Without the permission, the click only requests ACCESS_FINE_LOCATION and leaves the
        // stored switch state off.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        assertFalse(prefs().getBoolean(MainActivity.STATE_SWITCH, false));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result callback is called directly; shows then searches the window for the message
        // it put up.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shows(activity, "Location permission has been granted!"));
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(shows(activity, "Permisson not granted! Location updates and notifications will not be provided"));
    }

    @Test
    public void aDueRationaleWaitsForOkBeforeAsking() {
        // When a rationale is due, the click shows it first and requests nothing until its "OK"
        // view is clicked.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        MainActivity activity = launch();
        switchNotifications(activity);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        found(activity, "OK").get(0).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void withGpsOffSwitchingOnShowsTheSettingsAndActsOnTheirResult() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the GPS provider off, switching on opens the location source settings for a result
        // under REQUEST_CHECK_SETTINGS.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = launch();
        switchNotifications(activity);

        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(MainActivity.REQUEST_CHECK_SETTINGS, settings.requestCode);

        // The same activity receives a cancel and then an OK, so both branches are checked in
        // order: cancel keeps the switch off, OK turns it on.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("As GPS is not enabled you will not receive location updates!", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean(MainActivity.STATE_SWITCH, false));

        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals("GPS has been enabled, you will now receive updates", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean(MainActivity.STATE_SWITCH, false));
    }

    @Test
    public void switchingOffStopsUpdatesAndGeofences() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = launch();
        switchNotifications(activity);
        // The second click switches off again.
        switchNotifications(activity);

        assertEquals("Notifications disabled!", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean(MainActivity.STATE_SWITCH, false));
        move(OFFICE_LAT, OFFICE_LNG);
        // No service intent was queued at any point, even after moving into the office geofence,
        // so neither updates nor geofences remain.
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());
    }

    @Test
    public void resumeSetsTheSwitchFromTheStoredState() {
        // With nothing stored, the switch starts unchecked; once STATE_SWITCH is stored as true, a
        // new launch shows it checked.
        assertFalse(((ToggleButton) launch().findViewById(R.id.toggleButton)).isChecked());

        prefs().edit().putBoolean(MainActivity.STATE_SWITCH, true).commit();
        assertTrue(((ToggleButton) launch().findViewById(R.id.toggleButton)).isChecked());
    }

    @Test
    public void isMyServiceRunningSaysWhetherThePendingIntentExists() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = launch();
        // Geofences are registered on connecting, so "Geofence" holds right after launch, while
        // "Location" holds only once the switch is on; any other name gives false.
        assertFalse(activity.isMyServiceRunning("Location"));
        assertTrue(activity.isMyServiceRunning("Geofence"));

        switchNotifications(activity);
        assertTrue(activity.isMyServiceRunning("Location"));
        assertFalse(activity.isMyServiceRunning("Other"));
    }

    private MainActivity launch() {
        // setup runs create, start and resume; idling then runs the client's onConnected, which
        // connect posted to the main looper.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void switchNotifications(MainActivity activity) {
        activity.findViewById(R.id.toggleButton).performClick();
        // Lets the work the click posts finish, such as a dialog, a permission request or a
        // connection callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs() {
        // Opens the same preferences file that MainActivity writes, named by
        // Global.SHARED_PREFERENCES_NAME.
        return app.getSharedPreferences(Global.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static void assertGeofences(MainActivity activity, List<Landmark> landmarks) {
        // Reads MainActivity's private geofence list by reflection; the i-th request id must be
        // the i-th landmark's id, a comma and its title, such as "1,Palace Pier".
        List<Geofence> geofences = ReflectionHelpers.getField(activity, "geofenceList");
        assertEquals(landmarks.size(), geofences.size());
        for (int i = 0; i < landmarks.size(); i++) {
            assertEquals(landmarks.get(i).get_id() + "," + landmarks.get(i).get_title(), geofences.get(i).getRequestId());
        }
    }

    private static boolean shows(Activity activity, String text) {
        return !found(activity, text).isEmpty();
    }

    private static ArrayList<View> found(Activity activity, String text) {
        // Idles first, so views shown by posted work are in the window before the search.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /** The device reports this location, and the main looper hands it on. */
    private void move(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(location);
        // Idling hands the fix to the location listeners and lets any geofence transitions be
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next intent that was sent to this service, passing over those sent to others. */
    private static Intent startedService(Class<?> service) {
        Intent intent;
        do {
            // Each call takes the next queued intent off the queue; once the queue is empty, the
            // null result throws on getComponent and fails the test.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(service.getName()));
        return intent;
    }

    /** Starts the IntentService as Android does and lets its worker thread handle the intent. */
    private static void handle(Class<? extends android.app.IntentService> service, Intent intent) {
        // Creates the service and starts it with this intent as Android would; the IntentService
        // passes the intent to its own worker looper.
        Object started = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
        // Idling that worker looper runs onHandleIntent before handle returns.
        shadowOf((Looper) ReflectionHelpers.getField(started, "mServiceLooper")).idle();
    }

    private static List<Notification> notifications() {
        // Notifications stay listed until cancelled, as in the week-window test.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
