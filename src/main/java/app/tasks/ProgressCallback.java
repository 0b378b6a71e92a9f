package app.tasks;

import android.os.SystemClock;

import app.catalog.SourceRefreshTask;
import app.catalog.UiUpdateTask;
import app.catalog.ValueCallback;

import com.example.tvstream.MainActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * Mode 2 carries the XMLTV insert statement (target) and the feed id (argument). Mode 3 reports
 * library-open progress, throttled on the shared long[] target. Mode 4 creates the favourites list
 * named in accept; argument holds the names that already exist.
 */
public final class ProgressCallback implements ValueCallback {
    public final int mode; public final Object target; public final Object argument;
    public ProgressCallback(Object target, Object argument, int mode) { this.mode = mode; this.target = target; this.argument = argument; }
    public final void onProgress(long done, long total) {
        long[] last = (long[]) target; long now = SystemClock.uptimeMillis();
        // The same 300 ms throttle as the title count in loadLibrary, sharing its time slot.
        if (now - last[0] <= 300 || total <= 0) return; last[0] = now;
        MainActivity a = ((SourceRefreshTask) argument).activity;
        a.runOnUiThread(new UiUpdateTask(a, "Opening your saved library… " + Math.min(100, done * 100 / total) + "%", 2));
    }
    @Override public final void accept(String name) {
        MainActivity a = (MainActivity) target;
        if (((Set<String>) argument).contains(name)) { a.showMessage("A list with this name already exists"); return; }
        a.profilePrefs.edit().putStringSet("favorites." + name, new HashSet<String>()).apply(); a.favoriteList = name; a.render();
    }
}
