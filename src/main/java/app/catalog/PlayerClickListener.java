/*
 * One click listener serves four player controls, chosen by the action code given at construction:
 * 0 closes the player, 1 opens a track picker, 2 retries playback and any other value enters
 * picture-in-picture. The track picker builds labels and Runnables in matching order, so a dialog
 * item's position selects its action.
 */
package app.catalog;

import android.app.AlertDialog;
import android.util.Rational;
import android.view.View;

import androidx.media3.common.Format;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import app.player.TrackMenuItem;

import com.example.tvstream.PlayerActivity;

import java.util.ArrayList;
import java.util.List;

/** Click handler for the player controls, selected by action. */
public final class PlayerClickListener implements View.OnClickListener {
        public final PlayerActivity activity;
        public final int action;

        public PlayerClickListener(PlayerActivity activity, int action) {
            this.activity = activity;
            this.action = action;
        }

        @Override
        public final void onClick(View view) {
            switch (this.action) {
                case 0:
                {
                    final PlayerActivity activity = this.activity;
                    // Finishing the activity is the whole close action.
                    activity.finish();
                    return;
                }
                case 1:
                {
                    final PlayerActivity activity = this.activity;
                    ExoPlayer player = activity.player;
                    // With no player yet, the track button does nothing.
                    if (player != null) {
                        List groups = player.getCurrentTracks().getGroups();
                        ArrayList<String> labels = new ArrayList<>();
                        ArrayList<Runnable> choices = new ArrayList<>();
                        // Position 0 is always the automatic-audio, subtitles-off choice, placed
                        // ahead of every real track.
                        labels.add("Audio: automatic \u00b7 subtitles: off");
                        choices.add(new TrackMenuItem(5, activity));
                        for (Tracks.Group group : (List<Tracks.Group>) groups) {
                            int type = group.getMediaTrackGroup().type;
                            // Only audio (1) and text (3) track groups are offered.
                            if (type != 1 && type != 3) {
                                continue;
                            }
                            for (int item = 0; item < group.length; item++) {
                                // Tracks the device reports as unsupported are left out of the
                                // menu.
                                if (!group.isTrackSupported(item)) {
                                    continue;
                                }
                                Format format = group.getTrackFormat(item);
                                String prefix = type == 1 ? "Audio: " : "Subtitle: ";
                                // The label falls back to format.label, then format.language, then a 1-based
                                // "Track n".
                                String label = format.label != null ? format.label
                                        : format.language != null ? format.language : "Track " + (item + 1);
                                labels.add(prefix + label);
                                // The track type (1 or 3) is passed as TrackSelectTask's renderer
                                // value, along with the group and the index within it.
                                choices.add(new TrackSelectTask(activity, type, group, item));
                            }
                        }
                        // labels and choices line up one-to-one and are handed to the dialog
                        // together.
                        new AlertDialog.Builder(activity).setTitle("Available tracks")
                                .setItems(labels.toArray(new String[0]), new DialogActions(9, choices))
                                .setNegativeButton("Close", null).show();
                    }
                    return;
                }
                case 2:
                {
                    final PlayerActivity activity = this.activity;
                    // The error text is hidden before each retry attempt.
                    activity.errorView.setVisibility(View.GONE);
                    // With no player, this builds one from scratch; otherwise it seeks to the
                    // default position and prepares the existing player again.
                    if (activity.player == null) {
                        activity.initPlayer();
                    } else {
                        try {
                            activity.player.seekToDefaultPosition();
                            activity.player.prepare();
                            activity.player.play();
                        } catch (RuntimeException error) {
                            // If restarting throws, the error text is shown again and the
                            // controller is asked to retry from its current state.
                            activity.errorView.setText("This video couldn't start. Try again, choose another stream, or use an external player.");
                            activity.errorView.setVisibility(View.VISIBLE);
                            activity.controller.retry(activity.controller.currentState());
                        }
                    }
                    return;
                }
                default:
                {
                    final PlayerActivity activity = this.activity;
                    // The picture-in-picture window always uses a 16:9 ratio, whatever the video's
                    // real shape.
                    PlayerCompat.enterPictureInPicture(activity, PlayerCompat.newPictureInPictureParamsBuilder().setAspectRatio(new Rational(16, 9)).build());
                    return;
                }
            }
        }
    }
