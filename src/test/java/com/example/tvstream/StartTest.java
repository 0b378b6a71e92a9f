/*
 * Drives the app through the shared harness helpers and checks what the start-up dialogs and
 * splash screen show. The first test follows a fresh install from the profile chooser to the
 * source setup. The second test starts from a saved library that cannot be opened, and covers
 * Retry and then Exit from the Back button.
 */
package com.example.tvstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The library opens, the profile chooser, the source setup, Retry and Exit on a failed open. */
public class StartTest extends AppHarness {
    @Test public void firstStartAsksForProfileThenOffersSourceSetup() {
        launch();
        assertTrue(dialogText(), dialogText().contains("Who is watching?"));
        pick("Owner");
        assertTrue(dialogText(), dialogText().startsWith("Add a source\n\nPlaylist URL\nPlaylist file\nProvider account"));
    }

    @Test public void failedOpenOffersRetryAndExit() throws Exception {
        // The saved library file holds only four arbitrary bytes, so opening it at launch fails
        // and the splash shows its error with a Retry button.
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "library.enc"); Files.write(saved.toPath(), new byte[]{12, 1, 2, 3});
        launch(); assertTrue(app.splashStatus.getText().toString().startsWith("We couldn’t open your saved library.")); assertTrue(app.retryButton.isShown());
        // The file is deleted before Retry, so the second attempt finds no saved library and
        // behaves like a first start. It waits on libraryReady because the library opens
        // asynchronously.
        assertTrue(saved.exists()); saved.delete(); click("Retry"); settle(() -> app.libraryReady);
        assertTrue(dialogText(), dialogText().contains("Who is watching?"));
        // Dialogs are closed first, so the text checked after Back comes from the exit
        // confirmation rather than the still-open profile chooser.
        closeDialogs(); app.onBackPressed(); assertTrue(dialogText(), dialogText().contains("Exit TV Stream?")); press(android.content.DialogInterface.BUTTON_POSITIVE); assertTrue(app.isFinishing());
    }
}
