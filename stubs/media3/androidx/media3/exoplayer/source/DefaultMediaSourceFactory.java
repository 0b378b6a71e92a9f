// Stand-in for androidx.media3 (not served by Maven Central): media source factory that only carries the DataSource.Factory the player loads with; it decodes and renders nothing.
package androidx.media3.exoplayer.source;

import androidx.media3.datasource.DataSource;

public final class DefaultMediaSourceFactory implements MediaSource.Factory {
  public final DataSource.Factory dataSourceFactory;
  public DefaultMediaSourceFactory(DataSource.Factory dataSourceFactory) { this.dataSourceFactory = dataSourceFactory; }
}
