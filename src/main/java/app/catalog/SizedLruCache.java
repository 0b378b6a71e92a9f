/*
 * LRU cache whose entry sizes depend on the mode. Mode 0 holds lists of GuideEntry and estimates
 * their text size; any other mode holds Bitmaps and uses their byte count. maxSize is therefore in
 * bytes or estimated bytes.
 */
package app.catalog;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.List;

public final class SizedLruCache extends LruCache {
    public final int mode;

    @Override
    public final int sizeOf(Object obj, Object obj2) {
        switch (mode) {
            case 0:
                // Rough memory estimate: two bytes per character plus per-entry overhead.
                List<GuideEntry> list = (List<GuideEntry>) obj2;
                long j = 64;
                for (GuideEntry guideEntry : list) {
                    // One entry with a 10-character title, 5-character channel and 20-character
                    // description gives 64 + 35*2 + 96 = 230.
                    j += (guideEntry.title.length() + guideEntry.channel.length() + guideEntry.description.length()) * 2L + 96L;
                }
                return (int) Math.min(Integer.MAX_VALUE, j);
            default:
                return ((Bitmap) obj2).getByteCount();
        }
    }

    public SizedLruCache(int i, int i2) {
        super(i);
        this.mode = i2;
    }
}
