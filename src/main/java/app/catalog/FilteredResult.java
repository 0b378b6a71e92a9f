/*
 * Pairs filter's sorted FeedSource list with the sorted, distinct group names it saw.
 */
package app.catalog;

import java.util.ArrayList;

public final class FilteredResult {
    public final ArrayList items;

    public final ArrayList groups;

    public FilteredResult(ArrayList arrayList, ArrayList arrayList2) {
        this.items = arrayList;
        this.groups = arrayList2;
    }
}
