/*
 * Applies one chosen audio or subtitle track by rewriting the player's track selection parameters.
 * It starts from the current parameters, turns the track type back on in case it was disabled, and
 * replaces that type's override with the chosen group and index.
 */
package app.catalog;

import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import com.example.tvstream.PlayerActivity;

/** Applies the chosen audio or subtitle track to the player. */
public final class TrackSelectTask implements Runnable {
        public final PlayerActivity activity;
        /**
         * Holds a track type (1 audio or 3 text, from the caller), not a renderer index.
         */
        public final int renderer;
        public final Tracks.Group group;
        public final int index;

        public TrackSelectTask(
                PlayerActivity activity,
                int renderer,
                Tracks.Group group,
                int index) {
            this.activity = activity;
            this.renderer = renderer;
            this.group = group;
            this.index = index;
        }

        @Override
        public final void run() {
            ExoPlayer player = activity.player;
            TrackSelectionParameters current = player.getTrackSelectionParameters();
            // buildUpon keeps every other setting that is already in force.
            TrackSelectionParameters.Builder builder = current.buildUpon();
            builder.setTrackTypeDisabled(renderer, false);
            // setOverrideForType replaces any earlier override for this track type instead of
            // adding a second one.
            builder.setOverrideForType(new TrackSelectionOverride(group.getMediaTrackGroup(), index));
            player.setTrackSelectionParameters(builder.build());
        }
    }
