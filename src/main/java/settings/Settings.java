package settings;

import android.content.SharedPreferences;

/** Read access to the global settings for the player. */
public final class Settings {
    public final SharedPreferences prefs;
    public Settings(SharedPreferences prefs) { this.prefs = prefs; }
    /** The same default that ImageCache sends. */
    public String getUserAgent() { return prefs.getString("agent", "RyTV/1.0"); }
}
