/*
 * Bumps the activity's version counters when a profile preference changes, so views built from
 * older data can be detected.
 */
package app.catalog;

import com.example.tvstream.MainActivity;

public final class PreferenceChangeListener implements android.content.SharedPreferences.OnSharedPreferenceChangeListener {
    public final MainActivity activity;

    public PreferenceChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSharedPreferenceChanged(android.content.SharedPreferences prefs, String key) {
        MainActivity activity = this.activity;
        // Bump the counters that invalidate cached views for the changed key.
        if (key != null && key.startsWith("recent.")) ++activity.recentStamp;
        else if (key == null || !key.startsWith("resume.")) ++activity.dataVersion;
        // "name.", "group." and "kind." changes, or a null key, also bump profileEpoch. A "name.x"
        // change bumps dataVersion and profileEpoch, "resume.x" bumps nothing, and "recent.x"
        // bumps only recentStamp.
        if (key == null || key.startsWith("name.") || key.startsWith("group.") || key.startsWith("kind.")) ++activity.profileEpoch;
    }
}
