/*
 * Shows the landmark list that the starting intent carries under "key" in a ListView, through
 * RecentPlacesListAdapter.
 */
package com.example.john.myapplication;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the visited landmarks that MainActivity sends under the extra "key", newest first.
 */
public class RecentPlacesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_places);

        // getSerializableExtra returns a plain Serializable, so the cast to a typed list is
        // unchecked; the adapter keeps the order the sender built.
        @SuppressWarnings("unchecked")
        ArrayList<Landmark> landmarksByDate = (ArrayList<Landmark>) getIntent().getSerializableExtra("key");

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new RecentPlacesListAdapter(this, landmarksByDate));
    }
}
