/*
 * Static helpers that create picture-in-picture and audio-focus builders and put PlayerActivity
 * into picture-in-picture mode.
 */
package app.catalog;

import android.app.PictureInPictureParams;
import android.media.AudioFocusRequest;

import com.example.tvstream.PlayerActivity;

/** Static wrappers for picture-in-picture and audio focus builders. */
public abstract class PlayerCompat {
    public static PictureInPictureParams.Builder newPictureInPictureParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }

    public static AudioFocusRequest.Builder newAudioFocusRequestBuilder(int gain) {
        return new AudioFocusRequest.Builder(gain);
    }

    public static AudioFocusRequest.Builder disallowPauseWhenDucked(AudioFocusRequest.Builder builder) {
        // With this false, the app does not pause itself when another app ducks its audio;
        // playback simply continues at the lowered volume.
        return builder.setWillPauseWhenDucked(false);
    }

    public static void enterPictureInPicture(PlayerActivity activity,
            PictureInPictureParams params) {
        activity.enterPictureInPictureMode(params);
    }
}
