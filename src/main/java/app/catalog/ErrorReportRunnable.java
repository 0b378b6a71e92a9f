/*
 * Reports a failure on the UI thread in one of two ways. Mode 0 turns the splash screen into an
 * error state with the error's description and a focused retry button. Any other mode re-enables
 * the list, sets a status line and shows an alert with the description. Both modes clear
 * activity.opening, so guarded controls respond again.
 */
package app.catalog;

import android.view.View;

import app.util.Drawables;

import com.example.tvstream.MainActivity;

public final class ErrorReportRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final Throwable error;

    public ErrorReportRunnable(MainActivity activity, Throwable error, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final void run() {
        final Throwable error = this.error;
        MainActivity activity = this.activity;
        // Mode 0 comes from library loading in MenuActionRunnable; every other value takes the
        // general path.
        switch (this.mode) {
            case 0:
                // A finishing or destroyed activity gets no splash update.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                activity.opening = false;
                activity.splashProgress.setVisibility(View.GONE);
                activity.splashStatus.setText("We couldn’t open your saved library.\n" + Drawables.describe(error) + "\nYour saved accounts have not been deleted.");
                // Focusing the retry button lets it be activated without first moving focus.
                activity.retryButton.setVisibility(View.VISIBLE);
                activity.retryButton.requestFocus();
                return;
            default:
                // State is reset before the lifecycle check, so opening and the list are restored
                // even when no dialog can be shown.
                activity.opening = false;
                if (activity.listView != null) {
                    activity.listView.setEnabled(true);
                }
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (activity.statusLine != null) {
                    activity.statusLine.setText("Operation failed; existing saved content was kept.");
                }
                // DialogActions mode 0 handles the OK button.
                new android.app.AlertDialog.Builder(activity).setTitle("Could not complete operation").setMessage(Drawables.describe(error)).setPositiveButton("OK", new DialogActions(0, activity)).show();
                return;
            }
    }
}
