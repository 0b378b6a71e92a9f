/*
 * Drives the main browsing screen through the AppHarness helpers. Each test starts as the Owner
 * and adds either a provider account or an M3U playlist from the stub server. It then clicks
 * sections, menus and dialogs and checks the titles, profile preferences and preview state that
 * result. Most steps that change the list are followed by a settle on app.loading or app.opening,
 * because list rebuilds and imports finish after the click returns. An assertion placed before
 * that wait would read the old list.
 */
package com.example.tvstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Collections;

import org.junit.Test;

import app.catalog.FeedSource;

/** Sections, filters, keys and the preview; the channel menu; series episodes. */
public class BrowseTest extends AppHarness {
    /**
     * Clicks a section label and waits until loading ends, so the next titles() call reads that
     * section and not the one shown before.
     */
    private void open(String section) { click(section); settle(() -> !app.loading); }

    @Test public void sectionsFilterSortAndSearch() {
        launchAsOwner(); addAccount("demo", "secret"); closeDialogs();
        open("Movies"); assertEquals("Fast Lane\nLetters Home\nQuiet Harbour\nSteel Horizon\n", titles());
        // Choosing a category filters the list down to its two Drama titles, and the button label
        // changes to name the active filter.
        click("All categories"); pick("Drama"); settle(() -> !app.loading); assertEquals("Letters Home\nQuiet Harbour\n", titles()); assertEquals("Category: Drama", app.categoryButton.getText().toString());
        // Provider order keeps the category filter but lists the two Drama titles the other way
        // round from the default order shown above.
        click("Sort"); pick("Provider order"); settle(() -> !app.loading); assertEquals("Quiet Harbour\nLetters Home\n", titles());
        // Search filters as the text changes, with no submit step; the settle waits for that
        // reload before titles are read.
        open("Search"); app.searchField.setText("sport"); settle(() -> !app.loading); assertEquals("Sports Arena\nSports Extra\n", titles());
        app.searchField.setText("harbour"); settle(() -> !app.loading); assertEquals("Quiet Harbour\n", titles());
    }

    @Test public void hiddenAndRenamedCategories() {
        launchAsOwner(); addAccount("demo", "secret"); closeDialogs();
        // The hidden-categories dialog is a multi-choice list, so the News row is found by its
        // index among the dialog items. The choice takes effect only on the positive button.
        openSettings("Hidden categories"); shadowOf(dialog()).clickOnItem(java.util.Arrays.asList(shadowOf(dialog()).getItems()).indexOf("News")); press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.singleton("News"), app.profilePrefs.getStringSet("hidden", null));
        // Once News is in the profile's hidden set, its channels no longer appear in Live TV.
        open("Live TV"); assertEquals("Kids Club\nKids Toons\nSports Arena\nSports Extra\n", titles());
        openSettings("Rename a category"); pick("Kids"); fill("Children"); open("Live TV");
        // The new name shows wherever the group is read, and itemsSource lists the visible
        // categories with the rename applied and without the hidden News.
        assertEquals("Children", app.groupName(item("Kids Club"))); assertEquals("[Children, Sports]", app.itemsSource.toString());
    }

    @Test public void keysClicksLongPressAndPreview() {
        launchAsOwner(); addPlaylist("M3U", "/playlist.m3u"); closeDialogs(); open("Live TV");
        // In this playlist, selection index 2 is News One, the channel the short press below
        // previews.
        assertTrue(app.listView.hasFocus()); app.listView.setSelection(2); settle();
        View.OnKeyListener keys = new app.catalog.RemoteKeyListener(app); long t = SystemClock.uptimeMillis();
        // A DOWN followed by an UP 50 ms later counts as a short press and previews the selected
        // channel.
        keys.onKey(app.listView, KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        keys.onKey(app.listView, KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0)); settle();
        assertEquals("News One", app.previewTitle.getText().toString()); assertNotNull(app.previewPlayer);
        // The same key held for 2000 ms counts as a long press and opens the channel menu, with
        // Preview and Full screen rows under the title.
        keys.onKey(app.listView, KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        keys.onKey(app.listView, KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(t, t + 2000, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0)); settle();
        assertTrue(dialogText(), dialogText().startsWith("News One") && dialogText().contains("\nPreview\nFull screen")); closeDialogs();
        // Left from the list moves focus to the navigation button of the current section.
        keys.onKey(app.listView, KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0)); assertTrue(((View) app.navButtons.get("Live TV")).hasFocus());
        app.listView.performItemClick(null, 0, 0); settle(); assertEquals("Kids Club", app.previewTitle.getText().toString());
        app.listView.getOnItemLongClickListener().onItemLongClick(app.listView, null, 1, 1); assertTrue(dialogText(), dialogText().startsWith("Kids Toons"));
        // With Allow HTTP off the http stream is not previewed, and the wait ends once the
        // subtitle shows the Enable HTTP hint.
        app.settings.edit().putBoolean("http", false).apply(); closeDialogs(); app.listView.performItemClick(null, 0, 0); settle(() -> app.previewSubtitle.getText().toString().contains("Enable HTTP"));
    }

    @Test public void channelMenuRows() {
        // The key from MainActivity.itemKey is the suffix under which favourites, resume
        // positions, logos and guide IDs are stored in profilePrefs.
        launchAsOwner(); addPlaylist("M3U", "/playlist.m3u"); closeDialogs(); open("Live TV"); FeedSource news = item("News One"); String key = MainActivity.itemKey(news);
        app.showItemMenu(news); pick("Add to Favorites"); assertTrue(app.profilePrefs.getStringSet("favorites.Favorites", null).contains(key));
        // A new list becomes the current favourite list, so the next menu offers "Add to Weekend"
        // in place of the default list.
        app.showItemMenu(news); pick("Favourite lists"); pick("New list"); fill("Weekend"); assertEquals("Weekend", app.favoriteList);
        // The Favorites section prefixes rows with a star; the title is the first child of the
        // row's second child.
        app.showItemMenu(news); pick("Add to Weekend"); open("Favorites"); assertEquals("★ News One", ((android.widget.TextView) ((LinearLayout) ((LinearLayout) app.listView.getAdapter().getView(0, null, app.listView)).getChildAt(1)).getChildAt(0)).getText().toString());
        open("Live TV"); app.showItemMenu(item("Sports Extra")); pick("Pin to top"); settle(() -> !app.loading); assertEquals("Sports Extra", app.titleOf((FeedSource) app.visibleItems.get(0)));
        app.showItemMenu(news); pick("Change category"); fill("Headlines"); assertEquals("Headlines", app.groupName(news));
        app.showItemMenu(news); pick("Rename"); fill("News 1"); assertEquals("News 1", app.titleOf(news));
        // Changing the type to Movie moves the channel into the Movies section, under its new
        // name.
        app.showItemMenu(news); pick("Type"); pick("Movie"); open("Movies"); assertTrue(titles(), titles().contains("News 1"));
        app.showItemMenu(news); pick("Open in external player"); Intent view = shadowOf(app).getNextStartedActivity(); assertEquals(Intent.ACTION_VIEW, view.getAction()); assertEquals(news.url, view.getDataString());
        // Play from the beginning removes the saved resume position before PlayerActivity starts,
        // so playback begins at zero.
        app.profilePrefs.edit().putLong("resume." + key, 5000).apply(); app.showItemMenu(news); pick("Play from the beginning"); assertFalse(app.profilePrefs.contains("resume." + key));
        assertEquals(PlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        app.showItemMenu(news); pick("Logo from URL"); fill(server.base() + "/logos/x.png"); assertEquals(server.base() + "/logos/x.png", app.profilePrefs.getString("logo." + key, ""));
        app.showItemMenu(news); pick("Logo from file"); Intent picker = shadowOf(app).getNextStartedActivityForResult().intent;
        // The content URI from the picker result is stored under the same logo key as a URL logo.
        shadowOf(app).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/logo.png"))); assertEquals("content://media/logo.png", app.profilePrefs.getString("logo." + key, ""));
    }

    @Test public void logosAreShownInTheList() {
        launchAsOwner(); addPlaylist("M3U", "/playlist.m3u"); closeDialogs(); open("Live TV");
        ImageView logo = (ImageView) ((LinearLayout) app.listView.getAdapter().getView(0, null, app.listView)).getChildAt(0);
        // Logos load in the background, so the wait ends once the first row's image holds a bitmap
        // 16 pixels wide.
        settle(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 16);
    }

    @Test public void seriesShowEpisodesBySeasonThenPreview() {
        launchAsOwner(); addAccount("demo", "secret"); closeDialogs(); open("Series");
        app.onItemChosen(item("Office Hours")); settle(() -> !app.opening);
        // Seasons are ordered by number: Season 10 comes at row 6, after Season 2, not straight
        // after Season 1 as a text sort would place it.
        CharSequence[] rows = shadowOf(dialog()).getItems(); assertEquals("Season 1 · S01E01 - Pilot", rows[0].toString()); assertEquals("Season 2 · S02E01 - New Boss", rows[3].toString()); assertEquals("Season 10 · S10E01 - The Reunion", rows[6].toString());
        // Picking an episode selects a stream URL built from the account's username and password,
        // and puts the episode title in the preview.
        pick("Season 2 · S02E03"); assertEquals(server.base() + "/series/demo/secret/5013.mkv", app.selectedItem.url); assertEquals("S02E03 - Away Day", app.previewTitle.getText().toString());
    }
}
