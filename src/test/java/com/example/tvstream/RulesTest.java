/*
 * Tests the parsing and storage rules directly, without the screens. It covers
 * LibraryStore.parsePlaylist for M3U, JSON, XSPF and HLS text, CatalogParser for provider catalog
 * replies, GuideUtils for XMLTV times and title kinds, and Assertions.fetch for downloads. It also
 * checks the authentication of the saved library file. Failures are judged by the app's own text,
 * read from the exception message, ImportException.source or Drawables.describe.
 */
package com.example.tvstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.catalog.CatalogParser;
import app.catalog.FeedSource;
import app.catalog.GuideUtils;
import app.catalog.ImportException;
import app.catalog.LibraryStore;
import app.util.Assertions;
import app.util.Drawables;

/** The rules the app rests on: playlist and catalog parsing, guide times, the download checks, the saved library's integrity. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppHarness {
    @Test public void m3uKeepsAttributesResolvesRelativeUrlsAndDropsDuplicates() throws Exception {
        // Of the four URLs, two survive. The repeated http URL is dropped as a duplicate and the
        // ftp URL as not HTTP(S). The leading byte-order mark does not stop the header from being
        // recognised.
        List<FeedSource> list = LibraryStore.parsePlaylist("\ufeff#EXTM3U\n#EXTINF:-1 tvg-id=\"a.b\" tvg-logo=\"l.png\" group-title=\"Films, new\",Title, with comma\nmovie/1.mp4\n#EXTINF:-1,\n#EXTGRP:Kids\nhttp://x.test/2.ts\nhttp://x.test/2.ts\nftp://x.test/3\n", "https://host.test/lists/all.m3u");
        assertEquals(2, list.size()); FeedSource first = list.get(0);
        // The quoted group keeps its comma, and the name is everything after the attribute list.
        // The relative URL is resolved against the playlist's directory, giving
        // /lists/movie/1.mp4.
        assertEquals("Title, with comma", first.name); assertEquals("Films, new", first.group); assertEquals("a.b", first.tvgId); assertEquals("l.png", first.epgId); assertEquals("https://host.test/lists/movie/1.mp4", first.url); assertEquals("movie", first.kind);
        // An empty title falls back to "Channel 2", and #EXTGRP supplies the group.
        assertEquals("Channel 2", list.get(1).name); assertEquals("Kids", list.get(1).group);
    }

    @Test public void jsonXspfAndHlsRules() throws Exception {
        List<FeedSource> json = LibraryStore.parsePlaylist("[{\"name\":\"A\",\"url\":\"https://x.test/a\",\"type\":\"radio\"},{\"url\":\"file:///etc/passwd\"}]", null);
        // The entry without an HTTP(S) URL is dropped, and the radio type is stored as live.
        assertEquals(1, json.size()); assertEquals("live", json.get(0).kind);
        assertEquals("Track", LibraryStore.parsePlaylist("<playlist xmlns=\"http://xspf.org/ns/0/\"><trackList><track><title>Track</title><location>t.mp4</location></track></trackList></playlist>", "https://x.test/p.xspf").get(0).name);
        // A master HLS playlist is refused as playlist text, with a hint to add it by URL.
        try { LibraryStore.parsePlaylist("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nv.m3u8\n", null); fail(); } catch (IOException expected) { assertEquals("Import an HLS stream by URL", expected.getMessage()); }
        // A header with no entries fails with "No HTTP(S) channels".
        try { LibraryStore.parsePlaylist("#EXTM3U\n", null); fail(); } catch (IOException expected) { assertEquals("No HTTP(S) channels", expected.getMessage()); }
    }

    @Test public void catalogRepliesThatAreNotListsFailWithTheAppsText() throws Exception {
        // The numeric stream_id comes back as the string "7" and the null cover as an empty
        // string. The nested "skip" object is left out of the map.
        ArrayList<HashMap> items = new ArrayList<>(); CatalogParser.parseCatalog(stream("[{\"name\":\"A\",\"stream_id\":7,\"skip\":{\"x\":1},\"cover\":null}, 3]"), items::add);
        assertEquals("7", items.get(0).get("stream_id")); assertEquals("", items.get(0).get("cover")); assertTrue(!items.get(0).containsKey("skip"));
        // A JSON object where a list is expected raises ImportException, described with the app's
        // catalog message.
        try { CatalogParser.parseCatalog(stream("{\"user_info\":{\"auth\":0}}"), items::add); fail(); } catch (ImportException e) { assertTrue(Drawables.describe(e).startsWith("The provider returned an unexpected catalog")); }
        // Text after the closing bracket of the list is rejected as well.
        try { CatalogParser.parseCatalog(stream("[] []"), items::add); fail(); } catch (IOException trailing) { }
    }

    @Test public void guideTimesAndKinds() {
        // The 12-digit form without seconds is accepted. 02:00 at +03:00 is 23:00 UTC on the day
        // before, so the second value is 3,600,000 ms below the first.
        assertEquals(1577836800000L, GuideUtils.parseTime("20200101000000 +0000")); assertEquals(1577833200000L, GuideUtils.parseTime("202001010200 +0300"));
        // An impossible month 13 and a null input both give -1.
        assertEquals(-1, GuideUtils.parseTime("20201301000000")); assertEquals(-1, GuideUtils.parseTime(null));
        // A series URL wins over a Movies group, and "VOD" marks a movie. "Moviestar" stays live,
        // so a word that merely starts with Movie does not count.
        assertEquals("series", GuideUtils.classify("Movies", "https://x/series/1")); assertEquals("movie", GuideUtils.classify("VOD | Action", "https://x/1")); assertEquals("live", GuideUtils.classify("Moviestar", "https://x/1"));
    }

    @Test public void downloadsRefuseHttpHopsAndErrorsAndUnwrapGzip() throws Exception {
        // With Allow HTTP off, a plain http URL fails and the error names the setting.
        try { Assertions.fetch(server.base() + "/guide.xml", false, "t", (in, m) -> null); fail(); } catch (ImportException e) { assertTrue(e.source.contains("Allow HTTP")); }
        // An HTTP error status fails, with the status code in the text.
        try { Assertions.fetch(server.base() + "/nothing", true, "t", (in, m) -> null); fail(); } catch (ImportException e) { assertTrue(e.source.contains("HTTP 404")); }
        // The redirect is followed and the gzip body is unwrapped before the reader sees it.
        String xml = (String) Assertions.fetch(server.base() + "/redirect?to=/guide.xml.gz", true, "t", (in, m) -> Assertions.readString(in)); assertTrue(xml.contains("<programme"));
        // The value returned by fetchPlaylist is the final URL after the redirect.
        assertEquals(server.base() + "/playlist.m3u", Assertions.fetchPlaylist(server.base() + "/redirect?to=/playlist.m3u", true, "t").value);
    }

    @Test public void aTamperedLibraryIsNotOpenedAndNotOverwritten() throws Exception {
        launchAsOwner(); addPlaylist("M3U", "/playlist.m3u"); closeDialogs(); controller.pause().stop().destroy();
        // read() advances the pointer, so the complement of the byte three from the end is written
        // over the byte two from the end. The file keeps its length.
        File saved = new File(app.getFilesDir(), "library.enc"); try (RandomAccessFile f = new RandomAccessFile(saved, "rw")) { f.seek(f.length() - 3); f.write(~f.read()); }
        long length = saved.length(); launch();
        assertTrue(app.splashStatus.getText().toString(), app.splashStatus.getText().toString().contains("Saved library authentication failed"));
        // A library that failed authentication is not overwritten: saveLibrary throws and the file
        // length stays the same.
        try { app.library.saveLibrary(); fail(); } catch (ImportException e) { assertEquals(length, saved.length()); }
    }

    /**
     * Wraps a string as UTF-8 bytes for the catalog parser.
     */
    private static ByteArrayInputStream stream(String s) { return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)); }
}
