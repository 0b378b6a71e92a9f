/*
 * Handles two toolbar buttons: mode 0 opens the library unless it is already opening, and any
 * other mode closes the activity.
 */
package app.catalog;

import com.example.tvstream.MainActivity;

public final class ToolbarClickListener implements android.view.View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public ToolbarClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View view) {
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                // The opening flag blocks a second open while one is in progress.
                if (!activity.opening) activity.openLibrary();
                return;
            default:
                activity.finish();
                return;
        }
    }
}
