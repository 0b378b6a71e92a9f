/*
 * Wraps a FeedSource with a composite id, a name, group and kind that a settings map may override,
 * and mutable pinned and lastWatched fields that ChannelSource.filter fills before sorting.
 */
package app.catalog;

import java.util.Map;

public final class ChannelItem {
    public final FeedSource source;

    public final String id;

    public boolean pinned;

    public final String name;

    public final String group;

    public final String kind;

    public long lastWatched;

    public ChannelItem(FeedSource feedSource, Map map) {
        this.source = feedSource;
        // Logo "a" and id "7" give id "a.7", so the overrides are read from "name.a.7" and so on;
        // non-String values fall back to the source's fields.
        this.id = feedSource.logo + "." + feedSource.id;
        Object obj = map.get("name." + id);
        this.name = obj instanceof String ? (String) obj : feedSource.name;
        Object obj2 = map.get("group." + id);
        this.group = obj2 instanceof String ? (String) obj2 : feedSource.group;
        Object obj3 = map.get("kind." + id);
        this.kind = obj3 instanceof String ? (String) obj3 : feedSource.kind;
    }
}
