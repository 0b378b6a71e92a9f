/*
 * Recomputes a PinHasher digest of the entered PIN using the stored salt and compares it with the
 * stored digest. The boolean outcome goes into a new PinResultTask, together with the dialog, the
 * PIN field and the follow-up action. run returns that task instead of running it.
 */
package app.catalog;

import android.app.AlertDialog;
import android.util.Base64;
import android.widget.EditText;

import app.security.PinHasher;

import com.example.tvstream.MainActivity;

import java.security.MessageDigest;

/**
 * Checks an entered PIN against a stored "salt:hash" pair and returns the
 * task that handles the result.
 */
public final class PinCheckTask implements ThrowingTask {
    public final MainActivity activity;
    public final String pinInput;
    public final String pinHash;
    public final AlertDialog dialog;
    public final Runnable action;
    public final EditText pinField;

    public PinCheckTask(MainActivity activity,
                        String pinInput,
                        String pinHash,
                        AlertDialog dialog,
                        Runnable action,
                        EditText pinField) {
        this.activity = activity;
        this.pinInput = pinInput;
        this.pinHash = pinHash;
        this.dialog = dialog;
        this.action = action;
        this.pinField = pinField;
    }

    @Override
    public final Runnable run() {
        boolean matches = false;
        try {
            // The first part is the Base64 salt and the second is the Base64 digest. A string with
            // no colon makes parts[1] throw, and the catch treats that as a mismatch.
            String[] parts = pinHash.split(":");
            // MessageDigest.isEqual compares the two arrays in time that does not depend on where
            // they first differ.
            matches = MessageDigest.isEqual(PinHasher.hash(pinInput, Base64.decode(parts[0], Base64.NO_WRAP)),
                    Base64.decode(parts[1], Base64.NO_WRAP));
        } catch (Exception ignored) {
            // a malformed stored hash counts as a mismatch
        }
        // A result task is built for both outcomes, and matches stays false if anything in the try
        // fails.
        return new PinResultTask(activity, matches, dialog, action, pinField);
    }
}
