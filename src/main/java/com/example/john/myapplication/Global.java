package com.example.john.myapplication;

/**
 * Utility constants.
 */
public final class Global {

   /**
    * 4 h gives GEOFENCE_EXPIRATION_IN_MILLISECONDS = 4 × 3,600,000 = 14,400,000 ms.
    */
   public static final long GEOFENCE_EXPIRATION_IN_HOURS = 4;

    public static final String PACKAGE_NAME = "com.example.john.myapplication";

    /**
     * Used to keep track of whether geofences were added.
     */
    public static final String GEOFENCES_ADDED_KEY = "com.example.john.myapplication.GEOFENCES_ADDED_KEY";

    public static final String SHARED_PREFERENCES_NAME = "com.example.john.myapplication.SHARED_PREFERENCES_NAME2";

    /**
     * Used to set an expiration time for a geofence. After this amount of time Location Services stops tracking the
     * geofence.
     */
    public static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS =
            GEOFENCE_EXPIRATION_IN_HOURS * 60 * 60 * 1000;

    /**
     * Radius of each geofenced area.
     */
    public static  float GEOFENCE_RADIUS_IN_METERS = 60;

}
