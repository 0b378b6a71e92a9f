/*
 * Validates a dialog's text fields when its positive button is pressed. An empty field is marked
 * and the dialog stays open. Only when every field has a value is the dialog dismissed and the
 * values handed to owner.acceptAll in field order.
 */
package app.catalog;

import android.widget.EditText;

public final class InputValidationClickListener implements android.view.View.OnClickListener {
    public final android.app.AlertDialog dialog;
    public final EditText[] inputs;
    public final boolean requireLast;
    public final Action owner;

    public InputValidationClickListener(Action owner, android.app.AlertDialog dialog, boolean requireLast, EditText[] inputs) {
        this.inputs = inputs;
        this.requireLast = requireLast;
        this.dialog = dialog;
        this.owner = owner;
    }

    @Override
    public final void onClick(android.view.View view) {
        final EditText[] fields = this.inputs;
        final String[] values = new String[fields.length];
        // The check stops at the first empty field. For fields "  Alice " and "" the values are
        // "Alice" and "", so only the second field is marked.
        for (int i = 0; i < fields.length; i++) {
            // The last field is taken verbatim when requireLast is set.
            String value = (this.requireLast && i == fields.length - 1) ? fields[i].getText().toString()
                    : fields[i].getText().toString().trim();
            values[i] = value;
            // With requireLast set, a last field holding only spaces is not trimmed and so passes
            // as non-empty.
            if (value.isEmpty()) {
                fields[i].setError("Required");
                return;
            }
        }
        // The dialog is dismissed before acceptAll runs, and only when every field passed.
        this.dialog.dismiss();
        this.owner.acceptAll(values);
    }
}
