/*
 * Its fields are untyped and mean different things in each mode; run casts them back according to
 * mode.
 */
package app.catalog;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.example.tvstream.MainActivity;

import java.lang.ref.WeakReference;

/** Mode 0 sets a loaded bitmap on a still-matching ImageView; mode 1 stores a "pin." preference and runs a follow-up. */
public final class UiTask implements Runnable {
        public final int mode; public final Object owner; public final Object target; public final String key; public final Object payload;
        public UiTask(ImageCache cache, WeakReference<ImageView> target, String key, Bitmap bitmap) { mode = 0; this.owner = cache; this.target = target; this.key = key; this.payload = bitmap; }
        public UiTask(MainActivity activity, String key, String value, Runnable then) { mode = 1; this.owner = activity; this.key = key; this.target = value; this.payload = then; }
        @Override public final void run() {
            switch (mode) {
                // The bitmap is set only if loading has not been cancelled, the weakly held view
                // still exists, and its tag still equals the key; a view since reused for another
                // key keeps its current image.
                case 0: { ImageCache cache = (ImageCache) owner; ImageView view = (ImageView) ((WeakReference) target).get(); if (!cache.cancelled && view != null && key.equals(view.getTag())) { view.setImageBitmap((Bitmap) payload); } return; }
                // apply() saves the preference without waiting for disk, and the follow-up runs
                // right after.
                default: ((MainActivity) owner).settings.edit().putString("pin." + key, (String) target).apply(); ((Runnable) payload).run(); return;
            }
        }
    }
