package app.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import androidx.media3.common.PlaybackException;

import app.catalog.CategoryHandler;
import app.catalog.ChannelParser;
import app.catalog.FeedSource;
import app.catalog.ImportException;
import app.catalog.LibrarySource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/** Row backgrounds, user-facing error texts and the provider account import. */
public abstract class Drawables {
    public static GradientDrawable roundedBackground(Context context, int colour, int radiusDp) { GradientDrawable d = new GradientDrawable(); d.setColor(colour); d.setCornerRadius(radiusDp * context.getResources().getDisplayMetrics().density); return d; }

    public static GradientDrawable highlightBackground(Context context, int fill, int stroke) { GradientDrawable d = roundedBackground(context, fill, 12); d.setStroke(Math.round(2 * context.getResources().getDisplayMetrics().density), stroke); return d; }

    /** An ImportException shows its own text; other failures get a plain sentence. */
    public static String describe(Throwable error) {
        if (error instanceof ImportException) return ((ImportException) error).source;
        if (error instanceof UnknownHostException) return "The server could not be found. Check the address and the network.";
        if (error instanceof SocketTimeoutException) return "The server did not answer in time. Try again later.";
        if (error instanceof ConnectException) return "The server refused the connection. Check the address and port.";
        if (error instanceof FileNotFoundException) return "The file could not be opened.";
        if (error instanceof JSONException || error instanceof SAXException) return "The server sent data that could not be read.";
        if (error instanceof OutOfMemoryError) return "There is not enough memory for this list.";
        return error.getMessage() != null && error instanceof IOException ? error.getMessage() : "Something went wrong (" + error.getClass().getSimpleName() + ").";
    }

    public static String errorMessage(PlaybackException error) {
        switch (error.errorCode) {
            case PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS: return "The stream server refused this video (" + error.getMessage() + ").";
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED: return "The stream server could not be reached.";
            case PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND: return "This video could not be found.";
            default: return error.getCause() != null && error.getCause().getMessage() != null ? error.getCause().getMessage() : "This video couldn't play.";
        }
    }

    /** The account's server address without trailing slashes. */
    public static String serverBase(LibrarySource source) { String base = source.url.trim(); while (base.endsWith("/")) base = base.substring(0, base.length() - 1); return base; }

    public static String credentialsQuery(LibrarySource source) { return "username=" + URLEncoder.encode(source.username, StandardCharsets.UTF_8) + "&password=" + URLEncoder.encode(source.password, StandardCharsets.UTF_8); }

    /** Account information first (a refused login fails), then categories and titles of each kind. */
    public static ArrayList<FeedSource> loadXtreamChannels(LibrarySource source, boolean allowHttp, String userAgent) throws IOException, JSONException {
        String api = serverBase(source) + "/player_api.php?" + credentialsQuery(source);
        JSONObject user = new JSONObject((String) Assertions.fetch(api, allowHttp, userAgent, (in, mime) -> Assertions.readString(in))).optJSONObject("user_info");
        if (user == null || !"1".equals(user.optString("auth"))) throw new ImportException("The provider refused this username or password.");
        source.info = user.toString();
        ArrayList<FeedSource> channels = new ArrayList<>(); String[][] kinds = {{"live", "get_live_categories", "get_live_streams"}, {"movie", "get_vod_categories", "get_vod_streams"}, {"series", "get_series_categories", "get_series"}};
        for (String[] k : kinds) { HashMap categories = new HashMap();
            Assertions.fetch(api + "&action=" + k[1], allowHttp, userAgent, new CategoryHandler(categories)); Assertions.fetch(api + "&action=" + k[2], allowHttp, userAgent, new ChannelParser(k[0], source, k[0], categories, channels)); }
        return channels;
    }
}
