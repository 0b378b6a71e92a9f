/*
 * Builds one section's filtered row set on a background thread and hands it to the UI thread. It
 * reads all profile preferences once and refreshes activity.emptySnapshot with the library entries
 * and version counters. It then filters by section, category, search text and favorite list, and
 * stores the result in activity.rowCache under cacheKey. The result is posted through
 * ListRefreshRunnable. A failure in any step posts UiUpdateRunnable mode 0, which shows a retry
 * message only if position still equals activity.requestId.
 */
package app.catalog;

import android.content.SharedPreferences;
import android.widget.ListView;

import com.example.tvstream.MainActivity;

import java.util.List;

public final class CacheLoadRunnable implements Runnable {
    public final MainActivity activity;
    public final SharedPreferences prefs;
    public final List entries;
    /**
     * Library and profile counters, passed unchanged to refresh along with the entries.
     */
    public final long libraryVersion;
    public final long profileEpoch;
    public final String profileId;
    public final String section;
    public final String categoryFilter;
    public final String searchQuery;
    public final String favoriteList;
    /**
     * Key under which the filtered result is stored in activity.rowCache.
     */
    public final String cacheKey;
    /**
     * Request stamp; UiUpdateRunnable mode 0 drops the failure message unless it still equals
     * activity.requestId, and applyRows receives it as the epoch.
     */
    public final int position;
    public final ListView listView;
    public final ChannelAdapter adapter;

    public CacheLoadRunnable(MainActivity activity, SharedPreferences prefs, List entries, long libraryVersion, long profileEpoch, String profileId, String section, String categoryFilter, String searchQuery, String favoriteList, String cacheKey, int position, ListView listView, ChannelAdapter adapter) {
        this.activity = activity;
        this.prefs = prefs;
        this.entries = entries;
        this.libraryVersion = libraryVersion;
        this.profileEpoch = profileEpoch;
        this.profileId = profileId;
        this.section = section;
        this.categoryFilter = categoryFilter;
        this.searchQuery = searchQuery;
        this.favoriteList = favoriteList;
        this.cacheKey = cacheKey;
        this.position = position;
        this.listView = listView;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        final SharedPreferences prefs = this.prefs;
        final List entries = this.entries;
        final long libraryVersion = this.libraryVersion;
        final long profileEpoch = this.profileEpoch;
        final String profileId = this.profileId;
        final String section = this.section;
        final String categoryFilter = this.categoryFilter;
        final String searchQuery = this.searchQuery;
        final String favoriteList = this.favoriteList;
        final String cacheKey = this.cacheKey;
        final int position = this.position;
        final ListView listView = this.listView;
        final ChannelAdapter adapter = this.adapter;
        MainActivity activity = this.activity;
        // Lowered priority so filtering a large library competes less with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        FilteredResult cache;
        try {
            // A single getAll map feeds both refresh and filter, so both steps see the same
            // preference values even if preferences change meanwhile.
            final java.util.Map profile = prefs.getAll();
            // refresh and filter both go through activity.emptySnapshot, so refresh must run first.
            activity.emptySnapshot.refresh(entries, profile, libraryVersion, profileEpoch, profileId);
            cache = activity.emptySnapshot.filter(profile, section, categoryFilter, searchQuery, favoriteList);
            // The result is cached before it is posted, so a later request with the same key can
            // find it even if this UI update is dropped.
            activity.rowCache.put(cacheKey, cache);
        } catch (java.util.concurrent.CancellationException cancelled) {
            // A cancelled load publishes nothing.
            return;
        } catch (RuntimeException | OutOfMemoryError failure) {
            // Mode 0 resets loading and shows the retry text, but only for the current request.
            activity.runOnUiThread(new UiUpdateRunnable(activity, position, 0));
            return;
        }
        try {
            // applyRows runs later on the UI thread with the same epoch, section, view, adapter
            // and result captured here.
            activity.runOnUiThread(new ListRefreshRunnable(activity, position, section, listView, adapter, cache));
        } catch (java.util.concurrent.CancellationException cancelled) {
            return;
        } catch (RuntimeException | OutOfMemoryError uiFailure) {
            activity.runOnUiThread(new UiUpdateRunnable(activity, position, 0));
        }
    }
}
