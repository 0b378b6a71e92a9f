/*
 * Opens the tapped channel row by passing the matching FeedSource from activity.visibleItems to
 * onItemChosen.
 */
package app.catalog;

import com.example.tvstream.MainActivity;

public final class ChannelClickListener implements android.widget.AdapterView.OnItemClickListener {
    public final MainActivity activity;

    public ChannelClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(android.widget.AdapterView parent, android.view.View view, int position, long id) {
        MainActivity activity = this.activity;
        // Taps are ignored while the library is opening or a section is loading.
        if (activity.opening || activity.loading) return;
        // A position at or past the end of visibleItems has no backing item and is ignored.
        if (position < activity.visibleItems.size()) {
            activity.onItemChosen((FeedSource) activity.visibleItems.get(position));
        }
    }
}
