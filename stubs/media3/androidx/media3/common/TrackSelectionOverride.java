// Stand-in for androidx.media3 (not served by Maven Central): forces selection of one track of a track group; it decodes and renders nothing.
package androidx.media3.common;

public final class TrackSelectionOverride {
  public final TrackGroup mediaTrackGroup;

  public TrackSelectionOverride(TrackGroup mediaTrackGroup, int trackIndex) {
    if (trackIndex < 0 || trackIndex >= mediaTrackGroup.length) throw new IndexOutOfBoundsException("trackIndex " + trackIndex);
    this.mediaTrackGroup = mediaTrackGroup;
  }

  public int getType() { return mediaTrackGroup.type; }
}
