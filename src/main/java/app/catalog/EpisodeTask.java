/*
 * Serves three unrelated roles through three untyped fields whose contents depend on the caller:
 * checking a pair of entered PINs before a protection task, loading a series' episodes, and
 * creating a preference-backed media DataSource. Each method casts the fields to the types its
 * role expects, so only the method that matches the values passed in should be called.
 */
package app.catalog;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.media3.datasource.DataSource;

import app.browse.ChannelLoadRunnable;
import app.browse.ItemComparator;
import app.xtream.XtreamClient;

import com.example.tvstream.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import settings.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EpisodeTask
        implements Action,
        ThrowingTask,
        DataSource.Factory {
    public final Object context;
    public final Object data;
    public final Object payload;

    public EpisodeTask(Object context, Object data, Object payload) {
        this.context = context;
        this.data = data;
        this.payload = payload;
    }

    @Override
    public void acceptAll(String[] pins) {
        MainActivity activity = (MainActivity) this.context;
        // Both entries must be the same 4 to 12 digits: 1234 and 1234 pass, while 123 and 123 or
        // 1234 and 1243 show the error.
        if (pins[0].matches("[0-9]{4,12}") && pins[0].equals(pins[1])) {
            activity.runTask("Protecting profile…", new TrackSelectionTask(activity, pins, (String) this.data, (Runnable) this.payload, 1));
            return;
        }
        activity.showMessage("Use matching PINs with 4–12 digits");
    }

    @Override
    public Runnable run() throws IOException, JSONException {
        MainActivity activity = (MainActivity) this.context;
        FeedSource series = (FeedSource) this.payload;
        // strip the "series://" prefix
        String seriesId = series.url.substring(9);
        boolean useHttp = activity.settings.getBoolean("http", false);
        String userAgent = activity.userAgent();
        // Checked before any request, so a malformed id never reaches the query string.
        if (!seriesId.matches("[0-9]+")) {
            throw new IllegalArgumentException();
        }
        LibrarySource source = (LibrarySource) this.data;
        String response = XtreamClient.request(source, "get_series_info&series_id=".concat(seriesId), useHttp, userAgent);
        // The response must hold an episodes object keyed by season; a missing key throws
        // JSONException.
        JSONObject episodes = new JSONObject(response).getJSONObject("episodes");
        ArrayList<FeedSource> items = new ArrayList<>();
        ArrayList<String> seasons = new ArrayList<>();
        Iterator<String> keys = episodes.keys();
        while (keys.hasNext()) {
            seasons.add(keys.next());
        }
        // JSON key order is not fixed, so season keys are collected and sorted to give a stable
        // order.
        Collections.sort(seasons, new ItemComparator(3));
        for (String season : seasons) {
            JSONArray options = episodes.getJSONArray(season);
            int index = 0;
            while (index < options.length()) {
                JSONObject episode = options.getJSONObject(index);
                // Incrementing first makes fallback titles 1-based within each season: an untitled
                // first episode becomes Episode 1.
                index++;
                String title = episode.optString("title", "Episode " + index);
                String group = "Season " + season;
                // Every episode needs an id; getString throws JSONException if one lacks it, which
                // aborts the whole load.
                String url = XtreamClient.buildStreamUrl(source, "series", episode.getString("id"),
                        episode.optString("container_extension", "mp4"));
                FeedSource value = new FeedSource(title, group, "", url, "series");
                value.logo = source.id;
                value.epgId = episode.optString("stream_icon", episode.optString("cover"));
                items.add(value);
            }
        }
        // The UI update is returned as a Runnable for the caller to run, carrying the episode list
        // and the parent series.
        return new ChannelLoadRunnable(activity, items, series, 2);
    }

    @Override
    public DataSource createDataSource() {
        return new PreferenceDataSource((Activity) this.context, (Settings) this.data, (SharedPreferences) this.payload);
    }
}
