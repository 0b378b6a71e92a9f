// Stand-in for androidx.media3 (not served by Maven Central): shared track-type, time and read-result constants; it decodes and renders nothing.
package androidx.media3.common;

public final class C {
  private C() {}
  public static final int TRACK_TYPE_UNKNOWN = -1, TRACK_TYPE_AUDIO = 1, TRACK_TYPE_VIDEO = 2, TRACK_TYPE_TEXT = 3;
  public static final long TIME_UNSET = Long.MIN_VALUE + 1;
  public static final int RESULT_END_OF_INPUT = -1;
}
