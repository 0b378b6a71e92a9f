/*
 * Refreshes program-guide data for each guide source on a background thread. Sources whose kind
 * does not start with "epg" are skipped. When forceRefresh is set, "epg-url" sources are
 * downloaded again; every other guide source is only updated if stale. Once the loop finishes,
 * UiUpdateRunnable mode 1 is posted with this run's stamp.
 */
package app.catalog;

import com.example.tvstream.MainActivity;

import java.util.ArrayList;

public final class EpgRefreshRunnable implements Runnable {
    public final MainActivity activity;
    public final ArrayList channels;
    public final boolean forceRefresh;
    /**
     * Guide-load stamp; UiUpdateRunnable mode 1 publishes only if it still equals
     * activity.guideWindowDays.
     */
    public final int mode;

    public EpgRefreshRunnable(MainActivity activity, ArrayList channels, boolean forceRefresh, int mode) {
        this.activity = activity;
        this.channels = channels;
        this.forceRefresh = forceRefresh;
        this.mode = mode;
    }

    @Override
    public final void run() {
        final ArrayList channels = this.channels;
        final int epoch = this.mode;
        MainActivity activity = this.activity;
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        try {
            // Opens the guide database once before the loop, so its creation happens before any
            // source is processed.
            activity.epgStore.helper.getWritableDatabase();
            for (LibrarySource source : (Iterable<LibrarySource>) channels) {
                // An interrupted thread stops before the next source and posts nothing.
                if (Thread.currentThread().isInterrupted()) return;
                if (!source.kind.startsWith("epg")) continue;
                try {
                    // A failed forced download falls back to the stale check, so the source still
                    // gets its normal update.
                    if (this.forceRefresh && source.kind.equals("epg-url")) {
                        try {
                            activity.epgStore.downloadFeed(source, activity.settings.getBoolean("http", false), activity.userAgent());
                        } catch (Exception refreshFailure) {
                            activity.epgStore.updateIfStale(source);
                        }
                    } else {
                        activity.epgStore.updateIfStale(source);
                    }
                } catch (Exception ignored) {
                }
            }
            activity.runOnUiThread(new UiUpdateRunnable(activity, epoch, 1));
        } catch (OutOfMemoryError ignored) {
        }
    }
}
