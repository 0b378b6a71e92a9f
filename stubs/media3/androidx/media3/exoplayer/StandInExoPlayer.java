// Stand-in for androidx.media3 (not served by Maven Central): player state machine that loads up to 1 MiB of the item and lists HLS master-playlist tracks; it decodes and renders nothing.
package androidx.media3.exoplayer;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Simulates a player. prepare, or a new item on a prepared player, loads at most 1 MiB on a worker
 * thread and posts the result back to the handler's thread, where a generation counter drops stale
 * loads. A body starting with #EXTM3U becomes video, audio and subtitle groups, while a failure
 * becomes a PlaybackException for the listeners. Position runs on the realtime clock while
 * playing.
 */
final class StandInExoPlayer implements ExoPlayer {
  private static final int MAX_BODY_BYTES = 1 << 20;
  private final DataSource.Factory dataSourceFactory;
  private final Handler handler;
  private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "StandInExoPlayer-loader");
    t.setDaemon(true);
    return t;
  });
  private final List<Listener> listeners = new CopyOnWriteArrayList<>();
  private MediaItem mediaItem;
  private int state = STATE_IDLE, generation;
  private boolean playWhenReady, released;
  private Tracks tracks = Tracks.EMPTY;
  private TrackSelectionParameters parameters = TrackSelectionParameters.DEFAULT;
  private long positionMs, positionBaseRealtimeMs = SystemClock.elapsedRealtime();

  StandInExoPlayer(DataSource.Factory dataSourceFactory) {
    this.dataSourceFactory = dataSourceFactory;
    Looper looper = Looper.myLooper();
    handler = new Handler(looper != null ? looper : Looper.getMainLooper());
  }

  // --- listeners ---
  @Override public void addListener(Listener listener) { if (!released && !listeners.contains(listener)) listeners.add(Objects.requireNonNull(listener)); }

  // Applies a state / playWhenReady change, freezing the clock first.
  private void update(int newState, boolean newPlayWhenReady) {
    syncPosition();
    // Unlike ExoPlayer, which reports this through onPlaybackStateChanged, no listener hears of a
    // state change here.
    state = newState;
    playWhenReady = newPlayWhenReady;
  }

  // --- media item and loading ---
  @Override public void setMediaItem(MediaItem item) { setMediaItem(item, 0); }

  @Override public void setMediaItem(MediaItem item, long startPositionMs) {
    if (released) return;
    mediaItem = Objects.requireNonNull(item);
    generation++;
    syncPosition();
    positionMs = startPositionMs == C.TIME_UNSET ? 0 : Math.max(0, startPositionMs);
    if (state != STATE_IDLE) startLoad(); // a prepared player moves on to the new item
  }

  @Override public MediaItem getCurrentMediaItem() { return mediaItem; }

  @Override public void prepare() {
    if (released || mediaItem == null || state == STATE_READY) return;
    startLoad();
  }

  private void startLoad() {
    int gen = ++generation;
    Uri uri = mediaItem.localConfiguration.uri;
    tracks = Tracks.EMPTY;
    update(STATE_BUFFERING, playWhenReady);
    worker.execute(() -> {
      try {
        byte[] body = load(dataSourceFactory.createDataSource(), new DataSpec(uri));
        handler.post(() -> onLoaded(gen, body, null));
      } catch (IOException | RuntimeException e) {
        handler.post(() -> onLoaded(gen, null, e));
      }
    });
  }

  private static byte[] load(DataSource source, DataSpec spec) throws IOException {
    Exception primary = null;
    try {
      source.open(spec);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[16 * 1024];
      int n;
      while (out.size() < MAX_BODY_BYTES
          && (n = source.read(buffer, 0, Math.min(buffer.length, MAX_BODY_BYTES - out.size()))) != C.RESULT_END_OF_INPUT) {
        out.write(buffer, 0, n);
      }
      return out.toByteArray();
    } catch (IOException | RuntimeException e) {
      primary = e;
      throw e;
    } finally {
      try { source.close(); } catch (IOException | RuntimeException e) { if (primary == null) throw e; primary.addSuppressed(e); }
    }
  }

  private void onLoaded(int gen, byte[] body, Exception failure) {
    if (released || gen != generation) return; // superseded by a newer prepare/release/setMediaItem
    if (failure == null) {
      tracks = parseTracks(body);
      update(STATE_READY, playWhenReady);
    } else {
      PlaybackException e = new PlaybackException(failure.getMessage(), failure, errorCodeFor(failure));
      update(STATE_IDLE, playWhenReady);
      for (Listener l : listeners) l.onPlayerError(e);
    }
  }

  private static int errorCodeFor(Exception e) {
    String message = e.getMessage();
    // A bad status is recognised by the message DefaultDataSource uses for non-2xx replies, not by
    // an exception type as in media3.
    if (message != null && message.startsWith("Response code")) return PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS;
    if (e instanceof FileNotFoundException) return PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND;
    if (e instanceof ConnectException || e instanceof UnknownHostException || e instanceof SocketTimeoutException)
      return PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED;
    return PlaybackException.ERROR_CODE_IO_UNSPECIFIED;
  }

  // --- HLS master playlist -> tracks ---
  static Tracks parseTracks(byte[] body) {
    String text = new String(body, StandardCharsets.UTF_8);
    if (text.startsWith("\uFEFF")) text = text.substring(1);
    if (!text.startsWith("#EXTM3U")) return Tracks.EMPTY;
    List<Format> video = new ArrayList<>(), audio = new ArrayList<>(), subtitles = new ArrayList<>();
    for (String raw : text.split("\r\n|\r|\n")) {
      String line = raw.trim();
      if (line.startsWith("#EXT-X-STREAM-INF:")) {
        Map<String, String> a = attributes(line.substring("#EXT-X-STREAM-INF:".length()));
        // Every variant is typed video/avc and labelled by RESOLUTION whatever its CODECS say,
        // whereas ExoPlayer reads codecs from the playlist.
        video.add(new Format.Builder().setLabel(a.get("RESOLUTION")).setSampleMimeType("video/avc").build());
      } else if (line.startsWith("#EXT-X-MEDIA:")) {
        Map<String, String> a = attributes(line.substring("#EXT-X-MEDIA:".length()));
        String type = a.get("TYPE");
        List<Format> target = "AUDIO".equals(type) ? audio : "SUBTITLES".equals(type) ? subtitles : null;
        if (target == null) continue;
        target.add(new Format.Builder()
            .setLabel(a.get("NAME")).setLanguage(a.get("LANGUAGE"))
            .setSampleMimeType(target == audio ? "audio/mp4a-latm" : "text/vtt").build());
      }
    }
    List<Tracks.Group> groups = new ArrayList<>();
    addGroup(groups, video);
    addGroup(groups, audio);
    addGroup(groups, subtitles);
    return groups.isEmpty() ? Tracks.EMPTY : new Tracks(groups);
  }

  private static void addGroup(List<Tracks.Group> groups, List<Format> formats) {
    if (formats.isEmpty()) return;
    boolean[] supported = new boolean[formats.size()];
    Arrays.fill(supported, true);
    groups.add(new Tracks.Group(new TrackGroup(formats.toArray(new Format[0])), supported));
  }

  // Parses an HLS attribute list: KEY=VALUE pairs separated by commas; quoted values may contain commas.
  static Map<String, String> attributes(String list) {
    Map<String, String> out = new HashMap<>();
    int i = 0, n = list.length();
    while (i < n) {
      int eq = list.indexOf('=', i);
      if (eq < 0) break;
      String key = list.substring(i, eq);
      key = key.substring(key.lastIndexOf(',') + 1).trim();
      i = eq + 1;
      String value;
      if (i < n && list.charAt(i) == '"') {
        int close = list.indexOf('"', i + 1);
        if (close < 0) close = n;
        value = list.substring(i + 1, close);
        int comma = list.indexOf(',', close);
        i = comma < 0 ? n : comma + 1;
      } else {
        int comma = list.indexOf(',', i);
        if (comma < 0) comma = n;
        value = list.substring(i, comma).trim();
        i = comma + 1;
      }
      out.put(key, value);
    }
    return out;
  }

  // --- transport ---
  @Override public void play() { setPlayWhenReady(true); }
  @Override public void pause() { setPlayWhenReady(false); }
  @Override public void setPlayWhenReady(boolean playWhenReady) { if (!released) update(state, playWhenReady); }
  @Override public boolean isPlaying() { return state == STATE_READY && playWhenReady && !released; }
  @Override public int getPlaybackState() { return state; }

  @Override public void release() {
    if (released) return;
    syncPosition();
    released = true;
    generation++;
    state = STATE_IDLE;
    worker.shutdownNow();
    listeners.clear();
    handler.removeCallbacksAndMessages(null);
  }

  // --- position clock ---
  private void syncPosition() {
    positionMs = getCurrentPosition();
    positionBaseRealtimeMs = SystemClock.elapsedRealtime();
  }

  @Override public long getCurrentPosition() {
    // Position grows with realtime while isPlaying, not with decoded media, and never stops at the
    // item's end because no ENDED state is reached.
    return isPlaying() ? positionMs + (SystemClock.elapsedRealtime() - positionBaseRealtimeMs) : positionMs;
  }

  @Override public void seekTo(long positionMs) {
    if (released) return;
    syncPosition();
    this.positionMs = Math.max(0, positionMs);
  }

  @Override public void seekToDefaultPosition() { seekTo(0); }
  @Override public void seekToDefaultPosition(int mediaItemIndex) { seekTo(0); }
  /**
   * Always 0, as this stub holds one item with no playlist.
   */
  @Override public int getCurrentMediaItemIndex() { return 0; }

  // --- track selection ---
  @Override public Tracks getCurrentTracks() { return tracks; }
  @Override public TrackSelectionParameters getTrackSelectionParameters() { return parameters; }
  /**
   * Stored only: unlike ExoPlayer, these parameters never change which tracks are chosen or what
   * getCurrentTracks reports.
   */
  @Override public void setTrackSelectionParameters(TrackSelectionParameters parameters) { if (!released) this.parameters = Objects.requireNonNull(parameters); }
}
