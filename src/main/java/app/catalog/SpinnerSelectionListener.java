/*
 * Calls the activity's refreshSelection whenever the spinner selection changes; clearing the
 * selection does nothing.
 */
package app.catalog;

import android.view.View;
import android.widget.AdapterView;

import com.example.tvstream.MainActivity;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final MainActivity activity;

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        // The chosen position and id are not passed on.
        activity.refreshSelection();
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView adapterView) {
    }

    public SpinnerSelectionListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
