/*
 * Checks LandmarkDBHelper against Robolectric's database: adding rows in both forms, skipping
 * duplicate titles, matching titles exactly, listing visited places by date, and deleting rows.
 * Robolectric gives each test a fresh application, so every test starts with no rows. The tests
 * call only helper methods, so they also pin how those methods agree with each other. For example,
 * a title stored by one add form blocks the other form.
 */
package com.example.john.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LandmarkDBHelperTest {
    private LandmarkDBHelper db;

    @Before
    public void setUp() {
        db = new LandmarkDBHelper(RuntimeEnvironment.getApplication(), null, null, 1);
    }

    @Test
    public void addLocationInEitherFormSkipsATitleAlreadyStored() {
        // The first row for a title wins; the two later "Palace Pier" adds, one in each form,
        // leave its stored fields unchanged.
        db.addLocation(new Landmark(4, "Palace Pier", "Chain Pier", "Pier", 50.8194, -0.1364, "landmark_placeholder", "ste_000", "first", 0));
        db.addLocation(5, "Palace Pier", "Old", "New", 51, -1, "", "ste_000", "second", 0);
        db.addLocation(new Landmark(6, "Palace Pier", "Old", "New", 52, -2, "", "ste_000", "third", 0));
        db.addLocation(7, "West Pier", "Old", "New", 50.8208, -0.1521, "", "ste_000", "other", 1400000000L);

        ArrayList<Landmark> stored = db.getLocationsFromDB();
        assertEquals(2, stored.size());
        assertEquals(2, db.getLocationsFromDB().size());
        // The stored id comes from the database and starts at 1, apart from the page number 4
        // passed in.
        assertEquals(1, stored.get(0).get_id());
        Landmark pier = db.getLandmark("Palace Pier");
        assertEquals(4, pier.get_page());
        assertEquals("first", pier.get_text());
        assertEquals(50.8194, pier.get_latitude(), 0);
        assertEquals(-0.1364, pier.get_longitude(), 0);
        assertEquals("landmark_placeholder", pier.get_image());
        assertEquals("ste_000", pier.get_audio());
        assertEquals(1400000000L, db.getLandmark("West Pier").get_date());
        assertTrue(db.doesExist("West Pier"));
        // doesExist matches the whole title, so the prefix "West" finds nothing.
        assertFalse(db.doesExist("West"));
    }

    @Test
    public void recentPlacesAreTheVisitedOnesNewestFirst() {
        // A date of 0 marks a landmark never visited, and getRecentPlaces leaves it out; the
        // others come back with the larger date first.
        db.addLocation(1, "Never Seen", "", "", 50.1, -0.1, "", "ste_000", "", 0);
        db.addLocation(2, "Seen Long Ago", "", "", 50.2, -0.1, "", "ste_000", "", 1400000000L);
        db.addLocation(3, "Seen Later", "", "", 50.3, -0.1, "", "ste_000", "", 1500000000L);
        assertTitles(db.getRecentPlaces(), "Seen Later", "Seen Long Ago");

        db.setLocationAsVisited("Never Seen");
        assertTitles(db.getRecentPlaces(), "Never Seen", "Seen Later", "Seen Long Ago");
        // The visit time is stored in seconds, like the dates above, and the check allows 5 s for
        // the time the call takes.
        assertEquals(System.currentTimeMillis() / 1000, db.getLandmark("Never Seen").get_date(), 5);
    }

    @Test
    public void deleteLocationByTitleAndByLandmark() {
        db.addLocation(1, "Palace Pier", "", "", 50.1, -0.1, "", "ste_000", "", 0);
        db.addLocation(2, "West Pier", "", "", 50.2, -0.1, "", "ste_000", "", 0);

        db.deleteLocation("Palace Pier");
        assertFalse(db.doesExist("Palace Pier"));
        assertTrue(db.recordsExist());
        // Deleting by the Landmark object removes the last remaining row, so recordsExist turns
        // false.
        db.deleteLocation(db.getLocationsFromDB().get(0));
        assertFalse(db.recordsExist());
    }

    /**
     * Checks the count as well as each title in order, so an extra or a reordered entry fails.
     */
    private static void assertTitles(ArrayList<Landmark> landmarks, String... titles) {
        assertEquals(titles.length, landmarks.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], landmarks.get(i).get_title());
        }
    }
}
