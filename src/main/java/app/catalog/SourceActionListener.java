/*
 * Handles taps in the source dialogs, with kind picking the dialog. Kind 0 allows plain HTTP and
 * retries the connection. Kind 1 is the per-source menu, and kind 2 confirms removal. Any other
 * kind adds the server's guide as a new source. Rename, edit and remove are handed to
 * SourceLoadTask in modes 1, 2, 3 and 4, via activity dialogs or runTask.
 */
package app.catalog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.example.tvstream.MainActivity;

import java.text.DateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

import app.util.Drawables;

public final class SourceActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final LibrarySource source;
    public SourceActionListener(MainActivity activity, LibrarySource source, int kind) { this.kind=kind; this.activity = activity; this.source = source; }
    /**
     * Kind 0 saves the "http" setting as true before reconnecting, so the retry and later loads
     * may use plain HTTP.
     */
    @Override public final void onClick(DialogInterface dialog, int which) { MainActivity activity=this.activity; LibrarySource source=this.source;switch(kind){case 0:activity.settings.edit().putBoolean("http",true).apply();activity.connectSource(source);break;
                    case 1:
                        // Source menu: 0 details, 1 rename, 2 refresh, 3 edit, 4 remove
                        if(which==0) { String info = "Type: " + source.kind + "\n";
                            if(source.kind.equals("xtream")){
                                info += "Username: " + source.username + "\n";
                                // exp_date is read as Unix seconds and multiplied by 1000 for
                                // Date. For example, "1700000000" becomes 1700000000000 ms. A
                                // missing or non-numeric value makes parseLong throw, and the text
                                // stays "Not supplied".
                                try{ JSONObject o=new JSONObject(source.info); String exp = "Not supplied"; try { exp = DateFormat.getDateTimeInstance().format(new Date(Long.parseLong(o.optString("exp_date")) * 1000L)); } catch(Exception ignored) { } info += "Status: " + o.optString("status") + "\nExpires: " + exp + "\nActive connections: " + o.optString("active_cons") + " / " + o.optString("max_connections") + "\nTrial: " + o.optString("is_trial"); }
                                catch(Exception e){ info += "Refresh to retrieve account details."; }
                            }
                            new AlertDialog.Builder(activity).setTitle(source.name).setMessage(info + "\n\nLogin details are encrypted on this box. Account information updates when the source is refreshed.").setPositiveButton("OK", null).show(); }
                        if(which==1) activity.importFile("Source name", source.name, new SourceLoadTask(activity, source, 1));
                        // Guide sources are re-imported as guides, and all other sources reconnect
                        // and reload channels.
                        if(which==2){if(source.kind.startsWith("epg"))activity.importGuide(source); else activity.connectSource(source);}
                        // The else branches bind to the inner kind check, so all three outcomes
                        // apply only when which is 3. Xtream edits all three login fields, URL
                        // kinds edit only the address, and file sources cannot be edited.
                        if(which==3) if(source.kind.equals("xtream")) activity.showFormDialog("Edit saved account", new String[]{"Server URL", "Username", "Password"}, new String[]{source.url, source.username, source.password}, true, new SourceLoadTask(activity, source, 2));
                        else if(source.kind.equals("url") || source.kind.equals("epg-url")) activity.importFile("Source URL", source.url, new SourceLoadTask(activity, source, 3));
                        else activity.showMessage("Remove and reimport to choose a different file");
                        // The Remove button is a new listener of kind 2, so removal runs only
                        // after this second confirmation.
                        if(which==4) new AlertDialog.Builder(activity).setTitle("Remove " + source.name + "?").setMessage("This removes its saved login and titles from this box.").setPositiveButton("Remove", new SourceActionListener(activity, source, 2)).setNegativeButton("Cancel", null).show();break;
                    case 2:
                        // Removal runs as a background task, SourceLoadTask mode 4.
                        activity.runTask("Removing source…", new SourceLoadTask(activity, source, 4));break;
                    default:
                        // Adds the server's XMLTV guide as a new guide source
                        activity.importGuide(new LibrarySource(UUID.randomUUID().toString(), source.name + " guide", "epg-url", Drawables.serverBase(source) + "/xmltv.php?" + Drawables.credentialsQuery(source), "", ""));break;
                }} }
