/*
 * Refreshes the activity's selection whenever its list view gains or loses focus. Focus changes on
 * any other view are ignored.
 */
package app.catalog;

import android.view.View;

import com.example.tvstream.MainActivity;

public final class FocusRefresher implements View.OnFocusChangeListener {
    public final MainActivity activity;
    public FocusRefresher(MainActivity activity) { this.activity = activity; }
    
	@Override public final void onFocusChange(View v, boolean f) {
        final MainActivity a=this.activity; if(v==a.listView) a.refreshSelection();
	}
}
