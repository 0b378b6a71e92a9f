/*
 * Reports player errors for either screen. Kind 0 expects a MainActivity and shows the error text
 * in its preview subtitle when that view exists. Any other kind expects a PlayerActivity and shows
 * the error in its status text. The text comes from Drawables.errorMessage.
 */
package app.catalog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.example.tvstream.MainActivity;
import com.example.tvstream.PlayerActivity;

import app.util.Drawables;

public final class StatusCallback implements Player.Listener {
    public final Activity activity;

    public final int kind;

    @Override
    public final void onPlayerError(PlaybackException error) {
        switch (this.kind) {
            case 0:
                TextView textView = ((MainActivity) this.activity).previewSubtitle;
                if (textView != null) {
                    textView.setText(Drawables.errorMessage(error));
                }
                return;
            default:
                PlayerActivity playerActivity = (PlayerActivity) this.activity;
                playerActivity.statusText.setText(Drawables.errorMessage(error));
                playerActivity.statusText.setVisibility(View.VISIBLE);
                ExoPlayer player = playerActivity.player;
                // After the error is shown, the player is sent back to the default position of its
                // current item, and the status text stays visible.
                player.seekToDefaultPosition(player.getCurrentMediaItemIndex());
                return;
        }
    }

    public StatusCallback(Activity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }
}
