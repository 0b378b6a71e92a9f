package app.catalog;

import android.widget.ListView;

import com.example.tvstream.MainActivity;

/**
 * Carries a built result to the UI thread. applyRows receives the request epoch with it, so it can
 * tell which request produced the rows.
 */
public final class ListRefreshRunnable implements Runnable {
    public final MainActivity activity;
    public final int position;
    public final String cacheKey;
    public final ListView listView;
    public final ChannelAdapter adapter;
    public final FilteredResult cache;

    public ListRefreshRunnable(MainActivity activity, int position, String cacheKey, ListView listView, ChannelAdapter adapter, FilteredResult cache) {
        this.activity = activity;
        this.position = position;
        this.cacheKey = cacheKey;
        this.listView = listView;
        this.adapter = adapter;
        this.cache = cache;
    }

    @Override
    public final void run() {
        final MainActivity owner = this.activity;
        final int epoch = this.position;
        final String cacheKey = this.cacheKey;
        final ListView listView = this.listView;
        final ChannelAdapter adapter = this.adapter;
        final FilteredResult cache = this.cache;
        owner.applyRows(epoch, cacheKey, listView, adapter, cache);
    }
}
