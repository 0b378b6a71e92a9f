/*
 * Handles a pick in one of two list dialogs. Mode 0 shows the chosen guide entry's description
 * with buttons to watch the channel in payload or play it full screen. Any other mode selects a
 * favorite list, or starts creating a new list when the last row is picked.
 */
package app.catalog;

import app.tasks.ProgressCallback;

import com.example.tvstream.MainActivity;

public final class SelectionDialogListener implements android.content.DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final java.util.ArrayList items;
    public final Object payload;

    public SelectionDialogListener(MainActivity activity, java.util.ArrayList items, Object payload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.items = items;
        this.payload = payload;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        final Object payload = this.payload;
        final java.util.ArrayList items = this.items;
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                // In mode 0 items holds GuideEntry objects and payload is the channel they belong
                // to.
                GuideEntry entry = (GuideEntry) items.get(which);
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity).setTitle(entry.title);
                String description = entry.description;
                FeedSource channel;
                // Both buttons reuse ChannelActionDialogListener: mode 1 starts a preview, mode 2
                // plays full screen.
                builder.setMessage(description.isEmpty() ? "No description provided" : description).setPositiveButton("Watch channel", new ChannelActionDialogListener(activity, channel = (FeedSource) payload, 1)).setNeutralButton("Full screen", new ChannelActionDialogListener(activity, channel, 2)).setNegativeButton("Close", null).show();
                return;
            default:
                // The last row creates a list; its name prompt hands the payload TreeSet to
                // ProgressCallback mode 4.
                if (which == items.size() - 1) activity.importFile("List name", "", new ProgressCallback(activity, (java.util.TreeSet) payload, 4));
                else {
                    // Any other row becomes the current favorite list, and render() shows its
                    // contents.
                    activity.favoriteList = (String) items.get(which);
                    activity.render();
                }
                return;
            }
    }
}
