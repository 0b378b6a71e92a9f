// Stand-in for androidx.media3 (not served by Maven Central): the byte-source contract (open, read, close) and its factory; it decodes and renders nothing.
package androidx.media3.datasource;

import android.net.Uri;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface DataSource {
  interface Factory { DataSource createDataSource(); }

  void addTransferListener(TransferListener transferListener);
  // Returns the number of bytes that can be read, or -1 if unknown.
  long open(DataSpec dataSpec) throws IOException;
  // Returns the number of bytes read, or C.RESULT_END_OF_INPUT (-1) at the end.
  int read(byte[] buffer, int offset, int length) throws IOException;
  Uri getUri();
  default Map<String, List<String>> getResponseHeaders() { return Map.of(); }
  void close() throws IOException;
}
