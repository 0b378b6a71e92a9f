// Stand-in for androidx.media3 (not served by Maven Central): the track groups currently offered by the player; it decodes and renders nothing.
package androidx.media3.common;

import java.util.List;

/**
 * Immutable groups pairing a TrackGroup with per-track support flags.
 */
public final class Tracks {
  public static final Tracks EMPTY = new Tracks(List.of());
  private final List<Group> groups;

  public Tracks(List<Group> groups) { this.groups = List.copyOf(groups); }

  public List<Group> getGroups() { return groups; }

  public static final class Group {
    public final int length;
    private final TrackGroup mediaTrackGroup;
    private final boolean[] trackSupported;

    /**
     * Unlike media3, takes no adaptive or selected flags.
     */
    public Group(TrackGroup mediaTrackGroup, boolean[] trackSupported) {
      if (trackSupported.length != mediaTrackGroup.length) throw new IllegalArgumentException("trackSupported.length != group length");
      this.mediaTrackGroup = mediaTrackGroup;
      this.trackSupported = trackSupported.clone();
      this.length = mediaTrackGroup.length;
    }

    public TrackGroup getMediaTrackGroup() { return mediaTrackGroup; }
    public boolean isTrackSupported(int trackIndex) { return trackSupported[trackIndex]; }
    public Format getTrackFormat(int trackIndex) { return mediaTrackGroup.getFormat(trackIndex); }
  }
}
