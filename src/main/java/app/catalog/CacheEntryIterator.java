/*
 * Walks a key iterator and yields each key paired with its value, looked up from the view's owner
 * map only when next is called.
 */
package app.catalog;

import java.util.AbstractMap;
import java.util.Iterator;

import collections.EntrySetView;

public final class CacheEntryIterator implements Iterator {
    public final EntrySetView map;
    public final Iterator keys;

    public CacheEntryIterator(EntrySetView map, Iterator keys) {
        this.map = map;
        this.keys = keys;
    }

    @Override
    public final boolean hasNext() {
        return keys.hasNext();
    }

    @Override
    public final Object next() {
        String key = (String) keys.next();
        // The entry is immutable and holds whatever get returned at this moment, so later changes
        // in the owner are not reflected in it.
        return new AbstractMap.SimpleImmutableEntry(key, map.owner.get(key));
    }
}
