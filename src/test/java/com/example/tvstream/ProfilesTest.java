/*
 * Covers profiles and PINs through the settings screens. The Owner PIN is stored in settings as
 * two Base64 parts joined by a colon, and each profile has an id in the "profiles" set plus a
 * display name. Protected screens ask for a PIN before they open. enterPin fills the PIN dialog
 * and waits for app.opening to clear, because the check and the screen it unlocks finish after the
 * fill. Wrong entries are counted in pinFailures, and the fifth sets a timed cooldown in
 * pinCooldown.
 */
package com.example.tvstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;

/** Profiles, profile and Owner PINs, the PIN check and its cooldown. */
public class ProfilesTest extends AppHarness {
    private void enterPin(String pin) { fill(pin); settle(() -> !app.opening); }

    @Test public void createRenameProtectAndDeleteProfiles() {
        launchAsOwner(); openSettings("Profiles"); pick("Create profile");
        // Creating a profile here first asks for an Owner PIN, entered twice, and only then for
        // the profile name.
        fill("1234", "1234"); assertTrue(app.settings.getString("pin.owner", "").matches("[A-Za-z0-9+/=]+:[A-Za-z0-9+/=]+"));
        // The new profile's id is generated, so it is found as the only entry that is not "owner".
        fill("Kids"); String kids = null; for (String id : app.settings.getStringSet("profiles", null)) if (!id.equals("owner")) kids = id;
        assertEquals("Kids", app.profileName(kids));
        // The switch sets profileId at once, after which an Owner PIN prompt is showing; the test
        // dismisses it.
        click("Settings"); click("Switch profile"); pick("Kids"); assertEquals(kids, app.profileId); assertTrue(dialogText(), dialogText().startsWith("PIN for Owner")); closeDialogs();
        openSettings("Profiles"); enterPin("1234"); pick("Rename active profile"); fill("Children"); assertEquals("Children", app.profileName(kids));
        openSettings("Profiles"); enterPin("1234"); pick("Set/change active profile PIN"); fill("9876", "9876");
        click("Settings"); click("Switch profile"); pick("Children"); assertTrue(dialogText(), dialogText().startsWith("PIN for Children")); enterPin("9876"); assertEquals(kids, app.profileId);
        // Changing the active profile needs the Owner PIN even while another profile is active.
        openSettings("Profiles"); enterPin("1234"); pick("Delete active profile"); press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(app.settings.getStringSet("profiles", null).contains(kids)); assertTrue(dialogText(), dialogText().startsWith("Who is watching?"));
        // Deleting a profile returns to the profile chooser; the Owner profile itself cannot be
        // deleted.
        pick("Owner"); enterPin("1234"); closeDialogs(); openSettings("Profiles"); enterPin("1234"); pick("Delete active profile"); assertTrue(dialogText(), dialogText().contains("cannot be removed"));
    }

    @Test public void wrongPinsCoolDownAfterFive() {
        launchAsOwner(); openSettings("Profiles"); pick("Set/change Owner PIN"); fill("1234", "1234"); closeDialogs();
        assertTrue(app.settings.getString("pin.owner", "").contains(":"));
        openSettings("Manage sources"); enterPin("0000"); assertEquals(1, app.settings.getInt("pinFailures", 0)); assertTrue(dialogText().startsWith("PIN for Owner"));
        // Four more wrong PINs make five in all. The fifth resets the counter to 0 and sets a
        // cooldown time in the future.
        for (int i = 0; i < 4; i++) enterPin("0000");
        assertEquals(0, app.settings.getInt("pinFailures", 0)); assertTrue(app.settings.getLong("pinCooldown", 0) > System.currentTimeMillis());
        assertTrue(dialogText(), dialogText().startsWith("Who is watching?")); closeDialogs();
        openSettings("Manage sources"); assertTrue(dialogText(), dialogText().contains("Try again in 30 seconds"));
        // Removing the stored cooldown ends it at once, and the right PIN then opens the source
        // manager.
        app.settings.edit().remove("pinCooldown").apply(); closeDialogs(); openSettings("Manage sources"); enterPin("1234"); assertTrue(dialogText(), dialogText().startsWith("Add a source"));
    }

    @Test public void mismatchedPinsAreRefused() {
        launchAsOwner(); openSettings("Profiles"); pick("Set/change Owner PIN"); fill("1234", "4321");
        // Mismatched entries save nothing, so pin.owner stays empty.
        assertTrue(dialogText(), dialogText().contains("Use matching PINs")); assertEquals("", app.settings.getString("pin.owner", ""));
    }
}
