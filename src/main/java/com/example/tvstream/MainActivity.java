package com.example.tvstream;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import app.catalog.Action;
import app.catalog.CategoryDialogListener;
import app.catalog.ChannelAdapter;
import app.catalog.ChannelClickListener;
import app.catalog.ChannelActionDialogListener;
import app.catalog.ChannelLongClickListener;
import app.catalog.ChannelSource;
import app.catalog.CacheLoadRunnable;
import app.catalog.DialogActions;
import app.catalog.EpgRefreshRunnable;
import app.catalog.EpisodeTask;
import app.catalog.ErrorReportRunnable;
import app.catalog.FeedSource;
import app.catalog.FilteredResult;
import app.catalog.FocusRefresher;
import app.catalog.GuardedClickListener;
import app.catalog.GuideCache;
import app.catalog.GuideEntry;
import app.catalog.IconDrawable;
import app.catalog.ImageCache;
import app.catalog.IndexLoadRunnable;
import app.catalog.InputDialogShowListener;
import app.catalog.LibrarySource;
import app.catalog.LibraryStore;
import app.catalog.MenuActionRunnable;
import app.catalog.PinDialogShowListener;
import app.catalog.PreferenceChangeListener;
import app.catalog.ReloadTask;
import app.catalog.RemoteKeyListener;
import app.catalog.SearchTextWatcher;
import app.catalog.SelectionDialogListener;
import app.catalog.SourceActionListener;
import app.catalog.SourceLoadTask;
import app.catalog.SpinnerSelectionListener;
import app.catalog.StatusCallback;
import app.catalog.ThrowingTask;
import app.catalog.ToolbarClickListener;
import app.catalog.UiUpdateTask;
import app.catalog.UsbImportTask;
import app.catalog.ValueCallback;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import settings.Settings;

/**
 * The app's start and its one screen: splash, profile choice, Home tiles, the section lists with a
 * preview pane, and Settings. Views are built in code; the app.catalog classes do the work.
 */
public final class MainActivity extends Activity {
    public static final String[] SECTIONS = {"Home", "Live TV", "Movies", "Series", "Favorites", "Recent", "Guide", "Search", "Settings"};
    public SharedPreferences settings, profilePrefs; public String profileId = "owner";
    public LibraryStore library; public GuideCache epgStore; public Map guideByKey = new HashMap(); public int guideWindowDays;
    public ImageCache imageCache; public final ChannelSource emptySnapshot = new ChannelSource("", null, -1, -1); public final LruCache rowCache = new LruCache(24);
    public int requestId; public long recentStamp, dataVersion, profileEpoch;
    public ArrayList visibleItems = new ArrayList(), itemsSource = new ArrayList(); public FeedSource selectedItem;
    public String currentSection = "Home", categoryFilter, searchQuery = "", favoriteList = "Favorites", logoTargetKey;
    public boolean opening, loading, libraryReady, settingsOpen, pendingFocus;
    public View shell, homePanel, browsePanel; public ScrollView settingsPanel; public TextView splashStatus, statusLine, emptyView, previewTitle, previewSubtitle; public ProgressBar splashProgress;
    public Button retryButton, fullScreenButton, categoryButton, sortButton; public EditText searchField; public ListView listView; public ChannelAdapter adapter;
    public final HashMap navButtons = new HashMap(), homeTiles = new HashMap();
    public ExoPlayer previewPlayer; public final PreferenceChangeListener prefsListener = new PreferenceChangeListener(this);
    public final ExecutorService worker = Executors.newSingleThreadExecutor(), rowWorker = Executors.newSingleThreadExecutor(), guideWorker = Executors.newSingleThreadExecutor();
    public Future rowLoad;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        settings = getSharedPreferences("settings", MODE_PRIVATE); library = new LibraryStore(this); epgStore = GuideCache.getInstance(this); imageCache = new ImageCache(this, settings);
        FrameLayout root = new FrameLayout(this); root.setBackgroundColor(0xff101522);
        LinearLayout splash = column(); splash.setGravity(Gravity.CENTER); splash.addView(makeTextView(30, "TV Stream"));
        splash.addView(splashStatus = makeDimText(16, "")); splash.addView(splashProgress = new ProgressBar(this));
        LinearLayout splashButtons = new LinearLayout(this); splashButtons.addView(retryButton = button("Retry", new ToolbarClickListener(this, 0))); splashButtons.addView(button("Exit", new ToolbarClickListener(this, 1))); splash.addView(splashButtons);
        retryButton.setVisibility(View.GONE); root.addView(splash);
        LinearLayout shellRow = new LinearLayout(this); shell = shellRow; shell.setVisibility(View.GONE); root.addView(shell);
        LinearLayout nav = column(); nav.setPadding(dp(8), dp(8), dp(8), dp(8)); shellRow.addView(nav, new LinearLayout.LayoutParams(dp(170), MATCH_PARENT));
        for (String s : SECTIONS) { Button b = button(s, new GuardedClickListener(this, new UiUpdateTask(this, s, 0))); IconDrawable icon = new IconDrawable(s); icon.setBounds(0, 0, dp(22), dp(22)); b.setCompoundDrawables(icon, null, null, null); b.setGravity(Gravity.CENTER_VERTICAL | Gravity.START); navButtons.put(s, b); nav.addView(b); }
        LinearLayout content = column(); content.setPadding(dp(8), dp(8), dp(8), dp(8)); shellRow.addView(content, new LinearLayout.LayoutParams(0, MATCH_PARENT, 1f));
        content.addView(statusLine = makeDimText(14, ""));
        LinearLayout home = column(); homePanel = home; content.addView(home, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f)); LinearLayout tileRow = null;
        for (int i = 1; i <= 6; i++) { if (i % 3 == 1) home.addView(tileRow = new LinearLayout(this), new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f)); Button t = button(SECTIONS[i], new GuardedClickListener(this, new UiUpdateTask(this, SECTIONS[i], 1))); homeTiles.put(SECTIONS[i], t); tileRow.addView(t, new LinearLayout.LayoutParams(0, MATCH_PARENT, 1f)); }
        LinearLayout browse = column(); browsePanel = browse; browse.setVisibility(View.GONE); content.addView(browse, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f));
        LinearLayout tools = new LinearLayout(this); browse.addView(tools);
        searchField = new EditText(this); searchField.setHint("Search titles"); searchField.setSingleLine(true); searchField.addTextChangedListener(new SearchTextWatcher(this)); tools.addView(searchField, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
        tools.addView(categoryButton = button("All categories", new GuardedClickListener(this, new MenuActionRunnable(this, 6)))); tools.addView(sortButton = button("Sort: Name", new GuardedClickListener(this, new ReloadTask(this, 0)))); tools.addView(button("Menu", new GuardedClickListener(this, new ReloadTask(this, 4))));
        LinearLayout body = new LinearLayout(this); browse.addView(body, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f));
        FrameLayout listFrame = new FrameLayout(this); body.addView(listFrame, new LinearLayout.LayoutParams(0, MATCH_PARENT, 2f));
        listView = new ListView(this); listView.setAdapter(adapter = new ChannelAdapter(this)); listView.setOnItemClickListener(new ChannelClickListener(this)); listView.setOnItemLongClickListener(new ChannelLongClickListener(this));
        listView.setOnKeyListener(new RemoteKeyListener(this)); listView.setOnFocusChangeListener(new FocusRefresher(this)); listView.setOnItemSelectedListener(new SpinnerSelectionListener(this)); listFrame.addView(listView);
        listFrame.addView(emptyView = makeDimText(16, "")); emptyView.setGravity(Gravity.CENTER); listView.setEmptyView(emptyView);
        LinearLayout preview = column(); preview.setPadding(dp(12), 0, 0, 0); body.addView(preview, new LinearLayout.LayoutParams(0, MATCH_PARENT, 1f));
        View surface = new View(this); surface.setBackgroundColor(Color.BLACK); preview.addView(surface, new LinearLayout.LayoutParams(MATCH_PARENT, dp(150)));
        preview.addView(previewTitle = makeTextView(18, "")); preview.addView(previewSubtitle = makeDimText(13, "Choose a title to preview it here."));
        preview.addView(fullScreenButton = button("Full screen", new GuardedClickListener(this, new ReloadTask(this, 3))));
        content.addView(settingsPanel = new ScrollView(this), new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f)); settingsPanel.setVisibility(View.GONE);
        setContentView(root);
        openLibrary();
    }

    @Override protected void onDestroy() { stopPreview(); imageCache.cancelled = true; worker.shutdownNow(); rowWorker.shutdownNow(); guideWorker.shutdownNow(); super.onDestroy(); }

    public final int dp(int value) { return Math.round(value * getResources().getDisplayMetrics().density); }
    public final TextView makeTextView(int sp, String text) { TextView v = new TextView(this); v.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp); v.setTextColor(0xfff2f4ff); v.setText(text); return v; }
    public final TextView makeDimText(int sp, String text) { TextView v = makeTextView(sp, text); v.setTextColor(0xffa9b0c8); return v; }
    final LinearLayout column() { LinearLayout l = new LinearLayout(this); l.setOrientation(LinearLayout.VERTICAL); return l; }
    final Button button(String text, View.OnClickListener listener) { Button b = new Button(this); b.setText(text); b.setAllCaps(false); b.setOnClickListener(listener); return b; }
    public final void toast(String text) { Toast.makeText(this, text, Toast.LENGTH_SHORT).show(); }
    public final void showMessage(String text) { new AlertDialog.Builder(this).setMessage(text).setPositiveButton("OK", null).show(); }
    public final String userAgent() { return new Settings(settings).getUserAgent(); }

    /** Opens the encrypted library on the worker: ReloadTask 19 or ErrorReportRunnable 0 comes back. */
    public final void openLibrary() { opening = loading = true; splashProgress.setVisibility(View.VISIBLE); retryButton.setVisibility(View.GONE); splashStatus.setText("Opening your saved library…"); worker.execute(new MenuActionRunnable(this, 3)); }

    /** Runs a task on the worker and its Runnable on the UI thread; a failure becomes ErrorReportRunnable 1. */
    public final void runTask(String label, ThrowingTask task) {
        opening = true; listView.setEnabled(false); statusLine.setText(label);
        worker.execute(() -> { try { Runnable then = task.run(); runOnUiThread(() -> { opening = false; listView.setEnabled(true); if (label.contentEquals(statusLine.getText())) statusLine.setText(""); if (!isDestroyed()) then.run(); }); }
            catch (Exception | OutOfMemoryError error) { runOnUiThread(new ErrorReportRunnable(this, error, 1)); } });
    }

    /** The shell after the library opened: the profile chooser the first time, else the last section. */
    public final void showLibrary() {
        opening = false; ((View) splashStatus.getParent()).setVisibility(View.GONE); shell.setVisibility(View.VISIBLE);
        if (profilePrefs == null) { reloadSources(settings.getBoolean("epgOnOpen", false)); chooseProfile(); } else showSection(currentSection.equals("Settings") ? "Home" : currentSection);
    }

    public final String profileName(String id) { return settings.getString("profileName." + id, id.equals("owner") ? "Owner" : "Profile"); }

    public final void chooseProfile() {
        ArrayList<String> ids = new ArrayList<>(new TreeSet<>(settings.getStringSet("profiles", Collections.singleton("owner")))); ids.remove("owner"); ids.add(0, "owner");
        String[] labels = ids.toArray(new String[0]), names = new String[labels.length]; for (int i = 0; i < names.length; i++) names[i] = profileName(labels[i]);
        new AlertDialog.Builder(this).setTitle("Who is watching?").setItems(names, new CategoryDialogListener(this, labels, 0)).setCancelable(profilePrefs != null).show();
    }

    /** Runs action at once when the profile has no PIN, else after the PIN is checked; refused during the cooldown. */
    public final void requirePin(String id, Runnable action) {
        String stored = settings.getString("pin." + id, ""); long wait = settings.getLong("pinCooldown", 0) - System.currentTimeMillis();
        if (stored.isEmpty()) { action.run(); return; }
        if (wait > 0) { new AlertDialog.Builder(this).setMessage("Too many incorrect PINs. Try again in " + (wait + 999) / 1000 + " seconds.").setPositiveButton("OK", new DialogActions(6, this)).setCancelable(false).show(); return; }
        EditText input = new EditText(this); input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD); input.setHint("PIN");
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("PIN for " + profileName(id)).setView(input).setPositiveButton("Unlock", null).setNegativeButton("Cancel", null).create();
        dialog.setOnShowListener(new PinDialogShowListener(dialog, input, this, action, stored)); dialog.show();
    }

    public final void runUnlocked(Runnable action) { requirePin("owner", action); }

    public final void setPinFor(String id, Runnable done) { showFormDialog("PIN for " + profileName(id), new String[]{"New PIN (4–12 digits)", "Repeat the PIN"}, new String[]{"", ""}, false, new EpisodeTask(this, id, done)); }

    public final void switchProfile(String id) {
        if (profilePrefs != null) profilePrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        profileId = id; profilePrefs = getSharedPreferences("profile." + id, MODE_PRIVATE); profilePrefs.registerOnSharedPreferenceChangeListener(prefsListener);
        profileEpoch++; dataVersion++; rowCache.evictAll(); favoriteList = "Favorites"; categoryFilter = null; selectedItem = null; searchQuery = ""; searchField.setText("");
        sortButton.setText("Sort: " + profilePrefs.getString("sort", "Name"));
        showHome(); if (library.channels.isEmpty()) runUnlocked(new MenuActionRunnable(this, 5));
    }

    public final void showHome() { showSection("Home"); }
    public final void showSourceSetup() { showHome(); new AlertDialog.Builder(this).setTitle("Add a source").setItems(new String[]{"Playlist URL", "Playlist file", "Provider account"}, new DialogActions(7, this)).setNegativeButton("Later", null).show(); }

    /** Shows a section: Home counts, a list section, or Settings. */
    public final void showSection(String name) {
        if (name.equals("Settings")) { showSettings(); return; }
        if (profilePrefs == null) return;
        settingsOpen = false; if (!name.equals(currentSection)) { categoryFilter = null; categoryButton.setText("All categories"); } currentSection = name; settingsPanel.setVisibility(View.GONE);
        for (Object e : navButtons.entrySet()) ((Button) ((Map.Entry) e).getValue()).setSelected(((Map.Entry) e).getKey().equals(name));
        homePanel.setVisibility(name.equals("Home") ? View.VISIBLE : View.GONE); browsePanel.setVisibility(name.equals("Home") ? View.GONE : View.VISIBLE);
        if (name.equals("Home")) { stopPreview(); requestId++; if (rowLoad != null) rowLoad.cancel(true); rowLoad = rowWorker.submit(new IndexLoadRunnable(this, profilePrefs, new ArrayList(library.channels), library.version, profileEpoch, profileId, favoriteList, requestId)); statusLine.setText(library.channels.size() + " titles in your library · " + profileName(profileId)); return; }
        if (name.equals("Search")) searchField.requestFocus(); else pendingFocus = true;
        loadRows();
    }

    /** Builds the current section's rows on the row worker, or takes them from rowCache. */
    public final void loadRows() {
        if (profilePrefs == null || settingsOpen || currentSection.equals("Home")) return;
        int id = ++requestId; String key = currentSection + "|" + categoryFilter + "|" + searchQuery + "|" + favoriteList + "|" + profileId + "|" + library.version + "|" + dataVersion + "|" + recentStamp + "|" + profileEpoch;
        if (rowLoad != null) rowLoad.cancel(true);
        FilteredResult cached = (FilteredResult) rowCache.get(key); if (cached != null) { applyRows(id, currentSection, listView, adapter, cached); return; }
        loading = true; statusLine.setText("Loading " + currentSection + "…");
        rowLoad = rowWorker.submit(new CacheLoadRunnable(this, profilePrefs, new ArrayList(library.channels), library.version, profileEpoch, profileId, currentSection, categoryFilter, searchQuery, favoriteList, key, id, listView, adapter));
    }

    public final void applyRows(int id, String section, ListView list, ChannelAdapter rows, FilteredResult result) {
        if (id != requestId || !section.equals(currentSection) || settingsOpen || isDestroyed()) return;
        loading = false; visibleItems = result.items; if (categoryFilter == null) itemsSource = result.groups; rows.notifyDataSetChanged();
        statusLine.setText(section + " · " + result.items.size() + " titles" + (categoryFilter == null ? "" : " in " + categoryFilter));
        emptyView.setText(library.channels.isEmpty() ? "Your library is empty. Add a source in Settings." : searchQuery.isEmpty() ? "Nothing here yet." : "No titles match “" + searchQuery + "”.");
        if (pendingFocus && !result.items.isEmpty()) { pendingFocus = false; new ReloadTask(this, 5).run(); }
    }

    public final void render() { if (settingsOpen) showSettings(); else showSection(currentSection); }
    public final void refreshList() { rowCache.evictAll(); loadRows(); }
    public final void refreshVisibleRows() { adapter.notifyDataSetChanged(); }
    public final void refreshSelection() { int p = listView.getSelectedItemPosition(); if (p >= 0 && p < visibleItems.size()) { selectedItem = (FeedSource) visibleItems.get(p); previewTitle.setText(titleOf(selectedItem)); } refreshVisibleRows(); }

    public static String itemKey(FeedSource item) { return item.logo + "." + item.id; }
    public final String titleOf(FeedSource item) { return profilePrefs.getString("name." + itemKey(item), item.name); }
    public final String groupName(FeedSource item) { return profilePrefs.getString("group." + itemKey(item), item.group); }
    final List<GuideEntry> scheduleOf(FeedSource item) { Object listings = guideByKey.get(profilePrefs.getString("epg." + itemKey(item), item.tvgId)); return listings == null ? Collections.emptyList() : (List<GuideEntry>) listings; }

    /** The Guide section's subtitle: the programme on now and the one after it. */
    public final String currentProgramText(FeedSource item) {
        long now = System.currentTimeMillis(); String on = null, next = null;
        for (GuideEntry e : scheduleOf(item)) { if (e.start <= now && e.end > now) on = e.title; else if (e.start > now && next == null) next = e.title; }
        return on == null && next == null ? "No guide information" : "Now: " + (on == null ? "—" : on) + (next == null ? "" : " · Next: " + next);
    }

    public final void onItemChosen(FeedSource item) { selectedItem = item; if (item.url.startsWith("series://")) showEpisodes(item); else startPreview(item); }
    public final void playItem(FeedSource item) { if (item.url.startsWith("series://")) showEpisodes(item); else play(item); }

    /** Full screen playback; the time is kept as recent.<key> and PlayerActivity keeps resume.<key>. */
    public final void play(FeedSource item) {
        if (item.url.startsWith("series://")) { showEpisodes(item); return; }
        stopPreview(); profilePrefs.edit().putLong("recent." + itemKey(item), System.currentTimeMillis()).apply();
        startActivity(new Intent(this, PlayerActivity.class).putExtra("url", item.url).putExtra("key", itemKey(item)).putExtra("profile", profileId));
    }

    public final void startPreview(FeedSource item) {
        selectedItem = item; previewTitle.setText(titleOf(item)); previewSubtitle.setText(groupName(item) + " · Preview");
        if (previewPlayer == null) { previewPlayer = new ExoPlayer.Builder(this).setMediaSourceFactory(new DefaultMediaSourceFactory(new EpisodeTask(this, new Settings(settings), settings))).build(); previewPlayer.addListener(new StatusCallback(this, 0)); }
        previewPlayer.setMediaItem(MediaItem.fromUri(item.url)); previewPlayer.prepare(); previewPlayer.play();
    }

    public final void stopPreview() { if (previewPlayer != null) { previewPlayer.release(); previewPlayer = null; } }

    public final void toggleFavorite(String setKey, String key) { HashSet<String> set = new HashSet<>(profilePrefs.getStringSet(setKey, Collections.emptySet())); if (!set.remove(key)) set.add(key); profilePrefs.edit().putStringSet(setKey, set).apply(); }

    public final void showItemMenu(FeedSource item) {
        selectedItem = item; String key = itemKey(item); boolean series = item.url.startsWith("series://");
        String[] rows = {series ? "Episodes" : "Preview", "Full screen", (profilePrefs.getStringSet("favorites." + favoriteList, Collections.emptySet()).contains(key) ? "Remove from " : "Add to ") + favoriteList, "Favourite lists…",
                profilePrefs.getStringSet("pinned", Collections.emptySet()).contains(key) ? "Unpin" : "Pin to top", "Schedule", "Open in external player", "Change category", "Rename", "Type: live, movie or series", "XMLTV channel ID", "Play from the beginning", "Logo from URL", "Logo from file"};
        new AlertDialog.Builder(this).setTitle(titleOf(item)).setItems(rows, new ChannelActionDialogListener(this, item, 0)).show();
    }

    public final void showFavoriteLists() {
        TreeSet<String> names = new TreeSet<>(); names.add("Favorites"); names.add(favoriteList);
        for (String k : profilePrefs.getAll().keySet()) if (k.startsWith("favorites.")) names.add(k.substring(10));
        ArrayList<String> rows = new ArrayList<>(names); rows.add("New list…");
        new AlertDialog.Builder(this).setTitle("Favourite lists · now " + favoriteList).setItems(rows.toArray(new String[0]), new SelectionDialogListener(this, rows, names, 1)).show();
    }

    public final void showSchedule(FeedSource item) {
        ArrayList<GuideEntry> entries = new ArrayList<>(scheduleOf(item)); if (entries.isEmpty()) { showMessage("No guide information for " + titleOf(item) + ". Import a guide or set its XMLTV ID."); return; }
        DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT); String[] rows = new String[entries.size()];
        for (int i = 0; i < rows.length; i++) rows[i] = time.format(new Date(entries.get(i).start)) + "–" + time.format(new Date(entries.get(i).end)) + "  " + entries.get(i).title;
        new AlertDialog.Builder(this).setTitle("Schedule · " + titleOf(item)).setItems(rows, new SelectionDialogListener(this, entries, item, 0)).show();
    }

    public final void showEpisodes(FeedSource series) {
        for (LibrarySource s : library.sources) if (s.id.equals(series.logo) && s.kind.equals("xtream")) { runTask("Loading episodes…", new EpisodeTask(this, s, series)); return; }
        showMessage("Episodes are only available from provider accounts.");
    }

    /** Adds or refreshes a source; plain HTTP while "Allow HTTP" is off is offered first. */
    public final void connectSource(LibrarySource source) {
        if (source.url.regionMatches(true, 0, "http:", 0, 5) && !settings.getBoolean("http", false)) { new AlertDialog.Builder(this).setTitle("Allow HTTP?").setMessage("This source uses plain HTTP, which is not encrypted. Allow HTTP and connect?").setPositiveButton("Allow HTTP", new SourceActionListener(this, source, 0)).setNegativeButton("Cancel", null).show(); return; }
        runTask("Connecting…", new SourceLoadTask(this, source, 0));
    }

    public final void importGuide(LibrarySource source) { runTask("Importing guide…", new SourceLoadTask(this, source, 5)); }

    /** Imports every guide file that changed since its last import; runs on a worker. */
    public final GuideCache loadEpg() { for (LibrarySource s : new ArrayList<>(library.sources)) if (s.kind.startsWith("epg")) try { epgStore.updateIfStale(s); } catch (Exception ignored) { } return epgStore; }

    public final void reloadSources(boolean download) { guideWorker.execute(new EpgRefreshRunnable(this, new ArrayList(library.sources), download, guideWindowDays)); }

    public final void showSourceManager() {
        if (library.sources.isEmpty()) { showSourceSetup(); return; }
        String[] rows = new String[library.sources.size()]; for (int i = 0; i < rows.length; i++) rows[i] = library.sources.get(i).name + " · " + library.sources.get(i).kind;
        new AlertDialog.Builder(this).setTitle("Sources").setItems(rows, new DialogActions(3, this)).setNegativeButton("Close", null).show();
    }

    public final void showGuideManager() {
        ArrayList<String> rows = new ArrayList<>(); ArrayList<Runnable> actions = new ArrayList<>();
        for (LibrarySource s : library.sources) if (s.kind.startsWith("epg")) { rows.add(s.name); actions.add(() -> new DialogActions(3, this).onClick(null, library.sources.indexOf(s))); }
        rows.add("Add guide by XMLTV URL"); actions.add(new ReloadTask(this, 20)); rows.add("Add guide file"); actions.add(() -> openFilePicker(true));
        new AlertDialog.Builder(this).setTitle("Guides").setItems(rows.toArray(new String[0]), new DialogActions(9, actions)).setNegativeButton("Close", null).show();
    }

    public final void openFilePicker(boolean guide) {
        try { startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION), guide ? 102 : 101); } catch (ActivityNotFoundException missing) { toast("No document picker available"); }
    }

    @Override protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data); Uri uri = data == null ? null : data.getData(); if (result != RESULT_OK || uri == null) return;
        try { getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION); } catch (SecurityException notPersistable) { }
        if (request == 103 && logoTargetKey != null) { profilePrefs.edit().putString("logo." + logoTargetKey, uri.toString()).apply(); render(); }
        else if (request == 101 || request == 102) importFile(request == 102 ? "Guide name" : "Playlist name", uri.getLastPathSegment() == null ? "Imported" : uri.getLastPathSegment(), new UsbImportTask(this, request, uri));
    }

    /** The one-field prompt. */
    public final void importFile(String title, String value, ValueCallback done) { showFormDialog(title, new String[]{title}, new String[]{value == null ? "" : value}, false, values -> done.accept(values[0])); }

    /** A form of labelled fields; the positive button hands every filled value to done. */
    public final void showFormDialog(String title, String[] labels, String[] values, boolean lastVerbatim, Action done) {
        LinearLayout form = column(); form.setPadding(dp(20), dp(8), dp(20), 0); EditText[] inputs = new EditText[labels.length];
        for (int i = 0; i < labels.length; i++) { form.addView(makeDimText(13, labels[i])); inputs[i] = new EditText(this); inputs[i].setSingleLine(true); inputs[i].setText(values[i]); if (labels[i].contains("PIN")) inputs[i].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD); form.addView(inputs[i]); }
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setView(form).setPositiveButton("OK", null).setNegativeButton("Cancel", null).create();
        dialog.setOnShowListener(new InputDialogShowListener(done, dialog, lastVerbatim, inputs)); dialog.show();
    }

    /** Settings: every row runs a ReloadTask code; the gated ones ask for the Owner PIN there. */
    public final void showSettings() {
        settingsOpen = true; stopPreview(); currentSection = "Settings"; homePanel.setVisibility(View.GONE); browsePanel.setVisibility(View.GONE); settingsPanel.setVisibility(View.VISIBLE); statusLine.setText("Settings · " + profileName(profileId));
        for (Object e : navButtons.entrySet()) ((Button) ((Map.Entry) e).getValue()).setSelected(((Map.Entry) e).getKey().equals("Settings"));
        Object[][] rows = {{"Back to the library", 7}, {"Add a source", 25}, {"Manage sources", 10}, {"Refresh all sources and guides", 13}, {"Guides", 6}, {"Add XMLTV guide", 11}, {"Refresh guides now", 12},
                {"Refresh guides when the app opens: " + (settings.getBoolean("epgOnOpen", false) ? "On" : "Off"), 14}, {"Allow HTTP: " + (settings.getBoolean("http", false) ? "On" : "Off"), 15}, {"User-Agent: " + userAgent(), 16},
                {"Hidden categories", 17}, {"Rename a category", 18}, {"Library home", 26}, {"Profiles & parental controls", 8}, {"Clear playback history", 9}};
        LinearLayout list = column(); for (Object[] r : rows) list.addView(button((String) r[0], new GuardedClickListener(this, new ReloadTask(this, (Integer) r[1]))));
        list.addView(button("Switch profile", v -> new DialogActions(5, this).onClick(null, 0)));
        settingsPanel.removeAllViews(); settingsPanel.addView(list);
    }

    @Override public void onBackPressed() {
        if (!libraryReady || profilePrefs == null || currentSection.equals("Home")) new AlertDialog.Builder(this).setMessage("Exit TV Stream?").setPositiveButton("Exit", new DialogActions(2, this)).setNegativeButton("Stay", null).show(); else showHome();
    }

    /** The browse menu: ReloadTask codes for the list and the selected title. */
    public final void showMenu() {
        ArrayList<Runnable> actions = new ArrayList<>(); for (int code : new int[]{1, 2, 3, 5}) actions.add(new ReloadTask(this, code)); actions.add(new MenuActionRunnable(this, 10));
        new AlertDialog.Builder(this).setTitle("Menu").setItems(new String[]{"Reload this list", "Options for the selected title", "Play the selected title full screen", "Go to the list", "Favourite lists"}, new DialogActions(9, actions)).setNegativeButton("Close", null).show();
    }
}
