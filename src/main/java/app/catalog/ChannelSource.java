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
 * Holds the catalog state in query, entries, expiry and position: entries holds a List of
 * ChannelItem and query holds the last query String.
 */
public final class ChannelSource {
    public Object query;

    public Object entries;
    public long expiry;

    public long position;

    /**
     * Counts non-hidden items. Slots 0, 1 and 2 count live, movie and series. Slot 3 counts
     * favorites in list str, slot 4 counts items with a recent timestamp above 0, and slot 5
     * repeats the live count.
     */
    public int[] countChannels(Map map, String str) {
        Object obj = map.get("hidden");
        Set set2 = obj instanceof Set ? (Set) obj : Collections.EMPTY_SET;
        Object obj2 = map.get("favorites." + str);
        Set set3 = obj2 instanceof Set ? (Set) obj2 : Collections.EMPTY_SET;
        int[] iArr = new int[6];
        List list = (List) entries;
        int size = list.size();
        for (int i2 = 0; i2 < size; i2++) {
            ChannelItem channelItem = (ChannelItem) list.get(i2);
            // Checks for interruption on every 512th item, starting with the first.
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
                Object obj3 = map.get("recent." + channelItem.id);
                long longValue = obj3 instanceof Number ? ((Number) obj3).longValue() : 0L;
                if (longValue > 0) {
                    iArr[4] = iArr[4] + 1;
                }
            }
        }
        return iArr;
    }

    public void refresh(List list, Map map, long j, long j2, String str) {
        // Rebuilds entries only when j, j2 or the query string differ from the last build. query
        // must already be a String here.
        if (j != this.expiry || j2 != this.position || !((String) this.query).equals(str)) {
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
            this.expiry = j;
            this.position = j2;
            this.query = str;
        }
    }

    /**
     * str is the section, str2 is an optional group (null means all groups), str3 is the search
     * text and str4 is the favorites list name. Hidden groups are always excluded.
     */
    public FilteredResult filter(Map map, String str, String str2, String str3, String str4) {
        Object obj = map.get("hidden");
        Set set2 = obj instanceof Set ? (Set) obj : Collections.EMPTY_SET;
        Object obj2 = map.get("favorites." + str4);
        Set set3 = obj2 instanceof Set ? (Set) obj2 : Collections.EMPTY_SET;
        Object obj3 = map.get("pinned");
        Set set4 = obj3 instanceof Set ? (Set) obj3 : Collections.EMPTY_SET;
        String lowerCase = str3.toLowerCase(Locale.ROOT);
        Object obj4 = map.get("sort");
        // Falls back to "Name" when no sort setting is stored.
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
            if (!set2.contains(channelItem.group) && (!str.equals("Live TV") || channelItem.kind.equals("live"))) {
                if (!str.equals("Movies") || channelItem.kind.equals("movie")) {
                    if (!str.equals("Series") || channelItem.kind.equals("series")) {
                        if (!str.equals("Favorites") || set3.contains(channelItem.id)) {
                            if (!str.equals("Guide") || channelItem.kind.equals("live")) {
                                Object obj5 = map.get("recent." + channelItem.id);
                                // lastWatched is refreshed on every pass because both the Recent
                                // filter and the comparator read it.
                                channelItem.lastWatched = obj5 instanceof Number ? ((Number) obj5).longValue() : 0L;
                                if (!str.equals("Recent") || channelItem.lastWatched != 0) {
                                    if (lowerCase.isEmpty()) {
                                        // Groups are collected before the str2 group filter, so
                                        // the group list still shows every group that matches the
                                        // section and search.
                                        treeSet.add(channelItem.group);
                                        if (str2 == null || str2.equals(channelItem.group)) {
                                            channelItem.pinned = set4.contains(channelItem.id);
                                            arrayList.add(channelItem);
                                        }
                                    } else if (channelItem.name.toLowerCase(Locale.ROOT).contains(lowerCase) || channelItem.group.toLowerCase(Locale.ROOT).contains(lowerCase)) {
                                        treeSet.add(channelItem.group);
                                        if (str2 == null || str2.equals(channelItem.group)) {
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
        Collections.sort(arrayList, new ChannelComparator(iArr, str5, str));
        ArrayList arrayList2 = new ArrayList(arrayList.size());
        int size2 = arrayList.size();
        for (int i3 = 0; i3 < size2; i3++) {
            arrayList2.add(((ChannelItem) arrayList.get(i3)).source);
        }
        return new FilteredResult(arrayList2, new ArrayList(treeSet));
    }

    public ChannelSource() {
    }

    /**
     * Returns an empty set when the key is absent or holds a non-Set.
     */
    public static Set readSet(Map map, String str) {
        Object obj = map.get(str);
        return obj instanceof Set ? (Set) obj : Collections.EMPTY_SET;
    }

    public ChannelSource(String str, byte[] bArr, long j, long j2) {
        this.query = str;
        this.entries = bArr;
        this.expiry = j;
        this.position = j2;
    }
}
