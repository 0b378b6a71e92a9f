// Stand-in for androidx.media3 (not served by Maven Central): a group of alternative formats of one track type; it decodes and renders nothing.
package androidx.media3.common;

public final class TrackGroup {
  public final int length, type;
  private final Format[] formats;

  public TrackGroup(Format... formats) {
    this.formats = formats.clone();
    this.length = this.formats.length;
    this.type = length == 0 ? C.TRACK_TYPE_UNKNOWN : typeOf(this.formats[0].sampleMimeType);
  }

  public Format getFormat(int index) { return formats[index]; }

  private static int typeOf(String mime) {
    if (mime == null) return C.TRACK_TYPE_UNKNOWN;
    if (mime.startsWith("audio/")) return C.TRACK_TYPE_AUDIO;
    if (mime.startsWith("video/")) return C.TRACK_TYPE_VIDEO;
    if (mime.startsWith("text/") || mime.equals("application/x-subrip") || mime.equals("application/ttml+xml")) return C.TRACK_TYPE_TEXT;
    return C.TRACK_TYPE_UNKNOWN;
  }
}
