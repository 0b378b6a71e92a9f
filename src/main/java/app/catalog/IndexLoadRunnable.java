/*
 * Counts the channels for the current profile and favorite list on a background thread. It reads
 * the preferences once and refreshes activity.emptySnapshot with the entries and version counters.
 * It then asks countChannels for the total and posts ResultTask mode 2 with that count and
 * position to the UI thread. Failures end the run without posting anything.
 */
package app.catalog;

import android.content.SharedPreferences;

import com.example.tvstream.MainActivity;

import java.util.List;

public final class IndexLoadRunnable implements Runnable {
    public final MainActivity activity;
    public final SharedPreferences prefs;
    public final List entries;
    public final long libraryVersion;
    /**
     * Passed to refresh together with libraryVersion and profileId.
     */
    public final long profileEpoch;
    public final String profileId;
    public final String favoriteList;
    /**
     * Passed unchanged to ResultTask so the UI side can match the count to its request.
     */
    public final int position;

    public IndexLoadRunnable(MainActivity activity, SharedPreferences prefs, List entries, long libraryVersion, long profileEpoch, String profileId, String favoriteList, int position) {
        this.activity = activity;
        this.prefs = prefs;
        this.entries = entries;
        this.libraryVersion = libraryVersion;
        this.profileEpoch = profileEpoch;
        this.profileId = profileId;
        this.favoriteList = favoriteList;
        this.position = position;
    }

    @Override
    public final void run() {
        final SharedPreferences prefs = this.prefs;
        final List entries = this.entries;
        final long libraryVersion = this.libraryVersion;
        final long profileEpoch = this.profileEpoch;
        final String profileId = this.profileId;
        final String favoriteList = this.favoriteList;
        final int position = this.position;
        MainActivity activity = this.activity;
        // Background priority keeps the counting from competing with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        try {
            // refresh and countChannels read the same getAll map, so both see one set of
            // preference values.
            final java.util.Map profile = prefs.getAll();
            // refresh must run before countChannels, since both use activity.emptySnapshot.
            activity.emptySnapshot.refresh(entries, profile, libraryVersion, profileEpoch, profileId);
            // countChannels runs here on the worker thread; only its result is posted.
            activity.runOnUiThread(new ResultTask(activity, position, activity.emptySnapshot.countChannels(profile, favoriteList), 2));
        } catch (RuntimeException keepLoading) {
        } catch (OutOfMemoryError memory) {
        }
    }
}
