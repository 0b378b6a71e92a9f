/*
 * Keeps a cached list of ChannelItem built from the catalog and per-profile settings, and answers
 * list queries from it. refresh rebuilds that list only when the library version, profile epoch or
 * profile id changes. countChannels and filter read the list that refresh built, together with a
 * settings map. filter applies section, hidden-group, search and group checks, writes lastWatched
 * and pinned onto the shared items, and sorts with ChannelComparator. The three loops poll for
 * thread interruption and throw CancellationException, so a worker running them can be cancelled
 * partway.
 */
package app.catalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CancellationException;

/**
 * Holds the catalog state in profileId, entries, libraryVersion and profileEpoch: entries holds a
 * List of ChannelItem and profileId holds the last profile id String.
 */
public final class ChannelSource {
    public Object profileId;

    public Object entries;
    /**
     * Stamps of the last build, which refresh compares to decide whether to rebuild.
     */
    public long libraryVersion;

    public long profileEpoch;

    /**
     * Counts non-hidden items. Slots 0, 1 and 2 count live, movie and series. Slot 3 counts
     * favorites in favoriteList, slot 4 counts items with a recent timestamp above 0, and slot 5
     * repeats the live count.
     */
    public int[] countChannels(Map map, String favoriteList) {
        Object obj = map.get("hidden");
        Set set2 = obj instanceof Set ? (Set) obj : Collections.EMPTY_SET;
        Object obj2 = map.get("favorites." + favoriteList);
        Set set3 = obj2 instanceof Set ? (Set) obj2 : Collections.EMPTY_SET;
        int[] iArr = new int[6];
        List list = (List) entries;
        int size = list.size();
        for (int i2 = 0; i2 < size; i2++) {
            ChannelItem channelItem = (ChannelItem) list.get(i2);
            // The interrupt check runs at indexes 0, 512, 1024 and so on, so even a one-item list
            // checks once.
            if ((i2 & 511) == 0 && Thread.currentThread().isInterrupted()) {
                throw new CancellationException();
            }
            if (!set2.contains(channelItem.group)) {
                if (channelItem.kind.equals("live")) {
                    iArr[0] = iArr[0] + 1;
                    iArr[5] = iArr[5] + 1;
                } else if (channelItem.kind.equals("movie")) {
                    iArr[1] = iArr[1] + 1;
                } else if (channelItem.kind.equals("series")) {
                    iArr[2] = iArr[2] + 1;
                }
                if (set3.contains(channelItem.id)) {
                    iArr[3] = iArr[3] + 1;
                }
                // A missing or non-Number "recent.<id>" value reads as 0 and is not counted.
                Object obj3 = map.get("recent." + channelItem.id);
                long longValue = obj3 instanceof Number ? ((Number) obj3).longValue() : 0L;
                if (longValue > 0) {
                    iArr[4] = iArr[4] + 1;
                }
            }
        }
        return iArr;
    }

    public void refresh(List list, Map map, long libraryVersion, long profileEpoch, String profileId) {
        // Rebuilds entries only when libraryVersion, profileEpoch or the profile id differ from the
        // last build. profileId must already be a String here.
        if (libraryVersion != this.libraryVersion || profileEpoch != this.profileEpoch || !((String) this.profileId).equals(profileId)) {
            // The new list is built on the side and assigned along with the stamps only after the
            // loop. A cancelled rebuild therefore leaves the previous entries and stamps in place,
            // and the next call tries again.
            ArrayList arrayList = new ArrayList(list.size());
            int size = list.size();
            for (int i2 = 0; i2 < size; i2++) {
                FeedSource feedSource = (FeedSource) list.get(i2);
                if ((i2 & 511) == 0 && Thread.currentThread().isInterrupted()) {
                    throw new CancellationException();
                }
                arrayList.add(new ChannelItem(feedSource, map));
            }
            this.entries = arrayList;
            this.libraryVersion = libraryVersion;
            this.profileEpoch = profileEpoch;
            this.profileId = profileId;
        }
    }

    /**
     * categoryFilter is an optional group (null means all groups). Hidden groups are always
     * excluded.
     */
    public FilteredResult filter(Map map, String section, String categoryFilter, String searchQuery, String favoriteList) {
        Object obj = map.get("hidden");
        Set set2 = obj instanceof Set ? (Set) obj : Collections.EMPTY_SET;
        Object obj2 = map.get("favorites." + favoriteList);
        Set set3 = obj2 instanceof Set ? (Set) obj2 : Collections.EMPTY_SET;
        Object obj3 = map.get("pinned");
        Set set4 = obj3 instanceof Set ? (Set) obj3 : Collections.EMPTY_SET;
        // The query, names and groups are all lowercased with Locale.ROOT, so matching does not
        // depend on the device language.
        String lowerCase = searchQuery.toLowerCase(Locale.ROOT);
        Object obj4 = map.get("sort");
        // A missing or non-String sort setting falls back to Name.
        String str5 = obj4 instanceof String ? (String) obj4 : "Name";
        ArrayList arrayList = new ArrayList();
        TreeSet treeSet = new TreeSet();
        List list = (List) entries;
        int size = list.size();
        for (int i2 = 0; i2 < size; i2++) {
            ChannelItem channelItem = (ChannelItem) list.get(i2);
            if ((i2 & 511) == 0 && Thread.currentThread().isInterrupted()) {
                throw new CancellationException();
            }
            // A section name that none of these checks matches lets every kind through, so only
            // hidden groups, the search and categoryFilter narrow it.
            if (!set2.contains(channelItem.group) && (!section.equals("Live TV") || channelItem.kind.equals("live"))) {
                if (!section.equals("Movies") || channelItem.kind.equals("movie")) {
                    if (!section.equals("Series") || channelItem.kind.equals("series")) {
                        if (!section.equals("Favorites") || set3.contains(channelItem.id)) {
                            if (!section.equals("Guide") || channelItem.kind.equals("live")) {
                                Object obj5 = map.get("recent." + channelItem.id);
                                // lastWatched is written for every item that gets here, before the
                                // Recent check, and the comparator reads it for Recent ordering.
                                channelItem.lastWatched = obj5 instanceof Number ? ((Number) obj5).longValue() : 0L;
                                if (!section.equals("Recent") || channelItem.lastWatched != 0) {
                                    if (lowerCase.isEmpty()) {
                                        // Groups are collected before the categoryFilter check, so
                                        // the group list still shows every group that matches the
                                        // section and search.
                                        treeSet.add(channelItem.group);
                                        if (categoryFilter == null || categoryFilter.equals(channelItem.group)) {
                                            // pinned is refreshed only for items added to the
                                            // result; items left out keep older values, which the
                                            // comparator never sees.
                                            channelItem.pinned = set4.contains(channelItem.id);
                                            arrayList.add(channelItem);
                                        }
                                    } else if (channelItem.name.toLowerCase(Locale.ROOT).contains(lowerCase) || channelItem.group.toLowerCase(Locale.ROOT).contains(lowerCase)) {
                                        treeSet.add(channelItem.group);
                                        if (categoryFilter == null || categoryFilter.equals(channelItem.group)) {
                                            channelItem.pinned = set4.contains(channelItem.id);
                                            arrayList.add(channelItem);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        int[] iArr = {0};
        // The counter starts at 0 for each sort. The section is passed as the comparator's
        // category, so the Recent section sorts by time whatever the sort setting.
        Collections.sort(arrayList, new ChannelComparator(iArr, str5, section));
        ArrayList arrayList2 = new ArrayList(arrayList.size());
        int size2 = arrayList.size();
        for (int i3 = 0; i3 < size2; i3++) {
            // The result holds FeedSource objects in sorted order, not ChannelItem.
            arrayList2.add(((ChannelItem) arrayList.get(i3)).source);
        }
        // Groups come out of the TreeSet in natural String order, which is case-sensitive, with no
        // duplicates.
        return new FilteredResult(arrayList2, new ArrayList(treeSet));
    }

    public ChannelSource() {
    }

    /**
     * The same lookup the other methods write inline: a missing or non-Set value reads as an empty
     * set.
     */
    public static Set readSet(Map map, String str) {
        Object obj = map.get(str);
        return obj instanceof Set ? (Set) obj : Collections.EMPTY_SET;
    }

    public ChannelSource(String profileId, byte[] entries, long libraryVersion, long profileEpoch) {
        this.profileId = profileId;
        this.entries = entries;
        this.libraryVersion = libraryVersion;
        this.profileEpoch = profileEpoch;
    }
}
