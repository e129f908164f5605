/*
 * Holds one landmark row from LandmarkDBHelper and turns it into a Play services geofence.
 * LandmarkDBHelper builds instances with the constructor that takes no id and then calls set_id.
 * The geofence request ID joins id and title so GeofenceIntentService can split them apart again.
 * Implementing Serializable lets an instance be written with Java serialization.
 */
package com.example.john.myapplication;

import com.google.android.gms.location.Geofence;

import java.io.Serializable;

public class Landmark implements Serializable {

    /**
     * Database row id. It stays 0 until the first constructor or set_id sets it, and it forms the
     * numeric part of the geofence request ID.
     */
    private int _id;
    private int _page;
    private String _title;
    private String _oldplace;
    private String _newplace;
    private double _latitude;
    private double _longitude;
    private String _image;
    private String _audio;
    private String _text;
    /**
     * Copied from the static, non-final Global.GEOFENCE_RADIUS_IN_METERS when the object is
     * created. Changing that static later leaves existing instances unchanged, and no setter
     * exists for this field.
     */
    private float _radius = Global.GEOFENCE_RADIUS_IN_METERS;
    /**
     * Last visit time in seconds since the epoch. A value of 0 means never visited:
     * getRecentPlaces filters such rows out, and GeofenceIntentService treats them as due for a
     * notification.
     */
    private long _date;

    public Landmark() {
    }

    public Landmark(int id, int page, String title, String oldplace, String newplace, double latitude, double longitude, String image, String audio, String text, long date) {
        this._id = id;
        this._page = page;
        this._title = title;
        this._oldplace = oldplace;
        this._newplace = newplace;
        this._latitude = latitude;
        this._longitude = longitude;
        this._image = image;
        this._audio = audio;
        this._text = text;
        this._date = date;
    }

    /**
     * Leaves _id at 0. Callers reading from the database set it afterwards with set_id.
     */
    public Landmark(int page, String title, String oldplace, String newplace, double latitude, double longitude, String image, String audio, String text, long date) {
        this._page = page;
        this._title = title;
        this._oldplace = oldplace;
        this._newplace = newplace;
        this._latitude = latitude;
        this._longitude = longitude;
        this._image = image;
        this._audio = audio;
        this._text = text;
        this._date = date;
    }

    /**
     * Builds a new circular geofence on every call from the current fields, so later setter calls
     * change only geofences built after them.
     */
    public Geofence geofence() {

        // The id comes first because GeofenceIntentService splits on the first comma only, so
        // commas inside the title survive.
        String geofenceID = this._id + "," + this._title;
        // ENTER fires on arrival. DWELL fires only after the 30000 ms loitering delay, that is 30
        // seconds inside the circle, so one visit can reach the service as both.
        return new Geofence.Builder()
                // Set the request ID of the geofence. This is a string to identify this
                // geofence.
                .setRequestId(geofenceID)

                       /*
                        * Set the transition types of interest. Alerts are only generated for these
                        * transition. We track entry and dwell/exit event in this case.
                        */
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL)

                // Set the circular region of this geofence.
                .setCircularRegion(
                        this._latitude,
                        this._longitude,
                        this._radius
                )

                // The geofence never expires.
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setLoiteringDelay(30000)

                // Create the geofence.
                .build();
    }


    public int get_id() {
        return _id;
    }


    public int get_page() {
        return _page;
    }


    public String get_title() {
        return _title;
    }


    public String get_oldplace() {
        return _oldplace;
    }


    public String get_newplace() {
        return _newplace;
    }


    public double get_latitude() {
        return _latitude;
    }


    public double get_longitude() {
        return _longitude;
    }


    public String get_image() {
        return _image;
    }


    public String get_audio() {
        return _audio;
    }


    public String get_text() {
        return _text;
    }

    /**
     * Seconds since the epoch, compared against the current time plus one week in
     * GeofenceIntentService.
     */
    public long get_date() {
        return _date;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public void set_page(int _page) {
        this._page = _page;
    }

    public void set_title(String _title) {
        this._title = _title;
    }

    public void set_oldplace(String _oldplace) {
        this._oldplace = _oldplace;
    }

    public void set_newplace(String _newplace) {
        this._newplace = _newplace;
    }

    public void set_latitude(double _latitude) {
        this._latitude = _latitude;
    }

    public void set_longitude(double _longitude) {
        this._longitude = _longitude;
    }

    public void set_image(String _image) {
        this._image = _image;
    }

    public void set_audio(String _audio) {
        this._audio = _audio;
    }

    public void set_text(String _text) {
        this._text = _text;
    }

    public void set_date(long _date) {
        this._date = _date;
    }
}
