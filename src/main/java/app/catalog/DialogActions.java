/*
 * One click listener shared by many dialogs and dispatched on the action code. For every numbered
 * action, target is the MainActivity, and for the default action it is a list of Runnables. The
 * actions finish first-run setup, pick a sort order, close the activity, open per-source actions,
 * manage profiles, add a source or delete the current profile. The clicked index w selects an
 * array entry, a source or a menu row.
 */
package app.catalog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.example.tvstream.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public final class DialogActions implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;
    public DialogActions(int action, Object target) { this.action = action; this.target = target; }
    
	@Override public final void onClick(DialogInterface d, int w) {
        final Object o = target;
        switch (action) {
        case 0: { MainActivity a=(MainActivity)o;
        // The libraryReady flag makes this one-shot, so a repeated click does not show the shell
        // or ask for a profile again.
        if(!a.libraryReady){a.libraryReady=true;a.shell.setVisibility(View.VISIBLE);a.chooseProfile();} }
        break; case 1: { MainActivity a=(MainActivity)o;
        // w indexes the three sort names, so w=2 stores "Recent". The button then reads the value
        // back, with "Name" as the default.
        a.profilePrefs.edit().putString("sort", new String[]{"Name","Provider order","Recent"}[w]).apply();a.sortButton.setText("Sort: "+a.profilePrefs.getString("sort","Name"));a.loadRows(); }
        break; case 2: final MainActivity a2=(MainActivity)o;a2.finish();
        break; case 3: { MainActivity a=(MainActivity)o;
        final LibrarySource s=a.library.sources.get(w);
        // Opens a second menu for the w-th source, and SourceActionListener mode 1 handles its
        // five entries.
        new AlertDialog.Builder(a).setTitle(s.name).setItems(new String[]{"Account information","Rename","Refresh","Edit connection / login","Remove source"},new SourceActionListener(a,s,1)).show(); }
        break; case 4: final MainActivity a4=(MainActivity)o;
        // Row 0 adds a profile. If no owner PIN is stored yet, an owner PIN is set first through
        // menu action 7. Otherwise the name prompt opens directly.
        if(w==0) if(a4.settings.getString("pin.owner","").isEmpty())a4.setPinFor("owner",new MenuActionRunnable(a4,7)); else a4.importFile("Profile name","",new SourceRefreshTask(a4,1));
        // Row 1 sets a PIN for the current profile, and row 2 sets the owner PIN.
        if(w==1) a4.setPinFor(a4.profileId,new MenuActionRunnable(a4,8));if(w==2)a4.setPinFor("owner",new MenuActionRunnable(a4,9));
        // Row 3 renames the current profile and prefills its current name. Row 4 asks for
        // confirmation and then deletes through action 8, but it refuses to delete the owner
        // profile.
        if(w==3) a4.importFile("Profile name",a4.profileName(a4.profileId),new SourceRefreshTask(a4,6));if(w==4)if(a4.profileId.equals("owner"))a4.showMessage("The Owner profile cannot be removed"); else new AlertDialog.Builder(a4).setTitle("Delete this profile?").setPositiveButton("Delete",new DialogActions(8,a4)).setNegativeButton("Cancel",null).show();
        break; case 5: final MainActivity a5=(MainActivity)o;a5.chooseProfile();
        break; case 6: final MainActivity a6=(MainActivity)o;a6.chooseProfile();
        break; case 7: final MainActivity a7=(MainActivity)o;
        if(w==0) a7.showFormDialog("Add playlist URL",new String[]{"Playlist name","URL"},new String[]{"My playlist","https://"},false,new SourceRefreshTask(a7,0));if(w==1)a7.openFilePicker(false);
        if(w==2) a7.showFormDialog("Connect your account",new String[]{"Account name","Server URL (including port if needed)","Username","Password"},new String[]{"My account","https://","",""},true,new SourceRefreshTask(a7,7));
        break; case 8: final MainActivity a8=(MainActivity)o;
        // The stored set is copied before editing because a set returned by getStringSet must not
        // be modified in place. If no set is stored, the default contains only "owner".
        final HashSet<String> profiles=new HashSet<>(a8.settings.getStringSet("profiles",Collections.singleton("owner")));
        // Drops the profile id and its pin and name keys, then clears all of the profile's own
        // preferences before returning to profile choice.
        profiles.remove(a8.profileId);a8.settings.edit().putStringSet("profiles",profiles).remove("pin."+a8.profileId).remove("profileName."+a8.profileId).apply();a8.profilePrefs.edit().clear().apply();
        a8.chooseProfile();
        // For the default action, the w-th Runnable in the list runs, so w=1 runs the second one.
        break; default: ((ArrayList<Runnable>)o).get(w).run(); }
	}
}
