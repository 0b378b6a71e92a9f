/*
 * Reruns the row load on every text change, after storing the field's full current text as the
 * activity's searchQuery.
 */
package app.catalog;

import android.text.Editable;
import android.text.TextWatcher;

import com.example.tvstream.MainActivity;

public final class SearchTextWatcher implements TextWatcher {
    public final MainActivity activity;

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Each keystroke, paste or clear triggers a reload, and clearing the field stores an empty
        // string.
        this.activity.searchQuery = charSequence.toString();
        this.activity.loadRows();
    }

    public SearchTextWatcher(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
