package app.catalog;

import android.app.AlertDialog;
import android.widget.EditText;

import com.example.tvstream.MainActivity;

public final class PinResultTask implements Runnable {
    public final MainActivity activity;
    public final boolean success;
    public final AlertDialog dialog;
    public final Runnable onSuccess;
    public final EditText pinField;

    public PinResultTask(MainActivity activity, boolean success, AlertDialog dialog, Runnable onSuccess, EditText pinField) {
        this.activity = activity;
        this.success = success;
        this.dialog = dialog;
        this.onSuccess = onSuccess;
        this.pinField = pinField;
    }

    @Override
    public final void run() {
        MainActivity a = activity;
        if (success) {
            // A correct PIN clears both the failure count and any cooldown.
            a.settings.edit().remove("pinFailures").remove("pinCooldown").apply();
            dialog.dismiss();
            onSuccess.run();
        } else {
            // The failure count is kept in settings, so it survives the dialog being reopened.
            int last = a.settings.getInt("pinFailures", 0) + 1;
            a.settings.edit().putInt("pinFailures", last).apply();
            // The fifth failure sets a 30-second cooldown, resets the count and returns to the
            // profile chooser.
            if (last >= 5) {
                a.settings.edit().putLong("pinCooldown", System.currentTimeMillis() + 30_000L).putInt("pinFailures", 0).apply();
                dialog.dismiss();
                a.chooseProfile();
            } else {
                pinField.setError("Incorrect PIN");
                pinField.setText("");
            }
        }
    }

}
