package app.catalog;

import android.content.SharedPreferences;
import android.widget.ListView;

import com.example.tvstream.MainActivity;

import java.util.List;

/**
 * Builds one section's filtered rows on a background thread, caches them under cacheKey, then
 * hands them to the UI thread.
 */
public final class CacheLoadRunnable implements Runnable {
    public final MainActivity activity;
    public final SharedPreferences prefs;
    public final List entries;
    public final long recentMark;
    public final long resumeMark;
    public final String groupPrefix;
    public final String namePrefix;
    public final String kindPrefix;
    public final String hiddenKey;
    public final String pinnedKey;
    public final String cacheKey;
    public final int position;
    public final ListView listView;
    public final ChannelAdapter adapter;

    public CacheLoadRunnable(MainActivity activity, SharedPreferences prefs, List entries, long recentMark, long resumeMark, String groupPrefix, String namePrefix, String kindPrefix, String hiddenKey, String pinnedKey, String cacheKey, int position, ListView listView, ChannelAdapter adapter) {
        this.activity = activity;
        this.prefs = prefs;
        this.entries = entries;
        this.recentMark = recentMark;
        this.resumeMark = resumeMark;
        this.groupPrefix = groupPrefix;
        this.namePrefix = namePrefix;
        this.kindPrefix = kindPrefix;
        this.hiddenKey = hiddenKey;
        this.pinnedKey = pinnedKey;
        this.cacheKey = cacheKey;
        this.position = position;
        this.listView = listView;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        final SharedPreferences prefs = this.prefs;
        final List entries = this.entries;
        final long recentMark = this.recentMark;
        final long resumeMark = this.resumeMark;
        final String groupPrefix = this.groupPrefix;
        final String namePrefix = this.namePrefix;
        final String kindPrefix = this.kindPrefix;
        final String hiddenKey = this.hiddenKey;
        final String pinnedKey = this.pinnedKey;
        final String cacheKey = this.cacheKey;
        final int position = this.position;
        final ListView listView = this.listView;
        final ChannelAdapter adapter = this.adapter;
        MainActivity activity = this.activity;
        // Background priority keeps this work from competing with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        FilteredResult cache;
        try {
            final java.util.Map profile = prefs.getAll();
            // refresh and filter both go through activity.emptySnapshot, so refresh must run first.
            activity.emptySnapshot.refresh(entries, profile, recentMark, resumeMark, groupPrefix);
            cache = activity.emptySnapshot.filter(profile, namePrefix, kindPrefix, hiddenKey, pinnedKey);
            // The result is cached before the UI receives it.
            activity.rowCache.put(cacheKey, cache);
        } catch (java.util.concurrent.CancellationException cancelled) {
            // A cancelled load publishes nothing.
            return;
        } catch (RuntimeException | OutOfMemoryError failure) {
            // Failures, including running out of memory, post the error path with this request's
            // position so UiUpdateRunnable can ignore superseded requests.
            activity.runOnUiThread(new UiUpdateRunnable(activity, position, 0));
            return;
        }
        try {
            activity.runOnUiThread(new ListRefreshRunnable(activity, position, namePrefix, listView, adapter, cache));
        } catch (java.util.concurrent.CancellationException cancelled) {
            return;
        } catch (RuntimeException | OutOfMemoryError uiFailure) {
            // If handing the rows to the UI fails, the error path is posted instead.
            activity.runOnUiThread(new UiUpdateRunnable(activity, position, 0));
        }
    }
}
