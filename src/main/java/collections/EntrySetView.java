package collections;

import app.catalog.CacheEntryIterator;
import app.catalog.GuideCache;

import java.util.AbstractSet;
import java.util.Iterator;

/** GuideCache's entry set: the channel keys in the database, each paired with its listings on demand. */
public final class EntrySetView extends AbstractSet {
    public final GuideCache owner; public final int mode;
    public EntrySetView(GuideCache owner, int mode) { this.owner = owner; this.mode = mode; }
    @Override public final Iterator iterator() { return new CacheEntryIterator(this, owner.keySet().iterator()); }
    @Override public final int size() { return owner.keySet().size(); }
}
