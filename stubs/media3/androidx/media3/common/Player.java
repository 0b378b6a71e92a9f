// Stand-in for androidx.media3 (not served by Maven Central): the player contract and its error listener; it decodes and renders nothing.
package androidx.media3.common;

public interface Player {
  int STATE_IDLE = 1, STATE_BUFFERING = 2, STATE_READY = 3, STATE_ENDED = 4;

  interface Listener {
    default void onPlayerError(PlaybackException error) {}
  }

  void addListener(Listener listener);
  void setMediaItem(MediaItem mediaItem);
  void setMediaItem(MediaItem mediaItem, long startPositionMs);
  MediaItem getCurrentMediaItem();
  void prepare();
  void play();
  void pause();
  void release();
  void setPlayWhenReady(boolean playWhenReady);
  boolean isPlaying();
  int getPlaybackState();
  void seekTo(long positionMs);
  void seekToDefaultPosition();
  void seekToDefaultPosition(int mediaItemIndex);
  int getCurrentMediaItemIndex();
  long getCurrentPosition();
  Tracks getCurrentTracks();
  TrackSelectionParameters getTrackSelectionParameters();
  void setTrackSelectionParameters(TrackSelectionParameters parameters);
}
