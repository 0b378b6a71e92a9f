/*
 * Base class for Robolectric UI tests: each test gets a fresh ProviderServer and key store, and
 * subclasses drive MainActivity through helpers that find views and dialogs by their text. Each
 * action helper ends in settle, which runs the main looper and sleeps in short steps until a
 * condition holds, so work posted from other threads shows up before the next assertion. The
 * helpers build on each other: launchAsOwner uses launch and pick, while addPlaylist and
 * addAccount use openSettings, pick and fill.
 */
package com.example.tvstream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.DeviceKeyStore;
import stubs.ProviderServer;

/** Starts the provider stand-in and the app from its launcher activity, and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected ProviderServer server; protected ActivityController<MainActivity> controller; protected MainActivity app;

    /**
     * Port 0 lets the server take a free port, so tests must build URLs from server.base().
     */
    @Before public void startServer() { DeviceKeyStore.install(); server = ProviderServer.start(0); }
    @After public void stopServer() { server.stop(); }

    /**
     * setup() drives the activity through create, start and resume; the wait also ends when the
     * retry button shows, so a failed load returns instead of timing out.
     */
    protected MainActivity launch() { controller = Robolectric.buildActivity(MainActivity.class).setup(); app = controller.get(); settle(() -> app.libraryReady || app.retryButton.isShown()); return app; }
    /** Starts the app, takes the Owner profile and closes the source setup when it appears. */
    protected MainActivity launchAsOwner() { launch(); pick("Owner"); settle(() -> app.profilePrefs != null); AlertDialog d = dialog(); if (d != null && "Add a source".contentEquals(shadowOf(d).getTitle())) d.dismiss(); settle(() -> !app.loading); return app; }

    /**
     * Polls at most 400 times with 15 ms sleeps, about 6 seconds plus idle time, before failing;
     * the main looper is idled once even when the condition already holds.
     */
    protected void settle(BooleanSupplier done) { for (int i = 0; i < 400; i++) { shadowOf(Looper.getMainLooper()).idle(); if (done.getAsBoolean()) return; try { Thread.sleep(15); } catch (InterruptedException e) { throw new AssertionError(e); } } throw new AssertionError("timed out waiting"); }
    /**
     * Always idles 12 times, about 180 ms of sleep for results to post, then waits for opening to
     * clear; launch must already have set app.
     */
    protected void settle() { for (int i = 0; i < 12; i++) { shadowOf(Looper.getMainLooper()).idle(); try { Thread.sleep(15); } catch (InterruptedException e) { } } settle(() -> !app.opening); }

    /**
     * The latest dialog counts only while it is showing, so a dismissed one reads as none.
     */
    protected AlertDialog dialog() { AlertDialog d = ShadowAlertDialog.getLatestAlertDialog(); return d != null && d.isShowing() ? d : null; }
    /**
     * The NullPointerException is caught so that a dialog without a list leaves items null; a
     * title Profiles with no message gives Profiles, a newline, then null.
     */
    protected String dialogText() { AlertDialog d = dialog(); if (d == null) return ""; StringBuilder b = new StringBuilder(String.valueOf(shadowOf(d).getTitle())).append('\n').append(shadowOf(d).getMessage()); CharSequence[] items = null; try { items = shadowOf(d).getItems(); } catch (NullPointerException noList) { } if (items != null) for (CharSequence c : items) b.append('\n').append(c); return b.toString(); }
    /** Clicks the row of the showing list dialog whose text starts with label. */
    protected void pick(String label) { AlertDialog d = dialog(); assertTrue("no dialog for " + label, d != null); CharSequence[] items = shadowOf(d).getItems(); for (int i = 0; i < items.length; i++) if (items[i].toString().startsWith(label)) { shadowOf(d).clickOnItem(i); settle(); return; } throw new AssertionError(label + " not in " + dialogText()); }
    /** Fills the showing form's fields in order and presses its positive button. */
    protected void fill(String... values) { AlertDialog d = dialog(); assertTrue("no form", d != null); List<EditText> fields = new ArrayList<>(); collect(d.getWindow().getDecorView(), EditText.class, fields); for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]); press(DialogInterface.BUTTON_POSITIVE); }
    /**
     * Assumes a dialog is showing; with none, this throws NullPointerException rather than a clear
     * assertion.
     */
    protected void press(int which) { dialog().getButton(which).performClick(); settle(); }
    /**
     * Buttons are matched by prefix in tree order and the first visible match wins, so a longer
     * label such as Settings menu can be clicked for Settings if it comes first.
     */
    protected void click(String text) { List<Button> buttons = new ArrayList<>(); collect(app.getWindow().getDecorView(), Button.class, buttons); for (Button b : buttons) if (b.isShown() && b.getText().toString().startsWith(text)) { b.performClick(); settle(); return; } throw new AssertionError("no button " + text); }
    protected void openSettings(String row) { click("Settings"); click(row); }
    /**
     * Walks the tree depth first with each parent before its children, and fill relies on this
     * order to pair its values with fields.
     */
    protected <T extends View> void collect(View v, Class<T> type, List<T> out) { if (type.isInstance(v)) out.add(type.cast(v)); if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out); }
    /**
     * Buttons and EditTexts are TextView subclasses, so their visible text is included as well.
     */
    protected String screenText() { List<TextView> views = new ArrayList<>(); collect(app.getWindow().getDecorView(), TextView.class, views); StringBuilder b = new StringBuilder(); for (TextView t : views) if (t.isShown()) b.append(t.getText()).append('\n'); return b.toString(); }
    /**
     * The cap of five stops the loop on a dialog that keeps reappearing; reset clears
     * Robolectric's record of dialogs, so dialog() then finds none.
     */
    protected void closeDialogs() { for (int i = 0; i < 5 && dialog() != null; i++) dialog().dismiss(); ShadowDialog.reset(); }
    /**
     * Every visible item is cast to FeedSource, and the first exact title match is returned.
     */
    protected app.catalog.FeedSource item(String title) { for (Object o : app.visibleItems) if (app.titleOf((app.catalog.FeedSource) o).equals(title)) return (app.catalog.FeedSource) o; throw new AssertionError(title + " not in " + titles()); }
    protected String titles() { StringBuilder b = new StringBuilder(); for (Object o : app.visibleItems) b.append(app.titleOf((app.catalog.FeedSource) o)).append('\n'); return b.toString(); }
    /**
     * Turns on the http setting before the source form opens, then fills in the name and the
     * server base joined with path.
     */
    protected void addPlaylist(String name, String path) { app.settings.edit().putBoolean("http", true).apply(); openSettings("Add a source"); pick("Playlist URL"); fill(name, server.base() + path); settle(() -> !app.opening); }
    /**
     * Same flow as addPlaylist, with four fields in order: the fixed name My account, the server
     * base, the user and the password.
     */
    protected void addAccount(String user, String pass) { app.settings.edit().putBoolean("http", true).apply(); openSettings("Add a source"); pick("Provider account"); fill("My account", server.base(), user, pass); settle(() -> !app.opening); }
}
