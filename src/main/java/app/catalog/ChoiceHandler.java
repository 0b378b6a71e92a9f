/*
 * Dialog click listener whose mode decides how the clicked index w is applied to the activity.
 * Mode 0 previews the w-th FeedSource, and mode 1 sets the category filter and reloads rows. Any
 * other mode saves the given set as the profile's "hidden" set and re-renders.
 */
package app.catalog;

import android.content.DialogInterface;

import com.example.tvstream.MainActivity;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashSet;

public final class ChoiceHandler implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final AbstractCollection items;
    public ChoiceHandler(MainActivity activity, AbstractCollection items, int mode) { this.mode = mode; this.activity = activity; this.items = items; }
    
	@Override public final void onClick(DialogInterface d, int w) {
        final MainActivity a=this.activity;final AbstractCollection c=this.items;switch(this.mode){
            // The chosen FeedSource is stored as selectedItem and passed to startPreview in the
            // same expression.
            case 0: a.startPreview(a.selectedItem=((ArrayList<FeedSource>)c).get(w));
            // Index 0 clears the filter to null, which the button shows as "All categories". For
            // example, w=2 filters on the list's element at index 2.
            break; case 1: final String v1 = w==0?null:((ArrayList<String>)c).get(w);a.categoryFilter=v1;
            a.categoryButton.setText(v1==null?"All categories":"Category: "+a.categoryFilter);a.loadRows();
            break; default: a.stopPreview();a.selectedItem=null;a.profilePrefs.edit().putStringSet("hidden",(HashSet<String>)c).apply();a.render();
        }
	}
}
