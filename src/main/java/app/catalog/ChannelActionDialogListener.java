/*
 * Handles the choices in a channel's action dialogs. Mode 0 is the long-press item menu, where
 * which selects one of fourteen actions, 0 to 13. Modes 1 and 2 serve the guide-entry dialog
 * buttons and start a preview or full playback. Any other mode is the content-kind picker that
 * menu entry 9 opens. Changes that touch profile preferences or favorites are followed by
 * activity.render() so the list reflects them.
 */
package app.catalog;

import app.tasks.BackgroundTask;

import com.example.tvstream.MainActivity;

public final class ChannelActionDialogListener implements android.content.DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final FeedSource channel;

    public ChannelActionDialogListener(MainActivity activity, FeedSource channel, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        final FeedSource channel = this.channel;
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                switch (which) {
                    case 0:
                        if (channel.url.startsWith("series://")) {
                            activity.showEpisodes(channel);
                        } else {
                            activity.startPreview(channel);
                        }
                        return;
                    case 1:
                        activity.play(channel);
                        return;
                    case 2:
                        // Favorites are stored per list; with favoriteList "Sports" the key is
                        // "favorites.Sports".
                        activity.toggleFavorite("favorites." + activity.favoriteList, MainActivity.itemKey(channel));
                        activity.render();
                        return;
                    case 3:
                        activity.showFavoriteLists();
                        return;
                    case 4:
                        activity.toggleFavorite("pinned", MainActivity.itemKey(channel));
                        activity.render();
                        return;
                    case 5:
                        activity.showSchedule(channel);
                        return;
                    case 6:
                        if (channel.url.startsWith("series://")) {
                            activity.showEpisodes(channel);
                            return;
                        }
                        final String stream = channel.url;
                        // Plain http: streams are refused unless the "http" setting is on; https
                        // and other schemes pass.
                        if (stream.startsWith("http:") && !activity.settings.getBoolean("http", false)) {
                            activity.toast("Enable HTTP in Settings for this source");
                            return;
                        }
                        // The in-app preview is stopped before control passes to an external
                        // player.
                        activity.stopPreview();
                        try {
                            activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW).setDataAndType(android.net.Uri.parse(stream), "video/*"));
                        } catch (android.content.ActivityNotFoundException missing) {
                            activity.toast("Install an external player such as VLC first");
                        }
                        return;
                    case 7:
                        // BackgroundTask mode 5 is started through runUnlocked.
                        activity.runUnlocked(new BackgroundTask(activity, channel, 5));
                        return;
                    case 8:
                        // ChannelFieldSaver modes map to fields: 1 saves the title, 2 the logo URL
                        // and 3 the XMLTV ID.
                        activity.importFile("Title", activity.titleOf(channel), new ChannelFieldSaver(activity, channel, 1));
                        return;
                    case 9:
                        // Reopens this listener in mode 3, so which is used as an index into the
                        // same three labels.
                        new android.app.AlertDialog.Builder(activity).setItems(new String[]{"Live TV", "Movie", "Series"}, new ChannelActionDialogListener(activity, channel, 3)).show();
                        return;
                    case 10:
                        // The prompt is prefilled with any saved "epg." override for this item,
                        // falling back to the channel's own tvgId.
                        activity.importFile("XMLTV channel ID", activity.profilePrefs.getString("epg." + MainActivity.itemKey(channel), channel.tvgId), new ChannelFieldSaver(activity, channel, 3));
                        return;
                    case 11:
                        // Clearing the saved resume position makes the following play start from
                        // the beginning.
                        activity.profilePrefs.edit().remove("resume." + MainActivity.itemKey(channel)).apply();
                        activity.play(channel);
                        return;
                    case 12:
                        activity.importFile("Logo HTTPS URL", channel.epgId, new ChannelFieldSaver(activity, channel, 2));
                        return;
                    case 13:
                        // The item key is stored before the picker opens, so the result for
                        // request code 103 can tell which item the chosen image belongs to.
                        activity.logoTargetKey = MainActivity.itemKey(channel);
                        try {
                            activity.startActivityForResult(new android.content.Intent(android.content.Intent.ACTION_OPEN_DOCUMENT).addCategory(android.content.Intent.CATEGORY_OPENABLE).setType("image/*").addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION | android.content.Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION), 103);
                        } catch (android.content.ActivityNotFoundException missing) {
                            activity.toast("No document picker available");
                        }
                        return;
                }
                // Any which outside 0 to 13 does nothing.
                return;
            case 1:
                activity.startPreview(channel);
                return;
            case 2:
                activity.play(channel);
                return;
            default:
                // which 0, 1 and 2 store "live", "movie" and "series" under "kind." plus the item
                // key; PreferenceChangeListener bumps profileEpoch for "kind." keys.
                activity.profilePrefs.edit().putString("kind." + MainActivity.itemKey(channel), new String[]{"live", "movie", "series"}[which]).apply();
                activity.render();
                return;
        }
    }
}
