/*
 * Checks XMLTV guide import and display. Guides are added by URL through a settings dialog or as a
 * file through the document picker, stored in epgStore per guide source, and read back as
 * now-and-next text, channel schedules and programme details. addGuide turns Allow HTTP on first,
 * because the stub server is reached over plain http. It then waits for app.opening to clear, so
 * the import has finished before the test goes on.
 */
package com.example.tvstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import app.catalog.FeedSource;

/** Guides by URL (plain, gzip) and file, the guide manager, the Guide section and schedules. */
public class GuideTest extends AppHarness {
    private void addGuide(String path) { app.settings.edit().putBoolean("http", true).apply(); openSettings("Add XMLTV guide"); fill("TV guide", server.base() + path); settle(() -> !app.opening); }

    @Test public void gzipGuideIsImportedAndShownAsNowAndNext() {
        launchAsOwner(); addPlaylist("M3U", "/playlist.m3u"); closeDialogs(); addGuide("/guide.xml.gz");
        assertTrue(dialogText(), dialogText().contains("Guide saved and merged")); closeDialogs();
        // The playlist stays at index 0 and the guide added by URL is appended after it with kind
        // epg-url.
        assertEquals("epg-url", app.library.sources.get(1).kind);
        click("Guide"); settle(() -> !app.loading);
        // The Guide section lists 6 channels here, and the now-and-next text joins the current and
        // following programme with a middle dot.
        assertEquals(6, app.visibleItems.size()); assertEquals("Now: Business Today · Next: Weather Watch", app.currentProgramText(item("News One")));
        // Deleting the stored feed and turning on epgOnOpen lets the restart below show that
        // opening the app downloads the guide again. The settle ends only once the file exists.
        File feed = app.epgStore.feedFile(app.library.sources.get(1).id); assertTrue(feed.delete()); app.settings.edit().putBoolean("epgOnOpen", true).apply();
        controller.pause().stop().destroy(); launch(); settle(feed::exists);
    }

    @Test public void scheduleOpensProgrammeDetailsWithWatchAndFullScreen() {
        launchAsOwner(); addPlaylist("M3U", "/playlist.m3u"); closeDialogs(); addGuide("/guide.xml"); closeDialogs();
        click("Guide"); settle(() -> !app.loading); FeedSource news = item("News One");
        app.showItemMenu(news); pick("Schedule"); assertTrue(dialogText(), dialogText().contains("Business Today"));
        // The first schedule row opens a details dialog whose text names both the programme and
        // the channel.
        pick(shadowOf(dialog()).getItems()[0].toString()); assertTrue(dialogText(), dialogText().contains("Business Today on News One."));
        // The positive button watches the channel in the preview pane; the neutral button used
        // next starts full-screen playback in PlayerActivity.
        press(DialogInterface.BUTTON_POSITIVE); assertEquals(news, app.selectedItem); assertTrue(app.previewPlayer != null);
        app.showItemMenu(news); pick("Schedule"); pick(shadowOf(dialog()).getItems()[1].toString()); press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(PlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void xmltvIdIsSavedOnlyWhenTheGuideHasIt() {
        launchAsOwner(); addPlaylist("M3U", "/playlist.m3u"); closeDialogs(); addGuide("/guide.xml"); closeDialogs();
        click("Live TV"); settle(() -> !app.loading); FeedSource sports = item("Sports Extra");
        // An ID with no imported programmes is refused with a message, and nothing is saved.
        app.showItemMenu(sports); pick("XMLTV channel ID"); fill("nothing.here"); assertTrue(dialogText(), dialogText().contains("no imported guide data")); closeDialogs();
        app.showItemMenu(sports); pick("XMLTV channel ID"); fill("kids.club");
        // The saved ID replaces the channel's own, so Sports Extra now shows the kids.club
        // programmes.
        assertEquals("kids.club", app.profilePrefs.getString("epg." + MainActivity.itemKey(sports), "")); assertTrue(app.currentProgramText(sports).startsWith("Now: Story Time"));
    }

    @Test public void guideFileAndManagerRefreshAndRefreshOnOpen() throws Exception {
        launchAsOwner(); openSettings("Guides"); pick("Add guide file");
        Intent picker = shadowOf(app).getNextStartedActivityForResult().intent; File file = new File(app.getFilesDir(), "tv.xml");
        // The start and stop times lie far apart, so the programme counts as current whenever the
        // test runs.
        Files.writeString(file.toPath(), "<tv><programme start=\"20200101000000 +0000\" stop=\"29990101000000 +0000\" channel=\"local.one\"><title>All Day</title></programme></tv>");
        // After the picker returns, the app asks for a name, and the import runs only once the
        // name is given.
        shadowOf(app).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file))); settle(); fill("Local guide"); settle(() -> !app.opening);
        assertEquals("epg-file", app.library.sources.get(0).kind); assertEquals("All Day", ((app.catalog.GuideEntry) app.epgStore.get("local.one").get(0)).title); closeDialogs();
        // Refreshing a file guide reads it again and reports the save.
        openSettings("Guides"); pick("Local guide"); pick("Refresh"); settle(() -> !app.opening); assertTrue(dialogText(), dialogText().contains("Guide saved")); closeDialogs();
        // The settings row label shows the current value, so clicking the Off row turns the option
        // on and relabels the row.
        openSettings("Refresh guides when the app opens: Off"); assertTrue(app.settings.getBoolean("epgOnOpen", false)); assertTrue(screenText().contains("Refresh guides when the app opens: On"));
    }
}
