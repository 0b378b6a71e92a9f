/*
 * Maps each integer action code to one operation on MainActivity: opening dialogs or screens,
 * moving focus, toggling a boolean preference, clearing playback history, or marking the library
 * ready. Codes for protected actions do no work themselves; they wrap a second ReloadTask or a
 * MenuActionRunnable and pass it to runUnlocked, so the wrapped code runs only through that call.
 * Any code without a case falls to the profiles dialog.
 */
package app.catalog;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.example.tvstream.MainActivity;

/**
 * Runs the menu or settings action selected by its code.
 */
public final class ReloadTask implements Runnable {
    /**
     * Codes 0 to 28 have their own cases; any other value, such as the 29 queued by code 8,
     * reaches the default profiles dialog.
     */
    public final int action;

    public final MainActivity activity;

    public ReloadTask(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (this.action) {
            case 0:
                // DialogActions built with 1 handles the chosen sort option.
                new AlertDialog.Builder(activity).setTitle("Sort titles")
                        .setItems(new String[]{"Name", "Provider order", "Recent"}, new DialogActions(1, activity)).show();
                return;
            case 1:
                activity.refreshList();
                return;
            case 2:
                // Item actions do nothing when no item is selected.
                if (activity.selectedItem != null) {
                    activity.showItemMenu(activity.selectedItem);
                }
                return;
            case 3:
                if (activity.selectedItem != null) {
                    activity.playItem(activity.selectedItem);
                }
                return;
            case 4:
                activity.showMenu();
                return;
            case 5:
                if (activity.listView != null) {
                    activity.listView.requestFocus();
                    // When the list has rows but none is selected, the first row is selected so
                    // focus lands on an item.
                    if (activity.listView.getSelectedItemPosition() < 0 && !activity.visibleItems.isEmpty()) {
                        activity.listView.setSelection(0);
                    }
                }
                return;
            case 6:
                // Code 6 reaches the guide manager only through runUnlocked, which is given code
                // 24.
                activity.runUnlocked(new ReloadTask(activity, 24));
                return;
            case 7:
                activity.showLibrary();
                return;
            case 8:
                activity.runUnlocked(new ReloadTask(activity, 29));
                return;
            case 9: {
                // Only keys starting with recent. or resume. are removed, so other profile
                // settings stay; removals are staged in the editor and written once by apply.
                SharedPreferences.Editor editor = activity.profilePrefs.edit();
                for (String key : activity.profilePrefs.getAll().keySet()) {
                    if (key.startsWith("recent.") || key.startsWith("resume.")) {
                        editor.remove(key);
                    }
                }
                editor.apply();
                activity.showMessage("Playback history cleared for this profile");
                return;
            }
            case 10:
                activity.runUnlocked(new ReloadTask(activity, 22));
                return;
            case 11:
                activity.runUnlocked(new ReloadTask(activity, 20));
                return;
            case 12:
                activity.runUnlocked(new ReloadTask(activity, 21));
                return;
            case 13:
                activity.runUnlocked(new ReloadTask(activity, 27));
                return;
            case 14:
                activity.runUnlocked(new ReloadTask(activity, 28));
                return;
            case 15:
                activity.runUnlocked(new ReloadTask(activity, 23));
                return;
            case 16:
                activity.runUnlocked(new MenuActionRunnable(activity, 0));
                return;
            case 17:
                activity.runUnlocked(new MenuActionRunnable(activity, 1));
                return;
            case 18:
                activity.runUnlocked(new MenuActionRunnable(activity, 2));
                return;
            case 19:
                // Skipped when the activity is finishing or destroyed, so a late completion does
                // not update an activity that is going away.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.loading = false;
                    activity.libraryReady = true;
                    activity.statusLine.setText("Your library is ready.");
                    activity.showLibrary();
                }
                return;
            case 20:
                activity.showFormDialog("Add XMLTV guide", new String[]{"Guide name", "XMLTV URL (.xml or .xml.gz)"},
                        new String[]{"TV guide", "https://"}, false, new SourceRefreshTask(activity, 4));
                return;
            case 21:
                activity.reloadSources(true);
                return;
            case 22:
                activity.showSourceManager();
                return;
            case 23:
                // Toggles by writing the inverse of the current value, which defaults to false,
                // then redraws settings to show it.
                activity.settings.edit().putBoolean("http", !activity.settings.getBoolean("http", false)).apply();
                activity.showSettings();
                return;
            case 24:
                activity.showGuideManager();
                return;
            case 25:
                activity.runUnlocked(new MenuActionRunnable(activity, 4));
                return;
            case 26:
                activity.runUnlocked(new MenuActionRunnable(activity, 5));
                return;
            case 27:
                activity.runTask("Refreshing sources and guides\u2026", new SourceRefreshTask(activity, 3));
                return;
            case 28:
                activity.settings.edit().putBoolean("epgOnOpen", !activity.settings.getBoolean("epgOnOpen", false)).apply();
                activity.showSettings();
                return;
            default:
                // Reached by code 8 through code 29, and by any other code without a case.
                new AlertDialog.Builder(activity).setTitle("Profiles & parental controls")
                        .setItems(new String[]{"Create profile", "Set/change active profile PIN",
                                "Set/change Owner PIN", "Rename active profile", "Delete active profile"},
                                new DialogActions(4, activity))
                        .setNegativeButton("Close", null).show();
                return;
        }
    }
}
