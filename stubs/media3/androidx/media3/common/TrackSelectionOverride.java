// Stand-in for androidx.media3 (not served by Maven Central): forces selection of one track of a track group; it decodes and renders nothing.
package androidx.media3.common;

import java.util.List;

public final class TrackSelectionOverride {
  public final TrackGroup mediaTrackGroup;
  public final List<Integer> trackIndices;

  public TrackSelectionOverride(TrackGroup mediaTrackGroup, int trackIndex) {
    if (trackIndex < 0 || trackIndex >= mediaTrackGroup.length) throw new IndexOutOfBoundsException("trackIndex " + trackIndex);
    this.mediaTrackGroup = mediaTrackGroup;
    this.trackIndices = List.of(trackIndex);
  }

  public int getType() { return mediaTrackGroup.type; }
}
