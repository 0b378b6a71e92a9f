package app.browse;

import android.app.AlertDialog;

import app.catalog.ChoiceHandler;
import app.catalog.FeedSource;
import app.catalog.GuideCache;

import com.example.tvstream.MainActivity;

import java.util.ArrayList;

/** Mode 3 installs the guide after refresh-all and names failed sources. Mode 2 lists a series' episodes. */
public final class ChannelLoadRunnable implements Runnable {
    public final MainActivity activity; public final Object data; public final Object extra; public final int mode;
    public ChannelLoadRunnable(MainActivity activity, Object data, Object extra, int mode) { this.activity = activity; this.data = data; this.extra = extra; this.mode = mode; }
    @Override public final void run() {
        MainActivity a = activity;
        switch (mode) {
            case 2: { ArrayList<FeedSource> episodes = (ArrayList<FeedSource>) data; FeedSource series = (FeedSource) extra;
                if (episodes.isEmpty()) { a.showMessage("No episodes are available for this series yet."); return; }
                String[] labels = new String[episodes.size()]; for (int i = 0; i < labels.length; i++) labels[i] = episodes.get(i).group + " · " + episodes.get(i).name;
                new AlertDialog.Builder(a).setTitle(a.titleOf(series)).setItems(labels, new ChoiceHandler(a, episodes, 0)).setNegativeButton("Close", null).show(); return; }
            default: { ArrayList<String> failed = (ArrayList<String>) extra;
                a.guideByKey = (GuideCache) data; a.guideWindowDays++; a.render();
                a.showMessage(failed.isEmpty() ? "All sources and guides are up to date." : "These sources could not be refreshed: " + String.join(", ", failed)); }
        }
    }
}
