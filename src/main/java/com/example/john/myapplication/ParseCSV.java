/*
 * Copies a bundled asset file into the app cache directory, then reads it as CSV and stores one
 * Landmark per row through the LandmarkDBHelper given to the constructor. Callers first call
 * retreiveFile and pass its result to parseCSVAndUpdateDatabase, which deletes that cache copy
 * when done. The boolean it returns tells whether at least one row reached the database.
 */
package com.example.john.myapplication;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class ParseCSV {

    String fileName;
    Context context;
    LandmarkDBHelper dbHelper;

    public ParseCSV(String file,Context cont,LandmarkDBHelper db){
        fileName = file;
        context = cont;
        dbHelper = db;
    }


    /**
     * Returns null if the asset cannot be opened, because the File is only created after open
     * succeeds; parseCSVAndUpdateDatabase then adds nothing and returns false.
     */
    File retreiveFile(){
        AssetManager assManager = context.getAssets();
        InputStream inStream = null;
        OutputStream outStream = null;
        File assetFile = null;

        try {
            inStream = assManager.open(fileName);
            assetFile = new File(context.getCacheDir(), fileName);

            outStream = new FileOutputStream(assetFile);
            byte[] buffer = new byte[1024*4];
            int bufLength;

            // read returns -1 at end of stream, and only bufLength bytes are written because the
            // last 4 KB chunk is usually short.
            while((bufLength = inStream.read(buffer)) != -1){
                outStream.write(buffer,0,bufLength);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (outStream != null) {
                    outStream.flush();
                    outStream.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return assetFile;
    }

    /**
     * Rows added before an IOException stay in the database, so true can be returned even when
     * parsing stopped partway.
     */
    boolean parseCSVAndUpdateDatabase(File file){

        boolean recordAdded = false;

        if(file != null) {

            try {
                Reader in = new FileReader(file);
                // withHeader() with no names takes the column names from the first row, so that
                // row is not stored and each record.get looks up its column by name.
                CSVParser records = new CSVParser(in, CSVFormat.DEFAULT.withHeader()); // providing header ensures we can call record by name
                List<CSVRecord> allRecords = records.getRecords();
                // Closing the parser closes the reader too.
                records.close();

                // FINISHED PARSING FILE. NOW TO CREATE & INSERT LANDMARKS INTO DB
                // The columns read are page,title,oldplace,newplace,latitude,longitude,images,audio,text
                Long currentTime = System.currentTimeMillis()/1000; // gets current time and divides by 1000 time unix timesamp

                for (CSVRecord record : allRecords) {
                    // A page, latitude or longitude that is not numeric is stored as -1 by the
                    // convert helpers.
                    Landmark loc = new Landmark(convertToInt(record.get("page")),
                            record.get("title"),
                            record.get("oldplace"),
                            record.get("newplace"),
                            convertToDouble(record.get("latitude")),
                            convertToDouble(record.get("longitude")),
                            record.get("images"),
                            record.get("audio"),
                            record.get("text"),0L);

                    dbHelper.addLocation(loc);
                    if(!recordAdded){
                        recordAdded = true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The cache copy is deleted whether or not parsing succeeded.
            boolean wasDeleted = file.delete();
            Log.v("ParseCSV", "File delete: " + wasDeleted);
        }
        return recordAdded;
    }

    /**
     * For example "50.8447550" gives 50.844755, while "" or "1e5" fail isNumeric and give -1.
     */
    double convertToDouble(String number){
        if(isNumeric(number)){
            return Double.parseDouble(number);
        }
        else return -1;
    }

    int convertToInt(String number){
        if(isNumeric(number)) {
            return Integer.parseInt(number);
        }
        else return -1;
    }
    /**
     * Accepts an optional leading minus, digits, then optionally a dot and more digits, so
     * "-0.102388" matches but ".5" and "+1" do not.
     */
    boolean isNumeric(String number){
        return number.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }
}
