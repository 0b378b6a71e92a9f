/*
 * Runs a click action only when no library update is in progress; otherwise it shows a short wait
 * message.
 */
package app.catalog;

import com.example.tvstream.MainActivity;

public final class GuardedClickListener implements android.view.View.OnClickListener {
    public final MainActivity activity;
    public final Runnable onAllowed;

    public GuardedClickListener(MainActivity activity, Runnable onAllowed) {
        this.activity = activity;
        this.onAllowed = onAllowed;
    }

    @Override
    public final void onClick(android.view.View view) {
        MainActivity activity = this.activity;
        // activity.opening is cleared by ErrorReportRunnable and is also checked by
        // ToolbarClickListener before reopening the library.
        if (activity.opening) {
            activity.toast("Finishing your update. Please wait a moment.");
        } else {
            this.onAllowed.run();
        }
    }
}
