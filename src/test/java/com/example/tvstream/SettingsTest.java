/*
 * Checks the User-Agent and Allow HTTP settings and clearing of playback history, reading results
 * from settings, profilePrefs, the screen text and the stub server's last request.
 */
package com.example.tvstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** User-Agent, Allow HTTP and clearing the playback history. */
public class SettingsTest extends AppHarness {
    @Test public void userAgentIsSentAndHttpToggles() {
        // The line break is stripped, so the typed value is saved as "Box/2x".
        launchAsOwner(); openSettings("User-Agent"); fill("Box/2\nx"); assertEquals("Box/2x", app.settings.getString("agent", ""));
        assertTrue(screenText().contains("User-Agent: Box/2x"));
        openSettings("Allow HTTP: Off"); assertTrue(app.settings.getBoolean("http", false)); assertTrue(screenText().contains("Allow HTTP: On"));
        // The playlist download sends the saved User-Agent.
        addPlaylist("M3U", "/playlist.m3u"); assertEquals("Box/2x", server.lastUserAgent());
    }

    @Test public void clearHistoryKeepsOtherProfileSettings() {
        launchAsOwner(); app.profilePrefs.edit().putLong("recent.a", 5).putLong("resume.a", 9).putString("name.a", "Kept").apply();
        // Only the recent. and resume. entries are removed; other per-item keys such as name.
        // stay.
        openSettings("Clear playback history"); assertFalse(app.profilePrefs.contains("recent.a")); assertFalse(app.profilePrefs.contains("resume.a")); assertEquals("Kept", app.profilePrefs.getString("name.a", ""));
        assertTrue(dialogText(), dialogText().contains("Playback history cleared"));
    }
}
