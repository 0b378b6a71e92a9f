/*
 * Exercises PlayerActivity, built from the intent that the main screen starts. play() opens Live
 * TV, asks the app to play a channel and sets up the player activity from the captured intent. The
 * tests then wait for the media3 player to reach STATE_READY, press on-screen buttons by label
 * through clickIn, and check saved preferences, track selection and the error view. Resume
 * positions and recent entries go into profilePrefs under the player's key, so a second activity
 * built from the same intent starts where the first stopped.
 */
package com.example.tvstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.catalog.FeedSource;

/** Playback with resume and recent, the track menu, retry, picture-in-picture, errors and the HTTP rule. */
public class PlayerTest extends AppHarness {
    /**
     * Holds the controller of the last started player, so the test can drive its pause, stop and
     * destroy steps.
     */
    private ActivityController<PlayerActivity> player;

    private PlayerActivity play(String title) {
        click("Live TV"); settle(() -> !app.loading); FeedSource channel = item(title); app.play(channel);
        player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup(); return player.get();
    }

    @Test public void playsWithTrackMenuAndResumesWhereItStopped() {
        launchAsOwner(); addAccount("demo", "secret"); closeDialogs();
        // The recent timestamp is written when playback starts, before the player is ready.
        PlayerActivity p = play("News One"); String key = p.key; assertTrue(app.profilePrefs.getLong("recent." + key, 0) > 0);
        settle(() -> p.player.getPlaybackState() == Player.STATE_READY);
        clickIn(p, "Tracks");
        // The first row resets to automatic audio with subtitles off; each later row is one track
        // with its label.
        assertEquals("[Audio: automatic · subtitles: off, Audio: English, Audio: Deutsch, Subtitle: Français]", java.util.Arrays.toString(shadowOf(dialog()).getItems()));
        pick("Audio: Deutsch"); TrackSelectionParameters params = p.player.getTrackSelectionParameters();
        // Choosing one audio track adds a single override on its group, and the format at index 1
        // of that group is the Deutsch track.
        assertEquals(1, params.overrides.size()); assertEquals("Deutsch", params.overrides.values().iterator().next().mediaTrackGroup.getFormat(1).label);
        clickIn(p, "Tracks"); pick("Audio: automatic"); assertTrue(p.player.getTrackSelectionParameters().overrides.isEmpty()); assertTrue(p.player.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
        // Stopping the activity saves the position, which may run a little past the seek target;
        // hence the accepted range of 42000 to 45000 ms.
        p.player.seekTo(42_000); player.pause().stop(); long saved = app.profilePrefs.getLong("resume." + key, 0); assertTrue(saved >= 42_000 && saved < 45_000); player.destroy();
        PlayerActivity again = Robolectric.buildActivity(PlayerActivity.class, p.getIntent()).setup().get(); long resumed = again.player.getCurrentPosition(); assertTrue(resumed >= saved && resumed < saved + 3000);
        // Close finishes the activity even while it is in picture-in-picture mode.
        clickIn(again, "Picture-in-picture"); assertTrue(again.isInPictureInPictureMode()); clickIn(again, "Close"); assertTrue(again.isFinishing());
    }

    @Test public void httpStreamWithAllowHttpOffShowsTheAppsMessageAndRetryRestarts() {
        launchAsOwner(); addPlaylist("M3U", "/playlist.m3u"); closeDialogs(); app.settings.edit().putBoolean("http", false).apply();
        // With Allow HTTP off the http stream does not play, and the status text shows the app's
        // hint in place of the player's error.
        PlayerActivity p = play("News One"); settle(() -> p.statusText.getVisibility() == View.VISIBLE);
        assertEquals("Enable HTTP in Settings if required by your source", p.statusText.getText().toString());
        app.settings.edit().putBoolean("http", true).apply(); clickIn(p, "Retry"); settle(() -> p.player.getPlaybackState() == Player.STATE_READY);
        assertEquals(View.GONE, p.errorView.getVisibility());
    }

    /**
     * Collects every Button in the window and clicks the first whose text equals the label
     * exactly, then settles. If no button matches, it throws an AssertionError naming the label.
     */
    private void clickIn(PlayerActivity p, String label) { java.util.List<android.widget.Button> b = new java.util.ArrayList<>(); collect(p.getWindow().getDecorView(), android.widget.Button.class, b); for (android.widget.Button x : b) if (x.getText().toString().equals(label)) { x.performClick(); settle(); return; } throw new AssertionError(label); }
}
