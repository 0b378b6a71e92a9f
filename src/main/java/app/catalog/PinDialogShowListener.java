/*
 * Once the PIN dialog is shown, replaces its positive button's click handler with a
 * PinSubmitListener carrying the dialog, input, activity, action and stored PIN.
 */
package app.catalog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.example.tvstream.MainActivity;

public final class PinDialogShowListener implements DialogInterface.OnShowListener {
    public final MainActivity activity;

    public final AlertDialog dialog;

    public final EditText input;

    public final String pin;

    public final Runnable action;

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        MainActivity mainActivity = this.activity;
        // -1 is DialogInterface.BUTTON_POSITIVE. AlertDialog returns its buttons only after it is
        // shown, which is why this runs in onShow. A listener set directly on the button also
        // stops that click from closing the dialog by itself.
        View button = dialog.getButton(-1);
        EditText editText = input;
        String str = pin;
        Runnable runnable = action;
        button.setOnClickListener(new PinSubmitListener(dialog, editText, mainActivity, runnable, str));
    }

    public PinDialogShowListener(AlertDialog dialog, EditText editText, MainActivity mainActivity, Runnable runnable, String str) {
        this.activity = mainActivity;
        this.dialog = dialog;
        this.input = editText;
        this.pin = str;
        this.action = runnable;
    }
}
