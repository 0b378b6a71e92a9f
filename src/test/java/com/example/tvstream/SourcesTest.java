/*
 * Covers adding and managing sources. These include playlists by URL in M3U, JSON, XSPF and HLS
 * form, a playlist file from the document picker, and a provider account on the stub server. The
 * source manager then renames, edits, refreshes and removes them. Each import appends to
 * app.library.sources and merges its titles into app.library.channels, and a restart reads the
 * same counts back. Tests wait on app.opening after an import or refresh, because both finish
 * after the dialog closes.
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
import org.robolectric.Robolectric;

import app.catalog.FeedSource;
import app.catalog.LibrarySource;

/** Playlists by URL and file, provider accounts, the source manager, refresh all. */
public class SourcesTest extends AppHarness {
    @Test public void playlistUrlInEachFormatIsSavedAndReadBackAfterRestart() {
        launchAsOwner();
        addPlaylist("M3U", "/playlist.m3u"); assertTrue(dialogText(), dialogText().contains("10 titles are ready"));
        closeDialogs(); addPlaylist("JSON", "/playlist.json"); closeDialogs(); addPlaylist("XSPF", "/playlist.xspf"); closeDialogs(); addPlaylist("HLS", "/redirect?to=/master.m3u8"); closeDialogs();
        // Four sources give 31 titles; the HLS stream is a single entry, last at index 30.
        assertEquals(4, app.library.sources.size()); assertEquals(31, app.library.channels.size());
        // The redirect is followed, so the stored URL is the final master.m3u8 address.
        FeedSource hls = app.library.channels.get(30); assertEquals(server.base() + "/master.m3u8", hls.url);
        // After a restart the profile chooser comes first, and the library loads only once a
        // profile is picked.
        controller.pause().stop().destroy(); launch(); pick("Owner"); settle(() -> !app.loading);
        assertEquals(31, app.library.channels.size()); assertEquals("M3U", app.library.sources.get(0).name);
        // On the home screen the 31 titles split into 19 channels and 12 movie titles.
        assertTrue(screenText(), screenText().contains("Live TV\n19 channels\nMovies\n12 titles"));
    }

    @Test public void plainHttpIsOfferedOnlyWhenAllowHttpIsOff() {
        launchAsOwner(); openSettings("Add a source"); pick("Playlist URL"); fill("M3U", server.base() + "/playlist.m3u");
        // With Allow HTTP off, an http URL prompts first; accepting turns the setting on and the
        // import continues.
        assertTrue(dialogText(), dialogText().contains("Allow HTTP?")); press(DialogInterface.BUTTON_POSITIVE); settle(() -> !app.opening);
        assertTrue(app.settings.getBoolean("http", false)); assertEquals(10, app.library.channels.size());
    }

    @Test public void playlistFileIsImportedFromTheDocumentPicker() throws Exception {
        launchAsOwner(); openSettings("Add a source"); pick("Playlist file");
        Intent picker = shadowOf(app).getNextStartedActivityForResult().intent; assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        File file = new File(app.getFilesDir(), "list.m3u"); Files.writeString(file.toPath(), "#EXTM3U\n#EXTINF:-1 group-title=\"Films\",Local One\nhttps://example.invalid/one.mp4\n");
        // The file source is named after the picker returns, and the entry in the Films group is
        // stored as a movie.
        shadowOf(app).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file))); settle(); fill("Local list"); settle(() -> !app.opening);
        assertEquals("file", app.library.sources.get(0).kind); assertEquals("Local One", app.library.channels.get(0).name); assertEquals("movie", app.library.channels.get(0).kind);
    }

    @Test public void providerAccountLoadsTitlesAccountInfoAndOffersItsGuide() {
        launchAsOwner(); addAccount("demo", "secret");
        assertTrue(dialogText(), dialogText().contains("Import account guide?"));
        // The account's catalogs add 6, 4 and 2 titles, 12 in all.
        assertEquals(6 + 4 + 2, app.library.channels.size());
        // info keeps the provider's account reply, which carries auth 1 for an accepted login.
        LibrarySource account = app.library.sources.get(0); assertTrue(account.info, account.info.contains("\"auth\":1"));
        press(DialogInterface.BUTTON_POSITIVE); settle(() -> !app.opening);
        // Accepting the guide offer adds a second source and fills epgStore for the account's
        // channels.
        assertEquals(2, app.library.sources.size()); assertFalse(app.epgStore.get("news.one").isEmpty());
        closeDialogs(); openSettings("Manage sources"); pick("My account"); pick("Account information");
        // Account information shows the status and connection counts read from the reply kept in
        // info.
        assertTrue(dialogText(), dialogText().contains("Status: Active") && dialogText().contains("Active connections: 0 / 2"));
    }

    @Test public void mistakesGetTheAppsOwnMessages() {
        launchAsOwner(); addAccount("demo", "wrong");
        // A refused login leaves no source saved.
        assertTrue(dialogText(), dialogText().contains("refused this username or password")); assertTrue(app.library.sources.isEmpty());
        closeDialogs(); openSettings("Add a source"); pick("Provider account"); fill("Name", "ftp://x", "u", "p"); assertTrue(dialogText(), dialogText().contains("Enter a valid HTTP(S) server URL"));
        // An empty URL is caught by the form: the dialog stays open and the URL field shows
        // "Required".
        closeDialogs(); openSettings("Add a source"); pick("Playlist URL"); fill("Empty", ""); assertEquals("Required", dialog() == null ? null : String.valueOf(findError()));
    }

    /**
     * Returns the error of the second text field in the open dialog, which is the URL field of the
     * playlist form.
     */
    private CharSequence findError() { java.util.List<android.widget.EditText> f = new java.util.ArrayList<>(); collect(dialog().getWindow().getDecorView(), android.widget.EditText.class, f); return f.get(1).getError(); }

    @Test public void sourceManagerRenamesRefreshesEditsAndRemoves() {
        launchAsOwner(); addPlaylist("List", "/playlist.m3u"); closeDialogs();
        openSettings("Manage sources"); pick("List"); pick("Rename"); fill("Renamed"); assertEquals("Renamed", app.library.sources.get(0).name);
        // Editing the connection imports again from the new URL, and the JSON playlist gives the
        // same 10 titles.
        openSettings("Manage sources"); pick("Renamed"); pick("Edit connection"); fill(server.base() + "/playlist.json"); settle(() -> !app.opening);
        assertEquals(server.base() + "/playlist.json", app.library.sources.get(0).url); assertEquals(10, app.library.channels.size());
        closeDialogs(); openSettings("Manage sources"); pick("Renamed"); pick("Refresh"); settle(() -> !app.opening); assertTrue(dialogText(), dialogText().contains("10 titles"));
        closeDialogs(); openSettings("Manage sources"); pick("Renamed"); pick("Remove source"); press(DialogInterface.BUTTON_POSITIVE); settle(() -> !app.opening);
        // Removing the only source removes its titles too.
        assertTrue(app.library.sources.isEmpty()); assertTrue(app.library.channels.isEmpty());
    }

    @Test public void refreshAllNamesTheSourcesThatFailed() {
        launchAsOwner(); addPlaylist("Good", "/playlist.m3u"); closeDialogs(); addPlaylist("Gone", "/playlist.xspf"); closeDialogs();
        // The server is replaced by a new one started with start(0). Both saved sources still hold
        // the earlier base URL and are expected to fail by name.
        server.stop(); server = stubs.ProviderServer.start(0);
        openSettings("Refresh all sources and guides"); settle(() -> !app.opening);
        // Failed sources are listed by name in the order they were added.
        assertTrue(dialogText(), dialogText().contains("could not be refreshed: Good, Gone"));
    }
}
