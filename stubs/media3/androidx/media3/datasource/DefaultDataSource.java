// Stand-in for androidx.media3 (not served by Maven Central): reads raw bytes from http(s) URIs; it decodes and renders nothing.
package androidx.media3.datasource;

import android.content.Context;
import android.net.Uri;
import androidx.media3.common.C;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Streams an http(s) response body through HttpURLConnection, telling listeners of start, bytes
 * and end.
 */
public final class DefaultDataSource implements DataSource {
  private static final int TIMEOUT_MS = 8000;
  private final String userAgent;
  private final List<TransferListener> listeners = new ArrayList<>();
  private DataSpec dataSpec;
  private Uri uri;
  private InputStream in;
  private HttpURLConnection connection;
  private boolean transferring;

  public DefaultDataSource(Context context, String userAgent) { this.userAgent = userAgent; }

  @Override public void addTransferListener(TransferListener listener) { if (!listeners.contains(listener)) listeners.add(listener); }

  @Override public long open(DataSpec spec) throws IOException {
    if (in != null) throw new IllegalStateException("Already open");
    dataSpec = spec;
    String scheme = spec.uri.getScheme() == null ? null : spec.uri.getScheme().toLowerCase(Locale.ROOT);
    // Unlike media3's DefaultDataSource, which also opens file, asset and content URIs, any other
    // scheme fails here.
    if (!"http".equals(scheme) && !"https".equals(scheme)) throw new IOException("Unsupported scheme: " + scheme);
    HttpURLConnection c = (HttpURLConnection) new URL(spec.uri.toString()).openConnection();
    connection = c;
    c.setConnectTimeout(TIMEOUT_MS);
    c.setReadTimeout(TIMEOUT_MS);
    c.setInstanceFollowRedirects(true);
    if (userAgent != null) c.setRequestProperty("User-Agent", userAgent);
    c.connect();
    int code = c.getResponseCode();
    // media3 throws an InvalidResponseCodeException subclass here; this stub throws a plain
    // IOException.
    if (code < 200 || code > 299) { c.disconnect(); connection = null; throw new IOException("Response code: " + code); }
    in = c.getInputStream();
    long length = c.getContentLengthLong();
    uri = Uri.parse(c.getURL().toString());
    transferring = true;
    for (TransferListener l : listeners) l.onTransferStart(this, spec, true);
    return length < 0 ? -1 : length;
  }

  @Override public int read(byte[] buffer, int offset, int length) throws IOException {
    if (in == null) throw new IOException("DataSource is not open");
    if (length == 0) return 0;
    int n = in.read(buffer, offset, length);
    if (n < 0) return C.RESULT_END_OF_INPUT;
    if (n > 0) for (TransferListener l : listeners) l.onBytesTransferred(this, dataSpec, true, n);
    return n;
  }

  @Override public Uri getUri() { return uri; }

  @Override public Map<String, List<String>> getResponseHeaders() {
    if (connection == null) return Map.of();
    Map<String, List<String>> headers = new LinkedHashMap<>();
    connection.getHeaderFields().forEach((k, v) -> { if (k != null) headers.put(k, v); });
    return Collections.unmodifiableMap(headers);
  }

  @Override public void close() throws IOException {
    try {
      if (in != null) in.close();
    } finally {
      if (connection != null) connection.disconnect();
      in = null; connection = null; uri = null;
      if (transferring) {
        transferring = false;
        for (TransferListener l : listeners) l.onTransferEnd(this, dataSpec, true);
      }
    }
  }
}
