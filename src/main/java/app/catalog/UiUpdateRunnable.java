/*
 * Applies the outcome of a background load on the UI thread. Mode 0 reports a failed section load
 * and resets loading. Any other mode publishes guide data from EpgRefreshRunnable and refreshes
 * the visible rows when the Guide section is showing.
 */
package app.catalog;

import com.example.tvstream.MainActivity;

public final class UiUpdateRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    /**
     * In mode 0 this is a request stamp compared with requestId; in the guide mode it is compared
     * with guideWindowDays.
     */
    public final int position;

    public UiUpdateRunnable(MainActivity activity, int position, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        final int epoch = this.position;
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                // Failures of superseded requests are ignored.
                if (epoch != activity.requestId || activity.isFinishing() || activity.isDestroyed()) return;
                // Clearing loading lets row clicks and long presses work again.
                activity.loading = false;
                if (activity.statusLine != null)
                    activity.statusLine.setText("Couldn’t open this section. Choose it again to retry.");
                if (activity.emptyView != null)
                    activity.emptyView.setText("Choose this section again to retry.");
                return;
            default:
                // Only the most recent guide load may publish its data.
                if (activity.isFinishing() || activity.isDestroyed() || epoch != activity.guideWindowDays) return;
                // Publishing the store and incrementing guideWindowDays together means a later
                // post carrying the old value is ignored: with value 4 the data is published and
                // the counter becomes 5.
                activity.guideByKey = activity.epgStore;
                ++activity.guideWindowDays;
                // Rows are redrawn only while settings are closed and the Guide section is
                // current.
                if (!activity.settingsOpen && activity.currentSection.equals("Guide")) activity.refreshVisibleRows();
                return;
        }
    }
}
