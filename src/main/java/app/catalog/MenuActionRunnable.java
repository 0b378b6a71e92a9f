/*
 * Runs one menu or setup action chosen by mode. Several modes build dialogs from the library's
 * group names, and modes 0 and 7 open a text prompt whose answer goes to SourceRefreshTask. Mode 3
 * loads the library, posts ReloadTask on success and ErrorReportRunnable mode 0 on failure. Other
 * modes switch screens, show a toast or open the favorite lists.
 */
package app.catalog;

import com.example.tvstream.MainActivity;

import java.util.HashSet;

public final class MenuActionRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MenuActionRunnable(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        // Modes run from 0 to 9; any other value opens the favorite lists.
        switch (this.mode) {
            case 0:
                activity.importFile("User-Agent", activity.userAgent(), new SourceRefreshTask(activity, 5));
                return;
            case 1:
                // A TreeSet gives sorted group names with duplicates removed, so each category
                // appears once.
                final java.util.TreeSet groups = new java.util.TreeSet<>();
                for (FeedSource channel : activity.library.channels)
                    groups.add(activity.groupName(channel));
                final String[] items = (String[]) groups.toArray(new String[0]);
                // A copy of the stored "hidden" set is edited by the dialog; Cancel discards it
                // and Save passes it to ChoiceHandler mode 2.
                final HashSet hidden = new HashSet(activity.profilePrefs.getStringSet("hidden", java.util.Collections.emptySet()));
                boolean[] checked = new boolean[items.length];
                for (int index = 0; index < items.length; index++)
                    checked[index] = hidden.contains(items[index]);
                new android.app.AlertDialog.Builder(activity).setTitle("Hidden categories · " + activity.profileName(activity.profileId)).setMultiChoiceItems(items, checked, new HiddenCategoryChoiceListener(hidden, items)).setPositiveButton("Save", new ChoiceHandler(activity, hidden, 2)).setNegativeButton("Cancel", null).show();
                return;
            case 2:
                final java.util.TreeSet categoryGroups = new java.util.TreeSet<>();
                for (FeedSource channel : activity.library.channels)
                    categoryGroups.add(activity.groupName(channel));
                final String[] categories = (String[]) categoryGroups.toArray(new String[0]);
                new android.app.AlertDialog.Builder(activity).setTitle("Rename category").setItems(categories, new CategoryDialogListener(activity, categories, 1)).show();
                return;
            case 3:
                try {
                    // On success ReloadTask mode 19 is posted; any Exception or OutOfMemoryError
                    // shows the splash error through ErrorReportRunnable mode 0.
                    activity.library.loadLibrary(new SourceRefreshTask(activity, 2));
                    activity.runOnUiThread(new ReloadTask(activity, 19));
                } catch (Exception error) {
                    activity.runOnUiThread(new ErrorReportRunnable(activity, error, 0));
                } catch (OutOfMemoryError memory) {
                    activity.runOnUiThread(new ErrorReportRunnable(activity, memory, 0));
                }
                return;
            case 4:
                activity.showSourceSetup();
                return;
            case 5:
                // Without any channels there is nothing to show yet.
                if (activity.library.channels.isEmpty()) activity.showSourceSetup();
                else activity.showHome();
                return;
            case 6:
                if (activity.itemsSource.isEmpty()) activity.toast("Categories are loading, or this section is empty.");
                else {
                    final java.util.ArrayList values = new java.util.ArrayList<>();
                    // "All categories" sits at index 0, so the real categories in ChoiceHandler's
                    // list are shifted by one.
                    values.add("All categories");
                    values.addAll(activity.itemsSource);
                    new android.app.AlertDialog.Builder(activity).setTitle("Categories").setItems((CharSequence[]) values.toArray(new String[0]), new ChoiceHandler(activity, values, 1)).show();
                }
                return;
            case 7:
                // The prompt starts empty; SourceRefreshTask mode 1 receives the answer.
                activity.importFile("Profile name", "", new SourceRefreshTask(activity, 1));
                return;
            case 8:
                // Modes 8 and 9 only confirm with a toast.
                activity.toast("PIN saved");
                return;
            case 9:
                activity.toast("Owner PIN saved");
                return;
            default:
                activity.showFavoriteLists();
                return;
        }
    }
}
