/*
 * Applies a text value entered by the user in one of two ways, set by the constructor. It either
 * renames every library item in a group through per-item profile overrides, or builds a source
 * from a picked file Uri and then imports it as a guide or connects it as a source.
 */
package app.catalog;

import android.content.SharedPreferences;
import android.net.Uri;

import com.example.tvstream.MainActivity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;

/**
 * One object covers two modes chosen by the constructor: 0 renames a group, 1 turns a picked
 * file into a source or guide.
 */
public final class UsbImportTask implements ValueCallback {
    public final int mode;

    /**
     * In mode 0 this is an index into the groups array; in mode 1 it is a request code, where 102
     * means guide import.
     */
    public final int code;

    public final Object target;

    public final Object extra;

    public UsbImportTask(MainActivity activity, int code, Uri uri) {
        this.mode = 1;
        this.target = activity;
        this.code = code;
        this.extra = uri;
    }

    public UsbImportTask(MainActivity activity, String[] groups, int code) {
        this.mode = 0;
        this.target = activity;
        this.extra = groups;
        this.code = code;
    }

    @Override
    public void accept(String text) {
        Object extra = this.extra;
        int code = this.code;
        Object target = this.target;
        switch (this.mode) {
            case 0: {
                // Rename a group: move its items and keep its hidden state
                MainActivity activity = (MainActivity) target;
                String[] groups = (String[]) extra;
                SharedPreferences.Editor editor = activity.profilePrefs.edit();
                Iterator iterator = activity.library.channels.iterator();
                while (iterator.hasNext()) {
                    FeedSource channel = (FeedSource) iterator.next();
                    // Each matching item gets a group.<itemKey> override holding the new name; the
                    // channel list itself is not changed.
                    if (activity.groupName(channel).equals(groups[code])) {
                        editor.putString("group." + MainActivity.itemKey(channel), text);
                    }
                }
                // The stored set is copied because Android forbids changing a set returned by
                // getStringSet.
                HashSet<String> set = new HashSet<>(activity.profilePrefs.getStringSet("hidden", Collections.emptySet()));
                // Hidden state follows the rename only if the old name was hidden: hidden {News}
                // renamed to Headlines becomes {Headlines}.
                if (set.remove(groups[code])) {
                    set.add(text);
                    editor.putStringSet("hidden", set);
                }
                editor.apply();
                activity.refreshList();
                return;
            }
            default: {
                MainActivity activity = (MainActivity) target;
                // Each import gets a fresh random UUID, with type epg-file for code 102 and file
                // otherwise.
                LibrarySource source = new LibrarySource(UUID.randomUUID().toString(), text, code == 102 ? "epg-file" : "file",
                        ((Uri) extra).toString(), "", "");
                if (code == 102) {
                    activity.importGuide(source);
                } else {
                    activity.connectSource(source);
                }
                return;
            }
        }
    }
}
