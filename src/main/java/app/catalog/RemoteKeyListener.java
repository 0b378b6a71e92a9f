/*
 * Handles remote keys on the channel list. Left and right move focus out of the list. A center or
 * enter press opens the selected item on a short press and its menu on a long press. Every left,
 * right, center and enter event is consumed, so the list does no default handling for them, and
 * all other keys pass through.
 */
package app.catalog;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;

import com.example.tvstream.MainActivity;

public final class RemoteKeyListener implements View.OnKeyListener {
    public final MainActivity activity;

    /**
     * Down time of the current center or enter press, compared against the release time.
     */
    public long downTime;

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) {
                return false;
            }
            // Presses are swallowed while an item is opening, while loading, or when nothing is
            // listed.
            if (this.activity.opening || this.activity.loading || this.activity.visibleItems.isEmpty()) {
                return true;
            }
            // No selection reads as -1 and is clamped to row 0.
            int max = Math.max(0, this.activity.listView.getSelectedItemPosition());
            if (max >= this.activity.visibleItems.size()) {
                return true;
            }
            // Only the first down records its time, and repeats are swallowed.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyEvent.getRepeatCount() != 0) {
                    return true;
                }
                this.downTime = keyEvent.getDownTime();
                return true;
            } else if (keyEvent.getAction() != KeyEvent.ACTION_UP || keyEvent.isCanceled()) {
                return true;
            } else {
                // With a 500 ms timeout, down at 1000 and up at 1600 is 600 ms, so the menu opens;
                // an up at 1300 chooses the item instead.
                if (keyEvent.getEventTime() - this.downTime >= ViewConfiguration.getLongPressTimeout()) {
                    this.activity.showItemMenu((FeedSource) this.activity.visibleItems.get(max));
                    return true;
                }
                this.activity.onItemChosen((FeedSource) this.activity.visibleItems.get(max));
                return true;
            }
        } else if (keyEvent.getAction() != KeyEvent.ACTION_DOWN || keyEvent.getRepeatCount() != 0) {
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Left focuses the nav button of the current section and clears pendingFocus; with
                // no such button the key is still consumed.
                this.activity.pendingFocus = false;
                Button button = (Button) this.activity.navButtons.get(this.activity.currentSection);
                if (button != null) {
                    button.requestFocus();
                    return true;
                }
                return true;
            }
            if (this.activity.fullScreenButton != null) {
                this.activity.fullScreenButton.requestFocus();
            }
            return true;
        }
    }

    public RemoteKeyListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
