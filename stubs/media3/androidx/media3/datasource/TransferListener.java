// Stand-in for androidx.media3 (not served by Maven Central): observer of data source transfers; it decodes and renders nothing.
package androidx.media3.datasource;

public interface TransferListener {
  default void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {}
  default void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {}
  default void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {}
}
