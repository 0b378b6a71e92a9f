/*
 * Shows a status text on MainActivity's UI thread. Modes 0 and 1 both pass the text to
 * showSection. Any other mode sets the splash status, but only while the activity is alive and the
 * library is not yet ready.
 */
package app.catalog;

import com.example.tvstream.MainActivity;

/** Posts a status text to MainActivity on the UI thread. */
public final class UiUpdateTask implements Runnable {
        public final MainActivity activity;
        public final String text;
        public UiUpdateTask(MainActivity activity, String text, int mode) { this.activity = activity; this.text = text; this.mode = mode; }
        public final int mode;
        @Override public final void run() {
            switch (mode) {
                case 1:
                    activity.showSection(text);
                    break;
                case 0:
                    activity.showSection(text);
                    break;
                default:
                    if (!activity.isFinishing() && !activity.isDestroyed() && !activity.libraryReady) activity.splashStatus.setText(text);
                    break;
            }
        }
    }
