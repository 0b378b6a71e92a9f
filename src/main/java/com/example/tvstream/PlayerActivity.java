/*
 * Plays one stream full screen with ExoPlayer, starting from and saving back to a position kept
 * per profile and per title. onCreate reads the intent extras and two preference files, builds the
 * view tree by hand, requests media audio focus and then calls initPlayer. onStop writes the
 * current position back, and onDestroy releases the player and the focus. The player field is read
 * by Controller and the focus listener, and it is null before initPlayer, after onDestroy and
 * briefly during a retry.
 */
package com.example.tvstream;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import app.catalog.EpisodeTask;
import app.catalog.PlayerClickListener;
import app.catalog.PlayerCompat;
import app.catalog.StatusCallback;

import settings.Settings;

/**
 * Full-screen playback of one title (extras url, key, profile). The position is kept in the
 * profile's resume.<key> and playback starts there.
 */
public final class PlayerActivity extends Activity {
    /**
     * The fields are public, and this activity is passed to each button listener and to the status
     * callback.
     */
    public ExoPlayer player; public TextView statusText, errorView; public final Controller controller = new Controller();
    public SharedPreferences settings, profilePrefs; public String url, key; public AudioManager audio; public AudioFocusRequest focus;

    /** Keeps the position across a rebuilt player when a retry fails. */
    public final class Controller {
        /**
         * Returns 0 when there is no player, for example after onDestroy.
         */
        public long currentState() { return player == null ? 0 : player.getCurrentPosition(); }
        /**
         * The old player is released before a new one is built; initPlayer first seeks to the
         * saved resume position, and the explicit seekTo then moves to the caller's position, such
         * as a value read from currentState() before the retry.
         */
        public void retry(long position) { if (player != null) player.release(); player = null; initPlayer(); player.seekTo(position); }
    }

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        // The profile extra picks a separate preference file, so extra kids gives file
        // profile.kids; a missing extra makes Java's string concatenation give profile.null.
        settings = getSharedPreferences("settings", MODE_PRIVATE); profilePrefs = getSharedPreferences("profile." + getIntent().getStringExtra("profile"), MODE_PRIVATE);
        url = getIntent().getStringExtra("url"); key = getIntent().getStringExtra("key");
        FrameLayout root = new FrameLayout(this); root.setBackgroundColor(0xff000000);
        statusText = new TextView(this); statusText.setTextColor(0xffffd27f); statusText.setPadding(24, 24, 24, 24); statusText.setVisibility(View.GONE); root.addView(statusText);
        errorView = new TextView(this); errorView.setTextColor(0xffff8a80); errorView.setGravity(Gravity.CENTER); errorView.setVisibility(View.GONE); root.addView(errorView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        LinearLayout controls = new LinearLayout(this); String[] labels = {"Close", "Tracks", "Retry", "Picture-in-picture"};
        // Each listener gets its index into labels, so 0 means Close and 3 means
        // Picture-in-picture; reordering the array changes what each index means.
        for (int i = 0; i < labels.length; i++) { Button b = new Button(this); b.setText(labels[i]); b.setAllCaps(false); b.setOnClickListener(new PlayerClickListener(this, i)); controls.addView(b); }
        root.addView(controls, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        // Playback goes on, quieter, while another app ducks it; a lasting loss pauses it.
        audio = getSystemService(AudioManager.class);
        // The listener pauses only on AUDIOFOCUS_LOSS, and it checks for null because focus is
        // requested before any player exists.
        focus = PlayerCompat.disallowPauseWhenDucked(PlayerCompat.newAudioFocusRequestBuilder(AudioManager.AUDIOFOCUS_GAIN)).setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build())
                .setOnAudioFocusChangeListener(change -> { if (player != null && change == AudioManager.AUDIOFOCUS_LOSS) player.pause(); }).build();
        audio.requestAudioFocus(focus);
        initPlayer();
    }

    /** A player whose data sources are PreferenceDataSource, so the HTTP rule and User-Agent apply. */
    public final void initPlayer() {
        // A new source factory is built from the global settings for each player, so a retry uses
        // the settings as they are at that moment.
        player = new ExoPlayer.Builder(this).setMediaSourceFactory(new DefaultMediaSourceFactory(new EpisodeTask(this, new Settings(settings), settings))).build();
        player.addListener(new StatusCallback(this, 1));
        // The start position comes from resume.<key> in the profile file and is 0 when absent;
        // play() lets playback begin as soon as preparation finishes.
        player.setMediaItem(MediaItem.fromUri(url), profilePrefs.getLong("resume." + key, 0)); player.prepare(); player.play();
    }

    /**
     * onStop runs whenever the activity leaves view, so going home also saves the position;
     * apply() writes in the background.
     */
    @Override protected void onStop() { if (player != null) profilePrefs.edit().putLong("resume." + key, player.getCurrentPosition()).apply(); super.onStop(); }

    /**
     * The field is nulled after release so that a later focus change or currentState() sees no
     * player; the same request object built in onCreate is abandoned.
     */
    @Override protected void onDestroy() { if (player != null) player.release(); player = null; audio.abandonAudioFocusRequest(focus); super.onDestroy(); }
}
