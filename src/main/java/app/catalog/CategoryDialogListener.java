/*
 * Handles a tap in a category list dialog. The tapped label is looked up by its index in labels.
 * Mode 0 sends the label through activity.requirePin with a ResultTask. Any other mode opens a
 * "New category name" prompt prefilled with the label and hands the answer to UsbImportTask.
 */
package app.catalog;

import com.example.tvstream.MainActivity;

public final class CategoryDialogListener implements android.content.DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final String[] labels;

    public CategoryDialogListener(MainActivity activity, String[] labels, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.labels = labels;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        final String[] items = this.labels;
        MainActivity activity = this.activity;
        // Mode 1 is used by MenuActionRunnable's "Rename category" dialog; every value other than
        // 0 takes the rename path.
        switch (this.mode) {
            case 0:
                activity.requirePin(items[which], new ResultTask(activity, items, which));
                return;
            default:
                activity.importFile("New category name", items[which], new UsbImportTask(activity, items, which));
                return;
        }
    }
}
