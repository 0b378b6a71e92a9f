/*
 * Orders channel items for the list. Pinned items come first. After that, items are ordered by
 * most recent watch time when the sort order or the section is Recent, by name ignoring case when
 * the sort order is Name, and otherwise compare equal. It counts calls in a caller-owned counter
 * and aborts the sort with CancellationException once the thread is interrupted.
 */
package app.catalog;

import java.util.Comparator;
import java.util.concurrent.CancellationException;

public final class ChannelComparator implements Comparator {
    public final String category;

    public final String sortOrder;

    /**
     * Single-element array owned by the caller, so the count carries across compare calls.
     */
    public final int[] counter;

    @Override
    public final int compare(Object obj, Object obj2) {
        ChannelItem channelItem = (ChannelItem) obj;
        ChannelItem channelItem2 = (ChannelItem) obj2;
        int[] iArr = counter;
        int i = iArr[0] + 1;
        iArr[0] = i;
        // Checks for cancellation every 2048 comparisons.
        if ((i & 2047) == 0 && Thread.currentThread().isInterrupted()) {
            throw new CancellationException();
        }
        int compare = Boolean.compare(channelItem2.pinned, channelItem.pinned);
        if (compare != 0) {
            return compare;
        }
        String str = sortOrder;
        if (str.equals("Recent") || category.equals("Recent")) {
            return Long.compare(channelItem2.lastWatched, channelItem.lastWatched);
        }
        // A result of 0 keeps the incoming catalog order, since Collections.sort is stable.
        return str.equals("Name") ? channelItem.name.compareToIgnoreCase(channelItem2.name) : 0;
    }

    public ChannelComparator(int[] iArr, String str, String str2) {
        this.counter = iArr;
        this.sortOrder = str;
        this.category = str2;
    }
}
