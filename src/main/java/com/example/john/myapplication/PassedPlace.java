package com.example.john.myapplication;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows one landmark's title, text, image and audio, looked up from the "details" intent extra.
 */
public class PassedPlace extends AppCompatActivity {

    Landmark loc;
    int currentPosition;
    protected static final String TAG = "PassedPlace";
    private Menu menu;
    Boolean isPlaying = false;
    MediaPlayer player;
    PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passed_place);

        // Init Db handler
        LandmarkDBHelper dbHandler = new LandmarkDBHelper(this, null, null, 1);

        // Get the landmark details passed with the intent
        Intent intent = getIntent();
        String details = intent.getStringExtra("details");
        Log.v(TAG,details);
        // The landmark is fetched from the database by the "details" string.
        loc = dbHandler.getLandmark(details);

        Context context = getApplicationContext();

        // Get path for audio from object then get ID of resource
        int resID = context.getResources().getIdentifier(loc.get_audio(), "raw", context.getPackageName());

        // Init code for audio file; player stays null for a landmark without audio
        player = MediaPlayer.create(this, resID);
        if (player != null) {
            player.getCurrentPosition();
        }



        // Set title bar
        setTitle(loc.get_title());

        // Set text box
        TextView tv1 = (TextView) findViewById(R.id.textView5);
        tv1.setText(loc.get_text());

        // Get ImageView ready
        ImageView iv = (ImageView) findViewById(R.id.imageView);

        // Only want to display if there is a path for a valid image
        if (!loc.get_image().equals("")) {

            // Get path for image from landmark object then get ID of resource
            resID = context.getResources().getIdentifier(loc.get_image(), "drawable", context.getPackageName());

            // Display image
            Drawable d = ContextCompat.getDrawable(context, resID);
            iv.setImageDrawable(d);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.play_audio:
                playSong();
                return true;
            case R.id.google_maps:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri intentUri=Uri.parse("geo:"+loc.get_latitude()+","+loc.get_longitude() +"?q="+loc.get_latitude()+","+loc.get_longitude()+"("+loc.get_title()+")");
                intent.setData(intentUri);
                Intent mapIntent= Intent.createChooser(intent,"Launch Maps");
                startActivity(mapIntent);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Toggles playback. The position saved on pause is restored before the next start, so playback
     * resumes instead of restarting.
     */
    void playSong() {
        if (player == null) {
            return;
        }

        // Check if the play is playing and pause it if it is
        if (!player.isPlaying()) {
            // Stop bug of audio restarting on pause/play
            if(player.getCurrentPosition() != currentPosition){
                player.seekTo(currentPosition);
            }
            player.start();
            isPlaying = true;
            // menu is set in onCreateOptionsMenu, and this method runs only from a menu item, so
            // it is present here.
            menu.findItem(R.id.play_audio).setIcon(R.drawable.ic_pause_white_24dp);
        } else if (player.isPlaying()) {
            player.pause();
            currentPosition = player.getCurrentPosition();
            isPlaying = false;
            menu.findItem(R.id.play_audio).setIcon(R.drawable.ic_play_arrow_white_24dp);
        }
    }

    /**
     * Pausing the activity pauses audio and saves the position, so playSong can resume from the
     * same point.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null && player.isPlaying()) {
            player.pause();
            currentPosition = player.getCurrentPosition();
            isPlaying = false;
            menu.findItem(R.id.play_audio).setIcon(R.drawable.ic_play_arrow_white_24dp);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_recent, menu);
        this.menu = menu;
        // Registered here rather than in onCreate because the listener updates menu, which exists
        // only from this point on.
        if (player == null) {
            return true;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                updateMenu();
                isPlaying = false;
                // A finished track starts over on the next play.
                currentPosition = 0;
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }

    /**
     * Resets the menu icon to "play" when a track finishes.
     */
    public void updateMenu() {
        menu.findItem(R.id.play_audio).setIcon(R.drawable.ic_play_arrow_white_24dp);
    }
}
