package com.example.john.myapplication;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

class RecentPlacesListAdapter extends ArrayAdapter<Landmark> {

    //Constructor to supply values to be used by Adapter
    public RecentPlacesListAdapter(Context context, ArrayList<Landmark> values) {
        super(context, R.layout.row_layout_2, values);
    }

    //Method called on each iteration of list item filling with data
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled row, reused to avoid inflating again.
        View theView = convertView;
        int resourceId;
        ImageView theImageView;

        //Check whether or not list item view exists, if not inflate a new one from row_layout_2
        if (theView == null) {
            LayoutInflater theInflater = LayoutInflater.from(getContext());
            // Passing parent with false lets the row take its layout params from the list without
            // attaching it; the ListView adds the returned view itself.
            theView = theInflater.inflate(R.layout.row_layout_2, parent, false);
        }

        //Get landmark to display and extract values to display
        Landmark place = getItem(position);

        TextView titleTextView = (TextView) theView.findViewById(R.id.tv1);
        TextView dateTextView = (TextView) theView.findViewById(R.id.tv2);

        titleTextView.setText(place.get_title());
        //Create date from stored seconds since Unix Epoch
        Date date = new Date(place.get_date() * 1000L);
        // Date wants milliseconds, so the 1000L above multiplies in long: 1,600,000,000 seconds
        // becomes 1,600,000,000,000 ms, beyond int range.
        String stringDate = DateFormat.getDateTimeInstance().format(date);
        dateTextView.setText("Passed: " + stringDate);

        //Get context of view and populate values
        Context context = theView.getContext();
        theImageView = (ImageView) theView.findViewById(R.id.imageView1);
        if (!place.get_image().equals("")) {
            // The stored image is a drawable resource name, resolved at runtime within this app's
            // package.
            resourceId = context.getResources().getIdentifier(place.get_image(), "drawable", context.getPackageName());
            Drawable drawable = ContextCompat.getDrawable(context, resourceId);
            theImageView.setImageDrawable(drawable);

        } else {
            // A recycled row may still show the previous landmark's picture.
            theImageView.setImageDrawable(null);
        }

        return theView;
    }
}
