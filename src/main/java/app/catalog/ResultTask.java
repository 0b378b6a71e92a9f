/*
 * Runnable whose mode picks one of three follow-ups on the activity. Mode 1 switches to the
 * profile at rows[value], and mode 0 reports a finished connection with the title count in value.
 * Mode 2 writes counts from an int array onto the home tiles. The second constructor always builds
 * mode 1.
 */
package app.catalog;

import android.app.AlertDialog;
import android.widget.Button;

import com.example.tvstream.MainActivity;

public final class ResultTask implements Runnable {
    public final int mode;
    public final Object target;
    public final int value;
    public ResultTask(Object target, int value, Object payload, int mode) { this.mode = mode; this.target = target; this.value = value; this.payload = payload; }
    public final Object payload;
    public ResultTask(MainActivity target, String[] rows, int value) { this.mode = 1; this.target = target; this.value = value; this.payload = rows; }
    
	@Override public final void run() {
        final Object o = target;
        switch (mode) {
        case 1: final MainActivity a5=(MainActivity)o;final String[] rows5=(String[])payload;final int v1=value;a5.switchProfile(rows5[v1]);
        break; case 0: final MainActivity a=(MainActivity)o;final int v=value;final LibrarySource s=(LibrarySource)payload;
        // Only sources whose kind is "xtream" are offered a guide import, which
        // SourceActionListener mode 3 handles.
        a.showMessage("You’re connected. "+v+" titles are ready to browse.");a.render();if(s.kind.equals("xtream")){new AlertDialog.Builder(a).setTitle("Import account guide?").setMessage("Import this provider's XMLTV guide now?").setPositiveButton("Import",new SourceActionListener(a,s,3)).setNegativeButton("Later",null).show();}
        // Here value is a request id. The update is dropped if the activity is closing, a newer
        // request has replaced this one, the user has left Home, or settings are open.
        break; case 2: final MainActivity a2=(MainActivity)o;if(a2.isFinishing()||a2.isDestroyed()||value!=a2.requestId||!a2.currentSection.equals("Home")||a2.settingsOpen)break;
        final String[]ls={"Live TV","Movies","Series","Favorites","Recent","Guide"};final int[]vals=(int[])payload;
        // Tiles 0 to 3 show counts from vals, with tile 0 counted in channels. Recent and Guide
        // get fixed captions, and missing tiles are skipped. For example, vals[1]=120 gives
        // "Movies\n120 titles".
        for(int i2=0;i2<6;i2++){Button b2=(Button)a2.homeTiles.get(ls[i2]);if(b2!=null)b2.setText(ls[i2]+"\n"+(i2==5?"Now & next":(i2==4?"Continue watching":vals[i2]+(i2==0?" channels":" titles"))));}
        }
	}
}
