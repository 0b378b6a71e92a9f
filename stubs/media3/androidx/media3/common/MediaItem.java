// Stand-in for androidx.media3 (not served by Maven Central): a playable item identified by its URI; it decodes and renders nothing.
package androidx.media3.common;

import android.net.Uri;

public final class MediaItem {
  public final LocalConfiguration localConfiguration;

  private MediaItem(Uri uri) { localConfiguration = new LocalConfiguration(uri); }

  public static MediaItem fromUri(String uri) { return fromUri(Uri.parse(uri)); }
  public static MediaItem fromUri(Uri uri) { return new MediaItem(uri); }

  public static final class LocalConfiguration {
    public final Uri uri;
    private LocalConfiguration(Uri uri) { this.uri = uri; }
  }
}
