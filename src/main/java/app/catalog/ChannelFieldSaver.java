/*
 * Stores one per-channel override the user typed into the profile preferences, then redraws the
 * screen. The key is a prefix chosen by mode, joined to MainActivity.itemKey of the channel.
 */
package app.catalog;

import com.example.tvstream.MainActivity;

public final class ChannelFieldSaver implements ValueCallback {
    public final int mode;
    public final MainActivity activity;
    public final FeedSource channel;
    public ChannelFieldSaver(MainActivity activity,FeedSource channel,int mode){this.mode=mode;this.activity=activity;this.channel=channel;}
    /**
     * Mode 0 writes group, 1 writes name and 2 writes logo. Any other mode writes an epg mapping,
     * but only if guideByKey holds the ID. Otherwise it shows a message, and nothing is stored or
     * redrawn.
     */
    @Override public final void accept(String value) { switch(mode){ case 0: { MainActivity activity=this.activity; activity.profilePrefs.edit().putString("group."+MainActivity.itemKey(channel),value).apply();activity.render();break; }case 1: { MainActivity activity=this.activity; activity.profilePrefs.edit().putString("name."+MainActivity.itemKey(channel),value).apply();activity.render();break; }case 2: { MainActivity activity=this.activity; activity.profilePrefs.edit().putString("logo."+MainActivity.itemKey(channel),value).apply();activity.render();break; }default: { MainActivity activity=this.activity;if(!activity.guideByKey.containsKey(value))activity.showMessage("This ID has no imported guide data");else{activity.profilePrefs.edit().putString("epg."+MainActivity.itemKey(channel),value).apply();activity.render();}}}}
}
