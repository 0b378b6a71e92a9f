/*
 * Keeps a set of hidden category names in step with the checkboxes of a multi-choice dialog.
 */
package app.catalog;

import java.util.HashSet;

public final class HiddenCategoryChoiceListener implements android.content.DialogInterface.OnMultiChoiceClickListener {
    public final HashSet selected;
    public final String[] labels;

    public HiddenCategoryChoiceListener(HashSet selected, String[] labels) {
        this.selected = selected;
        this.labels = labels;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which, boolean checked) {
        final HashSet target = this.selected;
        final String[] choices = this.labels;
        // The set is the copy built in MenuActionRunnable mode 1, so checking and unchecking
        // change nothing stored until Save passes it to ChoiceHandler.
        if (checked) target.add(choices[which]);
        else target.remove(choices[which]);
    }
}
