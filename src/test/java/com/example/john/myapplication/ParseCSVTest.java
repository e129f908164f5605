/*
 * Tests ParseCSV on three points: strict number conversion, turning CSV rows into stored
 * landmarks, and adding nothing for a missing asset or a file with only a header. Each test writes
 * its input under the app cache directory and checks the result through LandmarkDBHelper.
 */
package com.example.john.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

@RunWith(RobolectricTestRunner.class)
public class ParseCSVTest {
    /**
     * Column order of a data row, which every written test file starts with.
     */
    private static final String HEADER = "page,title,oldplace,newplace,latitude,longitude,images,audio,text\n";

    private Application app;
    private LandmarkDBHelper db;
    private ParseCSV csv;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new LandmarkDBHelper(app, null, null, 1);
        // Asset name "byb.csv", which retreiveFile looks up.
        csv = new ParseCSV("byb.csv", app, db);
    }

    @Test
    public void aNumberIsDigitsWithAnOptionalMinusAndDecimalPart() {
        assertEquals(50, csv.convertToInt("50"));
        assertEquals(-0.1177, csv.convertToDouble("-0.1177"), 0);
        // Each case gives -1: empty, a leading plus, no leading digit, an exponent, a trailing dot
        // and a word.
        for (String notANumber : new String[]{"", "+3", ".5", "1e5", "50.", "north"}) {
            assertEquals(notANumber, -1, csv.convertToDouble(notANumber), 0);
            assertEquals(notANumber, -1, csv.convertToInt(notANumber));
        }
    }

    @Test
    public void aRowWhoseNumberIsNotOneIsStoredWithMinusOne() throws IOException {
        // Page "x" and latitude "north" are not numbers, the image field is empty, and the quoted
        // text keeps its comma inside one field.
        File file = write(HEADER + "x,Somewhere,Old,New,north,-0.1,,ste_000,\"Text, with a comma\"\n");

        // True once a row is added; the parsed file is then deleted.
        assertTrue(csv.parseCSVAndUpdateDatabase(file));
        Landmark landmark = db.getLandmark("Somewhere");
        assertEquals(-1, landmark.get_page());
        assertEquals(-1, landmark.get_latitude(), 0);
        assertEquals(-0.1, landmark.get_longitude(), 0);
        assertEquals("Text, with a comma", landmark.get_text());
        assertFalse(file.exists());
    }

    @Test
    public void aMissingAssetOrAFileWithNoRowsAddsNothing() throws IOException {
        // A missing asset gives a file that parses to false, as does a file with only the header,
        // and neither stores a row.
        assertFalse(csv.parseCSVAndUpdateDatabase(new ParseCSV("missing.csv", app, db).retreiveFile()));
        assertFalse(csv.parseCSVAndUpdateDatabase(write(HEADER)));
        assertFalse(db.recordsExist());
    }

    private File write(String text) throws IOException {
        // Same file name as the asset, placed in the app cache directory and rewritten by each
        // call.
        File file = new File(app.getCacheDir(), "byb.csv");
        try (Writer writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }
}
