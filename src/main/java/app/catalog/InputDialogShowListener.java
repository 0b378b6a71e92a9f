/*
 * Attaches input validation to a dialog's positive button when the dialog is shown.
 */
package app.catalog;

import android.widget.EditText;

public final class InputDialogShowListener implements android.content.DialogInterface.OnShowListener {
    public final android.app.AlertDialog dialog;
    public final EditText[] inputs;
    public final boolean requireLast;
    public final Action owner;

    public InputDialogShowListener(Action owner, android.app.AlertDialog dialog, boolean requireLast, EditText[] inputs) {
        this.dialog = dialog;
        this.inputs = inputs;
        this.requireLast = requireLast;
        this.owner = owner;
    }

    @Override
    public final void onShow(android.content.DialogInterface dialog) {
        final android.app.AlertDialog handle = this.dialog;
        // Index -1 is AlertDialog.BUTTON_POSITIVE; the button exists only after show. The listener
        // set here replaces the default one, so the dialog stays open until
        // InputValidationClickListener accepts the input.
        handle.getButton(-1).setOnClickListener(new InputValidationClickListener(this.owner, handle, this.requireLast, this.inputs));
    }
}
