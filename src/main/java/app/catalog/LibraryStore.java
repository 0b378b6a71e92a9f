/*
 * Keeps the in-memory lists of account sources and channels, turns imported playlist text (JSON,
 * XSPF, HLS or M3U) into FeedSource lists, and stores the library as AES-GCM encrypted JSON in
 * library.enc. loadLibrary streams and decrypts that file into temporary lists and swaps them in
 * only after the whole document has parsed and the schema is 1. If loading fails, the loading flag
 * stays set, and saveLibrary then refuses to overwrite the file. replaceSource changes the lists
 * and then saves, and it restores the old lists if the save fails. version goes up after each
 * successful load or save.
 */
package app.catalog;

import android.os.SystemClock;
import android.util.AtomicFile;
import android.util.JsonReader;
import android.util.JsonToken;

import app.storage.FileImportListener;
import app.tasks.ProgressCallback;
import app.util.Assertions;

import com.example.tvstream.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class LibraryStore {
    public final ArrayList<LibrarySource> sources = new ArrayList<>();
    /**
     * Each channel's logo field holds the id of its owning source; replaceSource matches on it,
     * and loadLibrary fills it from the "source" key.
     */
    public final ArrayList<FeedSource> channels = new ArrayList<>();
    /**
     * Set at the start of loadLibrary and cleared only when the load succeeds; while it is true,
     * saveLibrary throws.
     */
    public boolean loading;
    /**
     * Volatile counter bumped after each successful load or save, so other threads can see that
     * the library changed.
     */
    public volatile long version;
    public final MainActivity activity;

    public LibraryStore(MainActivity activity) { this.activity = activity; }

    /**
     * Picks the format in order: a leading [ or { means JSON, a leading < means XSPF/XML, HLS tags
     * mean a single stream, and anything else is parsed as M3U lines. The test uses the text with
     * its BOM removed and trimmed.
     */
    public static List<FeedSource> parsePlaylist(String text, String base)
            throws IOException, ParserConfigurationException, JSONException, SAXException {
        String content = text.replace("\ufeff", "").trim();
        if (content.startsWith("[") || content.startsWith("{")) {
            // Accepts either a top-level array or an object with a "channels" array.
            JSONArray entries = content.trim().startsWith("[") ? new JSONArray(text) : new JSONObject(text).getJSONArray("channels");
            ArrayList<FeedSource> out = new ArrayList<>();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject o = entries.getJSONObject(i);
                String u = o.getString("url");
                // Entries whose url is not http(s) with a host are dropped without error.
                if (isHttpUrl(u)) {
                    // The type defaults to GuideUtils.classify of the group and URL; any value
                    // other than live, movie or series becomes "live", e.g. "radio" → "live".
                    String g = o.optString("group", "Ungrouped"), t = o.optString("type", GuideUtils.classify(g, u));
                    if (!Arrays.asList("live", "movie", "series").contains(t)) { t = "live"; }
                    // The default name uses the 1-based array position, so skipped entries still
                    // count: a nameless third entry is "Channel 3" even if the first was dropped.
                    // The entry's "logo" value is stored in epgId.
                    FeedSource feed = new FeedSource(o.optString("name", "Channel " + (i + 1)), g, o.optString("tvg_id"), u, t);
                    feed.epgId = o.optString("logo");
                    out.add(feed);
                }
            }
            if (out.isEmpty()) { throw new IOException("No playable entries"); }
            return out;
        }
        if (content.startsWith("<")) {
            ArrayList<FeedSource> out = new ArrayList<>();
            SAXParserFactory f = SAXParserFactory.newInstance();
            // External general and parameter entities are turned off, and an EmptyEntityResolver
            // is installed; PlaylistHandler adds tracks to out, using base to resolve locations.
            f.setNamespaceAware(true);
            f.setFeature("http://xml.org/sax/features/external-general-entities", false);
            f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            XMLReader r = f.newSAXParser().getXMLReader();
            r.setEntityResolver(new EmptyEntityResolver(0));
            r.setContentHandler(new PlaylistHandler(base, out));
            r.parse(new InputSource(new StringReader(content)));
            if (out.isEmpty()) { throw new IOException("No playable XSPF tracks"); }
            return out;
        }
        // An HLS media or master playlist is kept as one feed pointing at the playlist URL itself,
        // so it needs base and fails when imported as pasted text.
        if (content.contains("#EXT-X-TARGETDURATION") || content.contains("#EXT-X-STREAM-INF")) {
            if (base == null) { throw new IOException("Import an HLS stream by URL"); }
            return Collections.singletonList(new FeedSource("HLS stream", "Ungrouped", "", base));
        }
        // M3U state: seen removes duplicate resolved URLs, and name/logo/group/epg carry from an
        // #EXTINF line to the next URL line.
        ArrayList<FeedSource> out = new ArrayList<>(); HashSet<String> seen = new HashSet<>();
        BufferedReader reader = new BufferedReader(new StringReader(text)); String line, name=null, logo="", group="Ungrouped", epg="";
        // Non-comment lines are URLs, resolved against base when one is given. A URL is kept only
        // if it is http(s) with a host and not seen before, and a line that fails to parse is
        // ignored. After each URL line the metadata resets, so a URL with no #EXTINF becomes
        // "Channel n" with n = out.size()+1. #EXTGRP applies only after an #EXTINF, while name is
        // non-null.
        while ((line = reader.readLine()) != null) {
            line = line.replace("\ufeff", "").trim();
            if (line.startsWith("#EXTINF:")) {
                // The title follows the first comma outside quoted attribute values.
                boolean s=false; int c=-1; for (int i=0;i<line.length();i++){ if(line.charAt(i)=='"'){s=!s;} if(line.charAt(i)==','&&!s){c=i;break;} }
                // With no unquoted comma, the name is "Channel" and the whole line is searched for
                // attributes. For example, in #EXTINF:-1 tvg-name="A, B",CNN the quoted comma is
                // skipped and the name is "CNN".
                name=c<0?"Channel":line.substring(c+1).trim(); String attr=c<0?line:line.substring(0,c); logo=""; group="Ungrouped"; epg="";
                Matcher m=GuideUtils.attributePattern.matcher(attr);
                // tvg-name is used only when the text after the comma is empty.
                while(m.find()){ if(m.group(1).equals("tvg-logo")) logo=m.group(2); if(m.group(1).equals("group-title")) group=m.group(2); if(m.group(1).equals("tvg-id")) epg=m.group(2); if(m.group(1).equals("tvg-name")&&name.isEmpty()) name=m.group(2); }
            } else if (line.startsWith("#EXTGRP:") && name != null) { group=line.substring(8).trim(); }
            else if (line.isEmpty() || line.startsWith("#")) {}
            else { try{ URI u=base==null?new URI(line):new URI(base).resolve(line); if(("http".equalsIgnoreCase(u.getScheme())||"https".equalsIgnoreCase(u.getScheme()))&&u.getHost()!=null&&seen.add(u.toString())){ FeedSource feed=new FeedSource(name==null||name.isEmpty()?"Channel "+(out.size()+1):name,group.isEmpty()?"Ungrouped":group,epg,u.toString()); feed.epgId=logo; out.add(feed);} }catch(Exception ignore){} name=null; group="Ungrouped"; logo=""; epg=""; }
        }
        if(out.isEmpty()){ throw new IOException("No HTTP(S) channels"); }
        return out;
    }
    public static boolean isHttpUrl(String url) {
        // True only for an http or https scheme (any case) with a host; "http:foo" has no host and
        // gives false, and a parse failure also gives false.
        try { URI u=new URI(url); return u.getHost()!=null&&("https".equalsIgnoreCase(u.getScheme())||"http".equalsIgnoreCase(u.getScheme())); }
        catch(Exception ignore){ return false; }
    }

    public final void loadLibrary(SourceRefreshTask task)
            throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException,
            NoSuchPaddingException {
        // A one-element array so the loop below and the ProgressCallback share one throttle
        // timestamp.
        long[] lastUiUpdate = {0L};
        // With neither the file nor its .bak backup present, this returns and leaves the lists and
        // the loading flag untouched; AtomicFile.openRead reads from the backup when one exists.
        File f = new File(activity.getFilesDir(), "library.enc"); if (!f.exists() && !new File(f.getPath() + ".bak").exists()) { return; }
        loading=true; int v=1; ArrayList<LibrarySource> loadedSources = new ArrayList<>(); ArrayList<FeedSource> loadedChannels = new ArrayList<>();
        // Mode 2 makes UiUpdateTask write to the splash status text.
        task.activity.runOnUiThread(new UiUpdateTask(task.activity, "Opening your saved library…", 2));
        ProgressCallback progress = new ProgressCallback(lastUiUpdate, task, 3);
        // 1<<17 = 131,072-byte read buffer.
        BufferedInputStream in=new BufferedInputStream(new AtomicFile(f).openRead(),1<<17); DecryptingInputStream decrypted;
        // File layout: one byte that must be 12, then that many IV bytes, then GCM ciphertext with
        // a 128-bit tag, which matches what saveLibrary writes. If the header check or cipher
        // setup fails, the raw stream is closed before the error is rethrown.
        try { int ivLength=in.read(); if(ivLength!=12){throw new IOException("Invalid encrypted library");} byte[] iv=new byte[ivLength]; new DataInputStream(in).readFully(iv); Cipher cipher=Cipher.getInstance("AES/GCM/NoPadding"); cipher.init(Cipher.DECRYPT_MODE,Assertions.getKey(),new GCMParameterSpec(128,iv)); decrypted=new DecryptingInputStream(in,cipher,progress,f); }
        catch (Exception error) { in.close(); throw error; }
        try {
        try (JsonReader r = new JsonReader(new BufferedReader(new InputStreamReader(decrypted,StandardCharsets.UTF_8)))) {
            r.beginObject();
            while (r.hasNext()) {
                String name = r.nextName();
                if (name.equals("schema")) {
                    // The schema value is only recorded here; it is checked after the whole
                    // document has parsed.
                    v = r.nextInt();
                } else if (name.equals("sources")) {
                    r.beginArray();
                    while (r.hasNext()) {
                        HashMap<String, String> item = CatalogParser.readObject(r, null);
                        // Missing fields get defaults, e.g. type "url" and name "Account".
                        LibrarySource source = new LibrarySource(CatalogParser.getString(item, "id", ""), CatalogParser.getString(item, "name", "Account"), CatalogParser.getString(item, "type", "url"), CatalogParser.getString(item, "address", ""), CatalogParser.getString(item, "user", ""), CatalogParser.getString(item, "password", ""));
                        source.info = CatalogParser.getString(item, "account", "");
                        loadedSources.add(source);
                    }
                    r.endArray();
                } else if (name.equals("channels")) {
                    r.beginArray();
                    while (r.hasNext()) {
                        HashMap<String, String> item = CatalogParser.readObject(r, null);
                        // The "source" key goes into feed.logo as the owning source id, and the
                        // "logo" key goes into epgId, mirroring how the lists are used elsewhere.
                        FeedSource feed = new FeedSource(CatalogParser.getString(item, "name", "Untitled"), CatalogParser.getString(item, "group", "Ungrouped"), CatalogParser.getString(item, "tvgId", ""), CatalogParser.getString(item, "url", ""), CatalogParser.getString(item, "kind", "live"));
                        feed.logo = CatalogParser.getString(item, "source", "");
                        feed.epgId = CatalogParser.getString(item, "logo", "");
                        loadedChannels.add(feed);
                        // uptimeMillis is monotonic, so wall-clock changes cannot stall or flood
                        // the throttle.
                        long now=SystemClock.uptimeMillis();
                        // Throttle progress text to one update per 300 ms.
                        if(now-lastUiUpdate[0]>300){
                            lastUiUpdate[0]=now;
                            String status="Preparing "+NumberFormat.getIntegerInstance().format(loadedChannels.size())+" titles…";
                            task.activity.runOnUiThread(new UiUpdateTask(task.activity, status, 2));
                        }
                    }
                    r.endArray();
                } else {
                    // Unknown top-level keys are skipped rather than rejected.
                    r.skipValue();
                }
            }
            r.endObject();
            // Anything after the closing brace makes the load fail instead of being ignored.
            if (r.peek() != JsonToken.END_DOCUMENT) {
                throw new IOException("Unexpected trailing library data");
            }
        }
        } catch (Throwable error) { try { decrypted.close(); } catch (Throwable closeError) { error.addSuppressed(closeError); } throw error; }
        decrypted.close();
        // A schema other than 1 fails after parsing but before the lists are replaced, so loading
        // stays true and saves stay blocked.
        if (v != 1) { throw new ImportException("This saved library needs a newer version of RyTV. Update the app to open it."); }
        // The live lists change only here, after every check has passed, so a failed load leaves
        // the earlier contents in place.
        sources.clear(); sources.addAll(loadedSources); channels.clear(); channels.addAll(loadedChannels); loading=false; version++;
    }
    public final void replaceSource(LibrarySource source, List<FeedSource> entries) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableKeyException, CertificateException, NoSuchPaddingException {
        // Snapshots for rollback if the save fails.
        ArrayList<FeedSource> oldChannels=new ArrayList<>(channels); ArrayList<LibrarySource> oldSources=new ArrayList<>(sources);
        // Iterates backwards so each removal does not shift indices still to be visited; both
        // loops drop every earlier copy with this source id.
        for(int i=channels.size()-1;i>=0;i--){ if(channels.get(i).logo.equals(source.id)){ channels.remove(i); } }
        for(int i=sources.size()-1;i>=0;i--){ if(sources.get(i).id.equals(source.id)){ sources.remove(i); } }
        // Each incoming entry is tagged with the source id before it is added, so a later
        // replaceSource can find it again.
        sources.add(source); for(FeedSource feed:entries){ feed.logo=source.id; } channels.addAll(entries);
        // Also catches OutOfMemoryError, so the lists are restored even when writing runs out of
        // memory; the error is then rethrown.
        try{ saveLibrary(); }catch(Exception | OutOfMemoryError error){ channels.clear(); channels.addAll(oldChannels); sources.clear(); sources.addAll(oldSources); throw error; }
    }
    public final void saveLibrary() throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, NoSuchPaddingException { if (loading) throw new ImportException("Your saved library could not be opened. It has been kept unchanged. Restart RyTV or restore access to this device before making changes.");
        // Refuses to write while a failed or ongoing load has left loading set, so an unreadable
        // file is not replaced with a partial library.
        File f=new File(activity.getFilesDir(),"library.enc");
        // init without parameters makes the cipher generate a fresh IV for each save, which getIV
        // then returns.
        FileImportListener writeTask=new FileImportListener(2,this); Cipher cipher=Cipher.getInstance("AES/GCM/NoPadding"); cipher.init(Cipher.ENCRYPT_MODE,Assertions.getKey()); AtomicFile atomicFile=new AtomicFile(f); FileOutputStream out=null;
        // Writes the IV length as one byte, then the IV, then the ciphertext; closing the
        // CipherOutputStream finishes the GCM tag. finishWrite commits the new file, while
        // failWrite discards the partial one and keeps the previous file.
        try{ out=atomicFile.startWrite(); byte[] iv=cipher.getIV(); out.write(iv.length); out.write(iv); try(CipherOutputStream out2=new CipherOutputStream(new FlushOnCloseOutputStream(out),cipher)){writeTask.write(out2);} atomicFile.finishWrite(out); }catch(Exception | OutOfMemoryError error){ if(out!=null){atomicFile.failWrite(out);} throw error; }
        // Bumped only after the new file has been committed.
        version++;
    }
}
