package app.storage;

import android.util.JsonWriter;

import app.catalog.FeedSource;
import app.catalog.GuideCache;
import app.catalog.LibrarySource;
import app.catalog.LibraryStore;
import app.catalog.StreamParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Mode 1 copies a downloaded body into the OutputStream target. Mode 2 writes the LibraryStore
 * target as the JSON that loadLibrary reads: a FeedSource's logo field holds its source id and
 * epgId its logo URL.
 */
public final class FileImportListener implements StreamParser {
    public final int mode; public final Object target;
    public FileImportListener(int mode, Object target) { this.mode = mode; this.target = target; }
    @Override public final Object parse(InputStream in, String mime) throws IOException { GuideCache.copyStream(in, (OutputStream) target); return null; }
    public final void write(OutputStream out) throws IOException {
        LibraryStore library = (LibraryStore) target; JsonWriter w = new JsonWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        w.beginObject().name("schema").value(1).name("sources").beginArray();
        for (LibrarySource s : library.sources) w.beginObject().name("id").value(s.id).name("name").value(s.name).name("type").value(s.kind).name("address").value(s.url).name("user").value(s.username).name("password").value(s.password).name("account").value(s.info).endObject();
        w.endArray().name("channels").beginArray();
        for (FeedSource f : library.channels) w.beginObject().name("name").value(f.name).name("group").value(f.group).name("tvgId").value(f.tvgId).name("url").value(f.url).name("kind").value(f.kind).name("source").value(f.logo).name("logo").value(f.epgId).endObject();
        w.endArray().endObject(); w.flush();
    }
}
