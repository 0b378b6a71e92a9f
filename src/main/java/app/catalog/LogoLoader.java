package app.catalog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/** Loads one channel logo off the UI thread, caches it, and hands it to UiTask on the main handler. */
public final class LogoLoader implements Runnable {
    public final ImageCache cache; public final String url; public final WeakReference<ImageView> view;
    public LogoLoader(ImageCache cache, String url, WeakReference<ImageView> view) { this.cache = cache; this.url = url; this.view = view; }
    @Override public final void run() {
        // A failed or undecodable logo leaves the placeholder in place.
        try { byte[] data = cache.fetchBytes(url); Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length); if (bitmap == null || cache.cancelled) return;
            cache.cache.put(url, bitmap); cache.mainHandler.post(new UiTask(cache, view, url, bitmap)); } catch (Exception | OutOfMemoryError ignored) { }
    }
}
