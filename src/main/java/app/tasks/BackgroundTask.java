package app.tasks;

import app.catalog.ChannelFieldSaver;
import app.catalog.FeedSource;

import com.example.tvstream.MainActivity;

/** Mode 5 is the channel menu's "Change category" prompt, saved through ChannelFieldSaver mode 0. */
public final class BackgroundTask implements Runnable {
    public final MainActivity activity; public final FeedSource channel; public final int mode;
    public BackgroundTask(MainActivity activity, FeedSource channel, int mode) { this.activity = activity; this.channel = channel; this.mode = mode; }
    @Override public final void run() { activity.importFile("Category", activity.groupName(channel), new ChannelFieldSaver(activity, channel, 0)); }
}
