/*
 * Turns each catalog item into a FeedSource added to the shared channels list, using the
 * categories map that CategoryHandler fills to find group names. parse streams the catalog into a
 * copy that shares those collections, and onItem builds one entry for each item whose id is
 * numeric.
 */
package app.catalog;

import app.xtream.XtreamClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public final class ChannelParser implements CatalogCallback, StreamParser {
    public final String type;

    public final LibrarySource source;

    public final String basePath;

    public final HashMap categories;

    public final ArrayList channels;

    public ChannelParser(String type, LibrarySource source, String basePath, HashMap categories, ArrayList channels) {
        this.type = type;
        this.source = source;
        this.basePath = basePath;
        this.categories = categories;
        this.channels = channels;
    }

    @Override
    public Object parse(InputStream stream, String name) throws IOException {
        CatalogParser.parseCatalog(stream, new ChannelParser(this.type, this.source, this.basePath, this.categories, this.channels));
        return null;
    }

    @Override
    public void onItem(HashMap item) {
        String id = CatalogParser.getString(item, this.type.equals("series") ? "series_id" : "stream_id", "");
        // Items with a missing or non-numeric id are dropped without error.
        if (!id.matches("[0-9]+")) {
            return;
        }
        String extension = CatalogParser.getString(item, "container_extension", "mp4");
        String url;
        if (this.type.equals("series")) {
            url = "series://".concat(id);
        } else {
            url = XtreamClient.buildStreamUrl(source, basePath, id, this.type.equals("live") ? "m3u8" : extension);
        }
        String categoryId = CatalogParser.getString(item, "category_id", "");

        // A category id that is not in the map falls back to Ungrouped.
        FeedSource value = new FeedSource(CatalogParser.getString(item, "name", "Untitled"),
                categories.containsKey(categoryId) ? (String) categories.get(categoryId) : "Ungrouped",
                CatalogParser.getString(item, "epg_channel_id", ""), url, basePath);
        value.logo = source.id;
        // The icon comes from stream_icon, else cover, else empty.
        value.epgId = CatalogParser.getString(item, "stream_icon", CatalogParser.getString(item, "cover", ""));
        channels.add(value);
    }
}
