/*
 * Stores landmarks in one SQLite table and rebuilds Landmark objects from its rows. Titles act as
 * the lookup key: addLocation skips a title already present, and getLandmark and
 * setLocationAsVisited find rows by title. The date column holds the last visit time that
 * GeofenceIntentService reads and stamps. Each method opens the database, does its work and closes
 * it again, so no connection is held between calls.
 */
package com.example.john.myapplication;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class LandmarkDBHelper extends SQLiteOpenHelper {

    //database version
    private static final int DATABASE_VERSION = 155;
    private static final String DATABASE_NAME = "locationDB.db";
    public static final String TABLE_LOCATION = "location";
    // columns
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_OLDPLACE = "oldplace";
    public static final String COLUMN_NEWPLACE = "newplace";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_IMAGE = "image";
    /**
     * The audio column is named "raw".
     */
    public static final String COLUMN_AUDIO = "raw";
    public static final String COLUMN_TEXT = "text";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_PAGE = "page";

    /**
     * Replaced with a new list on each getLocationsFromDB call, so a list a caller already holds
     * is not updated by later reads.
     */
    public ArrayList<Landmark> locations = new ArrayList<Landmark>();

    /**
     * The name and version arguments are ignored. The file is always DATABASE_NAME and the schema
     * version is always DATABASE_VERSION, so changing that constant is what triggers onUpgrade.
     */
    public LandmarkDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    String[] columnNames = new String[]{COLUMN_ID, COLUMN_PAGE, COLUMN_TITLE, COLUMN_OLDPLACE, COLUMN_NEWPLACE, COLUMN_LATITUDE, COLUMN_LONGITUDE, COLUMN_IMAGE, COLUMN_AUDIO, COLUMN_TEXT};

    //table creation for sql
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Latitude and longitude are declared TEXT; the doubles written by addLocation are read
        // back with getDouble. The date column is not part of columnNames.
        String query = "CREATE TABLE " + TABLE_LOCATION + "(" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_PAGE + " INTEGER, " +
                COLUMN_TITLE + " TEXT, " + COLUMN_OLDPLACE +
                " TEXT, " + COLUMN_NEWPLACE + " TEXT, "
                + COLUMN_LATITUDE + " TEXT, " + COLUMN_LONGITUDE +
                " TEXT, " + COLUMN_IMAGE + " TEXT, " + COLUMN_AUDIO + " TEXT, " + COLUMN_TEXT  + " TEXT, " + COLUMN_DATE + " INTEGER " + ");";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped rather than migrated, so any version change empties it, losing
        // every landmark and visit date, before onCreate recreates it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
        onCreate(db);
    }

    //add location
    public void addLocation(Landmark location) {

        //doesn't already exist
        if(!doesExist(location.get_title())) {
            // _id is left out so AUTOINCREMENT assigns it, which means any id already on the
            // Landmark is not stored.
            ContentValues values = new ContentValues();
            values.put(COLUMN_PAGE, location.get_page());
            values.put(COLUMN_TITLE, location.get_title());
            values.put(COLUMN_OLDPLACE, location.get_oldplace());
            values.put(COLUMN_NEWPLACE, location.get_newplace());
            values.put(COLUMN_LATITUDE, location.get_latitude());
            values.put(COLUMN_LONGITUDE, location.get_longitude());
            values.put(COLUMN_IMAGE, location.get_image());
            values.put(COLUMN_AUDIO, location.get_audio());
            values.put(COLUMN_TEXT, location.get_text());
            values.put(COLUMN_DATE, location.get_date());
            SQLiteDatabase db = getWritableDatabase();
            db.insert(TABLE_LOCATION, null, values);
            db.close();
        }
    }

    //add location
    public void addLocation(int page, String title, String oldplace, String newplace,
                            double latitude, double longitude, String image, String audio, String text, long date) {

        //doesn't already exist
        if(!doesExist(title)) {
            // Same insert as the Landmark overload, for callers holding the separate fields
            // instead of an object. A title already present is skipped silently.
            ContentValues values = new ContentValues();
            values.put(COLUMN_PAGE, page);
            values.put(COLUMN_TITLE, title);
            values.put(COLUMN_OLDPLACE, oldplace);
            values.put(COLUMN_NEWPLACE, newplace);
            values.put(COLUMN_LATITUDE, latitude);
            values.put(COLUMN_LONGITUDE, longitude);
            values.put(COLUMN_IMAGE, image);
            values.put(COLUMN_AUDIO, audio);
            values.put(COLUMN_TEXT, text);
            values.put(COLUMN_DATE, date);
            SQLiteDatabase db = getWritableDatabase();
            db.insert(TABLE_LOCATION, null, values);
            db.close();
        }
    }

    public void deleteLocation(String locationTitle) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row with exactly this title. The title is bound as a parameter rather than
        // joined into the SQL.
        db.execSQL("DELETE FROM " + TABLE_LOCATION + " WHERE " + COLUMN_TITLE + "=?;", new Object[]{String.valueOf(locationTitle)});
        db.close();
    }
    public void deleteLocation(Landmark loc) {
        SQLiteDatabase db = getWritableDatabase();
        // Matches on _id, so the Landmark must carry its row id from set_id for any row to be
        // deleted.
        db.execSQL("DELETE FROM " + TABLE_LOCATION + " WHERE " + COLUMN_ID + "=\"" + loc.get_id() + "\";");
        db.close();
    }

    // visited locations, most recent first
    public ArrayList<Landmark> getRecentPlaces() {

        SQLiteDatabase db = getWritableDatabase();
        // Sorts by stored visit time, newest first. Rows with date 0 are dropped in the loop, so
        // only visited landmarks are returned.
        String query = "SELECT * FROM " + TABLE_LOCATION + " ORDER BY " + COLUMN_DATE + " DESC;";
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();

        ArrayList<Landmark> landOrdered = new ArrayList<Landmark>();

        // isAfterLast is true on an empty cursor, so an empty table skips the loop and yields an
        // empty list.
        while(!c.isAfterLast()) {

            if(c.getString(c.getColumnIndex(COLUMN_TITLE)) != null) {

                // The date column is read with getInt and widened to long.
                Long date = (long) c.getInt(c.getColumnIndex(COLUMN_DATE));

                if(date != 0) {

                    int id = c.getInt(c.getColumnIndex(COLUMN_ID));
                    int page = c.getInt(c.getColumnIndex(COLUMN_PAGE));
                    String title = c.getString(c.getColumnIndex(COLUMN_TITLE));

                    String oldplace = c.getString(c.getColumnIndex(COLUMN_OLDPLACE));
                    String newplace = c.getString(c.getColumnIndex(COLUMN_NEWPLACE));

                    Double latitude = c.getDouble(c.getColumnIndex(COLUMN_LATITUDE));
                    Double longitude = c.getDouble(c.getColumnIndex(COLUMN_LONGITUDE));

                    String image = c.getString(c.getColumnIndex(COLUMN_IMAGE));
                    String audio = c.getString(c.getColumnIndex(COLUMN_AUDIO));
                    String text = c.getString(c.getColumnIndex(COLUMN_TEXT));

                    Landmark loc = new Landmark(page, title, oldplace, newplace, latitude, longitude, image, audio, text, date);
                    // Set separately because this constructor has no id parameter.
                    loc.set_id(id);
                    landOrdered.add(loc);
                }
            }

            c.moveToNext(); }

        c.close();
        db.close();
        return landOrdered;
    }

    public Landmark getLandmark(String title) {
        SQLiteDatabase db = getWritableDatabase();
        // This is an exact title match, and only the first matching row is read; null when no row
        // matches.
        String dbString = "SELECT * FROM " + TABLE_LOCATION + " WHERE " + COLUMN_TITLE + "=?;";
        Cursor c = db.rawQuery(dbString, new String[]{String.valueOf(title)});
        if (!c.moveToFirst()) {
            c.close();
            db.close();
            return null;
        }

        int id = c.getInt(c.getColumnIndex(COLUMN_ID));
        int page = c.getInt(c.getColumnIndex(COLUMN_PAGE));
        String oldplace = c.getString(c.getColumnIndex(COLUMN_OLDPLACE));
        String newplace = c.getString(c.getColumnIndex(COLUMN_NEWPLACE));
        Double latitude = c.getDouble(c.getColumnIndex(COLUMN_LATITUDE));
        Double longitude = c.getDouble(c.getColumnIndex(COLUMN_LONGITUDE));
        String image = c.getString(c.getColumnIndex(COLUMN_IMAGE));
        String audio = c.getString(c.getColumnIndex(COLUMN_AUDIO));
        String text = c.getString(c.getColumnIndex(COLUMN_TEXT));
        // Read with getInt and widened, the same way getRecentPlaces reads it.
        Long date = (long)c.getInt(c.getColumnIndex(COLUMN_DATE));

        db.close();
        c.close();
        
        // The title comes from the argument, not the row. With the exact = match above, the two
        // are equal.
        return new Landmark(page, title, oldplace, newplace, latitude, longitude, image, audio, text, date);
    }

    /**
     * Returns true as soon as one row has exactly this title. Both addLocation overloads use it to
     * skip duplicates.
     */
    public boolean doesExist(String title) {
        SQLiteDatabase db = getWritableDatabase();
        String dbString = "SELECT * FROM " + TABLE_LOCATION + " WHERE " + COLUMN_TITLE + "=?;";
        Cursor c = db.rawQuery(dbString, new String[]{String.valueOf(title)});
        boolean exists = false;
        if (c.moveToFirst()) {
            exists = true;
        }
        c.close();
        db.close();
        return exists;
    }

    public void setLocationAsVisited(String title) {
        SQLiteDatabase db = getWritableDatabase();

        // Stored in seconds, not milliseconds, to match the weekly comparison in
        // GeofenceIntentService.
        Long theTime = (System.currentTimeMillis()/1000);

        ContentValues values = new ContentValues();
        values.put(COLUMN_DATE, theTime);

// Which row to update, based on the title
        String selection = "title LIKE ?";
        // SQLite LIKE ignores ASCII case, so titles that differ only in case are all stamped. The
        // = match in getLandmark and doesExist is case-sensitive.
        String[] selectionArgs = { title };
        db.update(
                TABLE_LOCATION,
                values,
                selection,
                selectionArgs);
        
        db.close(); 
    }

    public ArrayList<Landmark> getLocationsFromDB() {

        locations = new ArrayList<Landmark>();
        SQLiteDatabase db = getWritableDatabase();
        // WHERE 1 is always true, so every row is read. Rows with a null title are skipped, while
        // unvisited rows with date 0 are kept.
        String query = "SELECT * FROM " + TABLE_LOCATION + " WHERE 1";
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();

        while(!c.isAfterLast()) {

            if(c.getString(c.getColumnIndex(COLUMN_TITLE)) != null) {

                int id = c.getInt(c.getColumnIndex(COLUMN_ID));
                int page = c.getInt(c.getColumnIndex(COLUMN_PAGE));
                String title = c.getString(c.getColumnIndex(COLUMN_TITLE));

                String oldplace = c.getString(c.getColumnIndex(COLUMN_OLDPLACE));
                String newplace = c.getString(c.getColumnIndex(COLUMN_NEWPLACE));

                Double latitude = c.getDouble(c.getColumnIndex(COLUMN_LATITUDE));
                Double longitude = c.getDouble(c.getColumnIndex(COLUMN_LONGITUDE));

                String image = c.getString(c.getColumnIndex(COLUMN_IMAGE));
                String audio = c.getString(c.getColumnIndex(COLUMN_AUDIO));
                String text = c.getString(c.getColumnIndex(COLUMN_TEXT));

                Long date = (long) c.getInt(c.getColumnIndex(COLUMN_DATE));

                Landmark loc = new Landmark(page, title, oldplace, newplace, latitude, longitude, image, audio, text, date);
                loc.set_id(id);
                locations.add(loc);

            }
            c.moveToNext(); }

        db.close();
        c.close();
        return locations;
    }

    /**
     * True when the table holds at least one row of any kind, visited or not.
     */
    boolean recordsExist() {
        SQLiteDatabase db = getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_LOCATION + " WHERE 1";
        Cursor c = db.rawQuery(query, null);
        boolean recordsExist = false;
        if (c.moveToFirst()) {
            recordsExist = true;
        }
        c.close();
        db.close();
        return recordsExist;
    }



}
