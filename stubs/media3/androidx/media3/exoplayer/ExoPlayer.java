// Stand-in for androidx.media3 (not served by Maven Central): the ExoPlayer interface and its builder; it decodes and renders nothing.
package androidx.media3.exoplayer;

import android.content.Context;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;

public interface ExoPlayer extends Player {
  final class Builder {
    private MediaSource.Factory mediaSourceFactory;

    public Builder(Context context) {}

    public Builder setMediaSourceFactory(MediaSource.Factory mediaSourceFactory) { this.mediaSourceFactory = mediaSourceFactory; return this; }

    public ExoPlayer build() {
      return new StandInExoPlayer(((DefaultMediaSourceFactory) mediaSourceFactory).dataSourceFactory);
    }
  }
}
