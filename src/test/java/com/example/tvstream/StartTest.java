package com.example.tvstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the library opens, the profile chooser, Home tiles with counts, Retry on a failed open. */
public class StartTest extends AppHarness {
    @Test public void firstStartAsksForProfileThenOffersSourceSetup() {
        launch();
        assertTrue(dialogText(), dialogText().contains("Who is watching?"));
        pick("Owner");
        assertTrue(dialogText(), dialogText().startsWith("Add a source"));
    }
}
