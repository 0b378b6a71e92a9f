// Stand-in for androidx.media3 (not served by Maven Central): describes which URI a data source should open; it decodes and renders nothing.
package androidx.media3.datasource;

import android.net.Uri;

public final class DataSpec {
  public final Uri uri;
  public DataSpec(Uri uri) { this.uri = uri; }
}
