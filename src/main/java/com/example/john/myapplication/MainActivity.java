package com.example.john.myapplication;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.ResultCallbacks;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.io.File;
import java.util.ArrayList;

/**
 * Loads landmarks into geofences and uses the toggle to start or stop both fused location updates
 * and geofencing; Play services results come back through the callbacks it implements.
 */
public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,ResultCallback<LocationSettingsResult> {

    private ArrayList<Geofence> geofenceList;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private PendingIntent pendingIntent;
    private SharedPreferences sharedPreferences;
    private LandmarkDBHelper dbHelper;
    private GeofencingRequest geofencingRequest;
    private ToggleButton notificationSwitch;
    private Context mContext;
    private boolean switchSwiped = false;
    private final String TAG = this.getClass().getSimpleName();
    private View mLayout;
    /**
     * Request code passed to the Play services error dialog in onResume.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * 1000 * 6 = 6000 ms, so updates are requested about every 6 seconds.
     */
    private static final long UPDATE_TIME = 1000 * 6;
    /**
     * 1000 * 3 = 3000 ms; updates are never accepted faster than every 3 seconds.
     */
    private static final long QUICKEST_UPDATE_TIME = 1000 * 3;
    int REQUEST_LOCATION = 0;
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    private LocationSettingsRequest locationSettingsRequest;
    private ArrayList<Landmark> landmarks;
    private ArrayList<Landmark> landmarksByDate;
    /**
     * Key in the shared preferences file under which the toggle state is stored; onResume reads it
     * back.
     */
    static final String STATE_SWITCH = "switchState";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG,"On Create");
        setContentView(R.layout.content_main);
        notificationSwitch = (ToggleButton) findViewById(R.id.toggleButton);
        mLayout = findViewById(R.id.mainView);

        // Get context for adding or removing geofences
        mContext = this;

        // Persist the preference that stores a boolean flag indicating whether the app should continue to update location
        sharedPreferences = getSharedPreferences(Global.SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // used to check if this is the first time the app has been launched
        Boolean firstTime = sharedPreferences.getBoolean(".FIRST_TIME_LAUNCH", true);


        // Init DB handler
        dbHelper = new LandmarkDBHelper(this, null, null, 1);

        // Init landmark array lists
        landmarks = new ArrayList<>();
        landmarksByDate = new ArrayList<>();


        // Must be filled before the client connects, because onConnected builds the geofencing
        // request from this list as it stands then.
        geofenceList = new ArrayList<Geofence>();

        // Check if it is the first time the app has been launched
        if(firstTime){
            // Add a test location to the DB
            Landmark tempTest1 = new Landmark(1,
                    "Home Test",
                    "Home",
                    "Home",
                    50.851584, // latitude
                    -0.102388, // longitude
                    "",
                    "ste_000",
                    "This is a test, I wonder what will show if anything",0);

            // Add University to database
            Landmark uniTest1 = new Landmark(2,
                    "University of Brighton",
                    "University of Brighton",
                    "Univeristy of Brighton",
                    50.8447550, // latitude
                    -0.1177100, // longitude
                    "",
                    "ste_000",
                    "This is the University of Brighton",0);

            // Add an office (inside test)
            Landmark tempTest2 = new Landmark(3,
                    "Alex Office",
                    "Office",
                    "Office",
                    50.845408,  // latitude
                    -0.1185945, // longitude
                    "",
                    "ste_000",
                    "This is Alex's office!",0);

            // Ids 1 to 3 are seeded before the CSV import.
            dbHelper.addLocation(tempTest1);
            dbHelper.addLocation(uniTest1);
            dbHelper.addLocation(tempTest2);

            // Copies the asset into the cache directory, then imports its rows into the database.
            ParseCSV csv = new ParseCSV("byb.csv",this,dbHelper);
            File tempFile = csv.retreiveFile();
            boolean success = csv.parseCSVAndUpdateDatabase(tempFile);
            if(success){
                Toast.makeText(this,"First time setup complete, locations added to database",Toast.LENGTH_SHORT).show();
                landmarks = dbHelper.getLocationsFromDB();

                // Takes the landmarks from the database and creates geofences from them
                populateGeofenceList();

               // The first-launch flag is cleared only when the import added at least one row, so
               // a failed import runs this whole setup again on the next launch.
               editor.putBoolean(".FIRST_TIME_LAUNCH", false);
                editor.apply();
            }
            else {
                Toast.makeText(this,"There was an issue, no landmarks are on record",Toast.LENGTH_SHORT).show();
            }

        }
        // else get landmarks from database
        else {
            // check if any records exist in database before attempting to pull them out
            if(dbHelper.recordsExist()){
                // Get landmarks from db for duration of app running
                landmarks = dbHelper.getLocationsFromDB();

                // Takes the landmarks from the database and creates geofences from them
                populateGeofenceList();
            }

        }

        // Order matters: createLocationRequest must run before buildLocationSettingsRequest, which
        // embeds locationRequest.
        buildGoogleApiClient();
        createLocationRequest();
        buildLocationSettingsRequest();

        // CompoundButton fires this listener only when the checked state actually changes,
        // including calls to setChecked from onResume.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // b is the new checked state.
                if(b){
                    // Check if GPS settings are enabled, give user relevant dialogs as necessary
                    checkLocationSettings();
                }
                else {
                    stopUpdates();
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case R.id.recent_places:
                Intent intent = new Intent(this,RecentPlacesActivity.class);
                landmarksByDate = dbHelper.getRecentPlaces(); // Get all places in db but order by most recent first
                // Sent under the extra name "key"; the ArrayList goes through the Serializable
                // overload of putExtra.
                intent.putExtra("key",landmarksByDate);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }




    /**
     * Receives the outcome of checkLocationSettings. Status codes other than the two handled here
     * are ignored.
     */
    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                startUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // If the resolution dialog cannot be shown, updates are not started.
                try {
                    // Show the dialog by calling startResolutionForResult(),
                    // and check the result in onActivityResult().
                    status.startResolutionForResult(MainActivity.this, REQUEST_CHECK_SETTINGS);

                } catch (IntentSender.SendIntentException e) {
                    //failed to show
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles the result of the settings dialog started in onResult; only
        // REQUEST_CHECK_SETTINGS is acted on.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Toast.makeText(this, "GPS has been enabled, you will now receive updates", Toast.LENGTH_LONG).show();
                        startUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(this,"As GPS is not enabled you will not receive location updates!", Toast.LENGTH_LONG).show();
                        break;
                }
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Connecting is asynchronous; onConnected fires later and prepares the geofencing request
        // and pending intent.
        googleApiClient.connect();
        Log.v(TAG,"On Start");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Connected again in onStart.
        googleApiClient.disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume; a user-resolvable error shows the Play services dialog.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
        }

        // Check preference for swipe and set switch accordingly
        switchSwiped = getSwitchPreference();
        // Restoring a stored "on" state flips the switch and so re-runs the settings check and
        // starts updates. A stored "off" on an already unchecked switch triggers nothing.
        if(switchSwiped){
            setSwitchEnabled();
        }
        else {
            switchSwiped = false;
            setSwitchEnabled();
        }
    }

    /**
     * The null check lets this run repeatedly without replacing a client that already exists.
     */
    protected synchronized void buildGoogleApiClient() {
        if(googleApiClient == null) {
            Log.i(TAG, "Building GoogleApiClient");
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(UPDATE_TIME);
        locationRequest.setFastestInterval(QUICKEST_UPDATE_TIME);
        // High accuracy priority together with the 6 s and 3 s intervals above.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * With an initial trigger of ENTER, geofences the device is already inside fire as soon as
     * they are added.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // A geofencing request needs at least one geofence, so with no landmarks none is built.
        if (!geofenceList.isEmpty()) {
            geofencingRequest = new GeofencingRequest.Builder()
                    .setInitialTrigger(Geofence.GEOFENCE_TRANSITION_ENTER)
                    .addGeofences(geofenceList)
                    .build();
        }

        // Created once and cached in the field, so add and remove use the same PendingIntent.
        pendingIntent = createRequestPendingIntent();
    }

    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Appends to geofenceList without clearing it, so calling this twice adds each landmark twice.
     */
    void populateGeofenceList(){
        for(Landmark loc : landmarks){
            geofenceList.add(loc.geofence());
        }
    }

    /**
     * Lazily creates the geofence PendingIntent with request code 0. An equal intent and code
     * always resolve to the same PendingIntent, which removeGeofences relies on.
     */
    private PendingIntent createRequestPendingIntent() {
        if (pendingIntent == null) {
            Intent intent = new Intent(mContext, GeofenceIntentService.class);
            pendingIntent = PendingIntent.getService(mContext,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    /** Sets the notification switch to match the stored switch state */
    private void setSwitchEnabled(){
        if(switchSwiped) {
            // Request to start updates
            notificationSwitch.setChecked(true);
        }
        else {
            notificationSwitch.setChecked(false);
        }
    }

    /**
     * Writes to the same preferences file used in onCreate; apply() stores the value
     * asynchronously.
     */
    public void setSwitchPreference(boolean switchStatus){
        sharedPreferences = getSharedPreferences(Global.SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(STATE_SWITCH,switchStatus);
        editor.apply();
    }


    /**
     * Also overwrites switchSwiped as a side effect; the value defaults to false when nothing is
     * stored.
     */
    public boolean getSwitchPreference(){
        sharedPreferences = getSharedPreferences(Global.SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        switchSwiped = sharedPreferences.getBoolean(STATE_SWITCH,false);
        return switchSwiped;
    }

    /**
     * The result arrives asynchronously in onResult, which starts updates or asks the user to
     * change settings.
     */
    protected void checkLocationSettings(){
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(
                googleApiClient,
                locationSettingsRequest
        );
        result.setResultCallback(this);
    }

    /**
     * Starts location updates and adds geofences, but only once ACCESS_FINE_LOCATION is granted;
     * otherwise it only asks for the permission.
     */
    protected void startUpdates() {
        // Before we start the update, check for the location permission
        int permissionLocation = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
            // Location permissions havent been granted, request permission
            requestLocationPermission();
        } else {

            Intent intent = new Intent(this, LocationNotifyService.class);
            // This local shadows the pendingIntent field. stopUpdates builds an equal intent with
            // request code 0 so that removeLocationUpdates matches it.
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, pendingIntent);
            // Already true when onResume restores the stored state; only a new switch-on is confirmed.
            final boolean wasSwiped = switchSwiped;
            switchSwiped = true;
            setSwitchPreference(true);
            // Reassigns the local to the cached geofence PendingIntent; the field itself is
            // unchanged.
            pendingIntent = createRequestPendingIntent();

            Log.i(TAG, "Location permission has already been granted. Starting geofencing");
            // Uses geofencingRequest built in onConnected, so the client must already be
            // connected; with no landmarks there is none, and only location updates run.
            if (geofencingRequest == null) {
                return;
            }
            PendingResult<Status> pendingResult = LocationServices.GeofencingApi.addGeofences(googleApiClient,geofencingRequest, pendingIntent);
            pendingResult.setResultCallback(new ResultCallbacks<Status>() {
                @Override
                public void onSuccess(@NonNull Status status) {
                    if(!wasSwiped){
                        Toast.makeText(mContext, "Notifications enabled!", Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(@NonNull Status status) {
                    Toast.makeText(mContext,"Failed to add geofences!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Asks for ACCESS_FINE_LOCATION under REQUEST_LOCATION (0). When a rationale is due, the
     * request waits until the user taps OK on the indefinite snackbar.
     */
    private void requestLocationPermission() {
        // Permission has not been granted and must be requested.
        Log.i(TAG, "Location permission has NOT been granted. Requesting permission.");

        // Provide additional rationale to the user if the permission was not granted
        // and the user would benefit from additional context for the use of the permission.
        // For example if the user has previously denied the permission.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.i(TAG, "Displaying location permission rationale to provide additional context.");

            Snackbar.make(mLayout, "Without the location permission the application will not be able to provide notifications on nearby locations ",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_LOCATION);
                        }
                    }).show();
        } else {
            // Location permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION);
        }
    }


    /**
     * Only REQUEST_LOCATION is handled here; every other code is passed to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_LOCATION) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        Log.i(TAG, "Received response for Location permission request.");

        // Check if the only required permission has been granted
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Location permission has been granted
            Log.i(TAG, "Location permission has now been granted. Showing preview.");
            Snackbar.make(mLayout, "Location permission has been granted!",
                    Snackbar.LENGTH_SHORT)
                    .show();
            // The permission was asked for when the switch was turned on, so start what it asked for.
            startUpdates();
        } else {
            Snackbar.make(mLayout, "Permisson not granted! Location updates and notifications will not be provided" ,
                    Snackbar.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Method to stop location updates
     */
    protected void stopUpdates(){
        // The intent and request code 0 equal those in startUpdates, so this resolves to the
        // PendingIntent updates were registered with.
        Intent intent = new Intent(this, LocationNotifyService.class);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient,pendingIntent);
        switchSwiped = false;
        setSwitchPreference(false);

        // Remove geofences
        removeGeofences();
    }

    @Override
    public void onConnectionSuspended(int i) {
        switch(i)
        {
            case CAUSE_NETWORK_LOST:
                break;
        }
    }

    /**
     * FLAG_NO_CREATE returns null unless a matching PendingIntent already exists. The result says
     * whether such an intent is registered for "Location" or "Geofence"; any other key gives
     * false.
     */
    public boolean isMyServiceRunning(String serviceClass) {
        switch(serviceClass){
            case "Location":
                Intent intent = new Intent(mContext, LocationNotifyService.class);
                PendingIntent pending = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_NO_CREATE);
                return pending != null;
            case "Geofence":
                intent = new Intent(mContext, GeofenceIntentService.class);
                pending = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_NO_CREATE);
                return pending != null;
        }

        return false;
    }

    public void removeGeofences(){
        // If the PendingIntent didn't already exist, it was created in the previous call to the same pending intent within the addGeofences() method.
        pendingIntent = createRequestPendingIntent();
        // Removes every geofence registered with this PendingIntent.
        PendingResult<Status> pendingResult = LocationServices.GeofencingApi.removeGeofences(googleApiClient,pendingIntent);
        pendingResult.setResultCallback(new ResultCallbacks<Status>() {
            @Override
            public void onSuccess(Status status) {
                Toast.makeText(mContext, "Notifications disabled!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(@NonNull Status status) {
                Toast.makeText(mContext, "Failed to disable notifications!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
