package app.catalog;

import android.content.SharedPreferences;

import com.example.tvstream.MainActivity;

import java.util.List;

/**
 * Builds row data off the UI thread and posts it through ResultTask mode 2, tagged with position.
 */
public final class IndexLoadRunnable implements Runnable {
    public final MainActivity activity;
    public final SharedPreferences prefs;
    public final List entries;
    public final long recentMark;
    public final long resumeMark;
    public final String groupPrefix;
    public final String cacheKey;
    public final int position;

    public IndexLoadRunnable(MainActivity activity, SharedPreferences prefs, List entries, long recentMark, long resumeMark, String groupPrefix, String cacheKey, int position) {
        this.activity = activity;
        this.prefs = prefs;
        this.entries = entries;
        this.recentMark = recentMark;
        this.resumeMark = resumeMark;
        this.groupPrefix = groupPrefix;
        this.cacheKey = cacheKey;
        this.position = position;
    }

    @Override
    public final void run() {
        final SharedPreferences prefs = this.prefs;
        final List entries = this.entries;
        final long recentMark = this.recentMark;
        final long resumeMark = this.resumeMark;
        final String groupPrefix = this.groupPrefix;
        final String cacheKey = this.cacheKey;
        final int position = this.position;
        MainActivity activity = this.activity;
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Runtime failures and out-of-memory errors are swallowed, and nothing is posted.
        try {
            final java.util.Map profile = prefs.getAll();
            // refresh must run before countChannels, since both use activity.emptySnapshot.
            activity.emptySnapshot.refresh(entries, profile, recentMark, resumeMark, groupPrefix);
            activity.runOnUiThread(new ResultTask(activity, position, activity.emptySnapshot.countChannels(profile, cacheKey), 2));
        } catch (RuntimeException keepLoading) {
        } catch (OutOfMemoryError memory) {
        }
    }
}
