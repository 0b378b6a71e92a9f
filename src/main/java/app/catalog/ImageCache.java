/*
 * Fetches image bytes from content URIs or HTTP(S) URLs under a size cap, and holds the state that
 * image loading shares: a main-thread handler, a sized LRU cache, a small worker pool and a
 * cancellation flag that UiTask checks before it sets a bitmap. fetchBytes follows redirects
 * itself so it can check the protocol on every hop. Both of its paths end in readCapped, which
 * enforces the limit and closes the stream.
 */
package app.catalog;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.example.tvstream.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ImageCache {
        public final Handler mainHandler = new Handler(Looper.getMainLooper());
        public final Context context; public final SharedPreferences prefs; public final SizedLruCache cache = new SizedLruCache(4 * 1024 * 1024, 1);
        /**
         * Two fixed threads and room for 32 waiting tasks; when the queue is full,
         * DiscardOldestPolicy drops the oldest waiting task so the newest request gets in.
         */
        public final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 0L,
                TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(32),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        /**
         * Volatile so a write on one thread is seen by the others; UiTask mode 0 skips setting the
         * bitmap once this is true.
         */
        public volatile boolean cancelled;
        /**
         * Keeps the application context rather than the activity, so the cache does not hold the
         * activity itself.
         */
        public ImageCache(MainActivity activity, SharedPreferences prefs) { Collections.synchronizedSet(new HashSet<>()); context = activity.getApplicationContext(); this.prefs = prefs; }
        public final byte[] fetchBytes(String source) throws IOException { if (source.startsWith("content://")) { InputStream in = context.getContentResolver().openInputStream(Uri.parse(source)); if (in == null) { throw new IOException(); } return readCapped(in); }
            String requested = source;
            // Redirects are followed by hand so every hop's protocol is checked.
            for (int hops = 0; hops < 5; hops++) {
                // https is always allowed; http only when the "http" preference is true; any other
                // protocol, including one reached by a redirect, throws.
                URL url = new URL(requested); if (!(url.getProtocol().equals("https") || (prefs.getBoolean("http", false) && url.getProtocol().equals("http")))) { throw new IOException(); }
                // Automatic redirects are off so the loop below handles them; connect and read
                // timeouts are 5000 ms each, and the User-Agent comes from the "agent" preference.
                HttpURLConnection connection = (HttpURLConnection) url.openConnection(); connection.setInstanceFollowRedirects(false); connection.setConnectTimeout(5000); connection.setReadTimeout(5000); connection.setRequestProperty("User-Agent", prefs.getString("agent", "RyTV/1.0"));
                // A 3xx Location is resolved against the current URL, so relative targets work,
                // and the loop retries; any other non-200 status throws; finally disconnects every
                // hop, including the ones that redirect.
                try { int status = connection.getResponseCode(); if (status >= 300 && status < 400) { requested = new URL(url, connection.getHeaderField("Location")).toString(); continue; } if (status != HttpURLConnection.HTTP_OK) { throw new IOException(); } return readCapped(connection.getInputStream()); } finally { connection.disconnect(); }
            }
            // Reached after five hops that all redirected, e.g. a redirect chain A→B→C→D→E→F never
            // gets its sixth request.
            throw new IOException();
        }
        /**
         * Reads in 8192-byte chunks and throws once the running total passes 2 * 1024 * 1024 =
         * 2,097,152 bytes; the check comes before the write, so the chunk that crosses the limit
         * is never buffered, and try-with-resources closes the input either way.
         */
        public static byte[] readCapped(InputStream in) throws IOException { try (InputStream source = in; ByteArrayOutputStream buffer = new ByteArrayOutputStream()) { byte[] chunk = new byte[8192]; int read, total = 0; while ((read = source.read(chunk)) != -1) { total += read; if (total > 2 * 1024 * 1024) { throw new IOException(); } buffer.write(chunk, 0, read); } return buffer.toByteArray(); } }
    }
