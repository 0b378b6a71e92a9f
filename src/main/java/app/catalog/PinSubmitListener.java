/*
 * On a click of the PIN dialog's positive button, reads the entered text and starts a PinCheckTask
 * through the activity's runTask with a "Checking PIN…" label. The stored PIN, dialog, action and
 * input field are passed along.
 */
package app.catalog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.example.tvstream.MainActivity;

public final class PinSubmitListener implements View.OnClickListener {
    public final MainActivity activity;

    public final AlertDialog dialog;

    public final EditText input;

    public final String pin;

    public final Runnable action;

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        EditText editText = input;
        // The text is read at click time, so each press checks whatever is currently typed.
        String entered = editText.getText().toString();
        String stored = pin;
        Runnable runnable = action;
        AlertDialog alertDialog = dialog;
        mainActivity.runTask("Checking PIN…", new PinCheckTask(mainActivity, entered, stored, alertDialog, runnable, editText));
    }

    public PinSubmitListener(AlertDialog alertDialog, EditText editText, MainActivity mainActivity, Runnable runnable, String str) {
        this.activity = mainActivity;
        this.input = editText;
        this.pin = str;
        this.dialog = alertDialog;
        this.action = runnable;
    }
}
