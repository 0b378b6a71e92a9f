package app.player;

import androidx.media3.common.C;
import androidx.media3.exoplayer.ExoPlayer;

import com.example.tvstream.PlayerActivity;

/** Mode 5, the track menu's first row: the player picks the audio, and subtitles are off. */
public final class TrackMenuItem implements Runnable {
    public final int mode; public final PlayerActivity activity;
    public TrackMenuItem(int mode, PlayerActivity activity) { this.mode = mode; this.activity = activity; }
    @Override public final void run() { ExoPlayer player = activity.player; if (player != null) player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon().clearOverridesOfType(C.TRACK_TYPE_AUDIO).clearOverridesOfType(C.TRACK_TYPE_TEXT).setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build()); }
}
