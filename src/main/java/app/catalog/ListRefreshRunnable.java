/*
 * Carries the result of a background section load to the UI thread. It hands the request stamp,
 * section name, list view, adapter and filtered rows to activity.applyRows.
 */
package app.catalog;

import android.widget.ListView;

import com.example.tvstream.MainActivity;

public final class ListRefreshRunnable implements Runnable {
    public final MainActivity activity;
    public final int position;
    public final String section;
    public final ListView listView;
    public final ChannelAdapter adapter;
    public final FilteredResult cache;

    public ListRefreshRunnable(MainActivity activity, int position, String section, ListView listView, ChannelAdapter adapter, FilteredResult cache) {
        this.activity = activity;
        this.position = position;
        this.section = section;
        this.listView = listView;
        this.adapter = adapter;
        this.cache = cache;
    }

    @Override
    public final void run() {
        final MainActivity owner = this.activity;
        final int epoch = this.position;
        final String section = this.section;
        final ListView listView = this.listView;
        final ChannelAdapter adapter = this.adapter;
        final FilteredResult cache = this.cache;
        // Runs on the UI thread, posted by CacheLoadRunnable; applyRows receives the position as
        // its epoch.
        owner.applyRows(epoch, section, listView, adapter, cache);
    }
}
