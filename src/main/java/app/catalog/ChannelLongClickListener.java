/*
 * Opens the item menu for a long-pressed channel row, using the FeedSource at that position in
 * activity.visibleItems.
 */
package app.catalog;

import com.example.tvstream.MainActivity;

public final class ChannelLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {
    public final MainActivity activity;

    public ChannelLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(android.widget.AdapterView parent, android.view.View view, int position, long id) {
        MainActivity activity = this.activity;
        // Returning true even when busy consumes the long press, so no regular click follows it.
        if (activity.opening || activity.loading) return true;
        // Positions with no backing item in visibleItems are skipped.
        if (position < activity.visibleItems.size()) {
            activity.showItemMenu((FeedSource) activity.visibleItems.get(position));
        }
        return true;
    }
}
