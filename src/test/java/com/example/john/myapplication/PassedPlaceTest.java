/*
 * Opens PassedPlace for a stored landmark named in the "details" extra and checks what it shows:
 * the title, the text and a picture when the landmark has one. It also steps the play_audio menu
 * item through play, pause, resume, completion and the activity's pause, reading the player, the
 * stored position and the menu icon at each step. A last test checks the map intent built from the
 * landmark's coordinates. setUp stores two landmarks, one with a picture and a sound and one with
 * neither, and registers the sound with Robolectric's media player.
 */
package com.example.john.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PassedPlaceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LandmarkDBHelper db = new LandmarkDBHelper(app, null, null, 1);
        // The landmark with both the picture name "landmark_placeholder" and the sound name
        // "ste_000".
        db.addLocation(4, "The Old Clock Tower", "Market Cross", "Clock Tower", 50.82426, -0.1427,
                "landmark_placeholder", "ste_000", "It keeps the town's time.", 0);
        // Empty picture and sound names, for the cases where PassedPlace has neither to show.
        db.addLocation(5, "Level Gardens", "The Level", "Level Gardens", 50.83185, -0.13365, "", "", "Open ground.", 0);
        // Registers a 1000 ms sound with no preparation delay under the android.resource URI of
        // raw ste_000, which the shadow player needs before it will play that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.ste_000),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void thePageShowsTheLandmarkAndItsPictureAndSoundWhenItHasThem() {
        PassedPlace page = open("The Old Clock Tower").get();
        assertEquals("The Old Clock Tower", page.getTitle().toString());
        assertEquals("It keeps the town's time.", ((TextView) page.findViewById(R.id.textView5)).getText().toString());
        assertNotNull(((ImageView) page.findViewById(R.id.imageView)).getDrawable());

        // Kept as a controller so the activity can be paused and destroyed after pressing play
        // with no sound.
        ActivityController<PassedPlace> noPictureOrSound = open("Level Gardens");
        assertNull(((ImageView) noPictureOrSound.get().findViewById(R.id.imageView)).getDrawable());
        // Pressing play when the landmark has no sound must not throw, nor must the pause and
        // destroy that follow.
        shadowOf(noPictureOrSound.get()).clickMenuItem(R.id.play_audio);
        noPictureOrSound.pause().destroy();
    }

    @Test
    public void playAudioPlaysPausesResumesAndResets() {
        ActivityController<PassedPlace> controller = open("The Old Clock Tower");
        PassedPlace page = controller.get();

        shadowOf(page).clickMenuItem(R.id.play_audio);
        assertTrue(page.player.isPlaying());
        assertIcon(page, R.drawable.ic_pause_white_24dp);
        // Advancing 400 ms of playback before pausing, so the stored position must be at least
        // 400.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        shadowOf(page).clickMenuItem(R.id.play_audio);
        assertFalse(page.player.isPlaying());
        int paused = page.currentPosition;
        assertTrue(paused >= 400);
        assertIcon(page, R.drawable.ic_play_arrow_white_24dp);

        // Resuming continues from the paused position, so 100 ms later the player is at least 100
        // ms further on.
        shadowOf(page).clickMenuItem(R.id.play_audio);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(page.player.getCurrentPosition() >= paused + 100);
        // the rest of the one-second sound plays to its end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // By now at least 1100 ms of a 1000 ms sound have played, so completion has cleared
        // isPlaying and restored the play icon.
        assertFalse(page.isPlaying);
        assertIcon(page, R.drawable.ic_play_arrow_white_24dp);

        shadowOf(page).clickMenuItem(R.id.play_audio);
        // Pausing the activity while the sound plays stops the player and resets the icon.
        controller.pause();
        assertFalse(page.player.isPlaying());
        assertIcon(page, R.drawable.ic_play_arrow_white_24dp);
    }

    @Test
    public void googleMapsOffersAMapAppAtTheLandmark() {
        PassedPlace page = open("The Old Clock Tower").get();
        // The maps item starts a chooser wrapping the view intent, which is read back from
        // EXTRA_INTENT.
        shadowOf(page).clickMenuItem(R.id.google_maps);

        Intent chooser = shadowOf(page).getNextStartedActivity();
        Intent map = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The geo URI centres on the landmark and puts its title as the label after the
        // coordinates.
        assertEquals("geo:50.82426,-0.1427?q=50.82426,-0.1427(The Old Clock Tower)", map.getDataString());
    }

    private ActivityController<PassedPlace> open(String title) {
        // setup runs through resume, so the menu exists before items are clicked.
        return Robolectric.buildActivity(PassedPlace.class, new Intent(app, PassedPlace.class).putExtra("details", title)).setup();
    }

    private static void assertIcon(PassedPlace page, int drawable) {
        // Reads PassedPlace's private menu by reflection and compares the resource the play_audio
        // icon was built from.
        Menu menu = ReflectionHelpers.getField(page, "menu");
        assertEquals(drawable, shadowOf(menu.findItem(R.id.play_audio).getIcon()).getCreatedFromResId());
    }
}
