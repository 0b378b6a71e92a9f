/*
 * Collects the form and text callbacks for new playlist, guide and Xtream sources, profiles and
 * the user agent, with mode picking the branch. run refreshes every library source in turn. A
 * failure in one source is recorded by name and does not stop the rest. The guide is then
 * reloaded, and a ChannelLoadRunnable carries it and the failed names back.
 */
package app.catalog;

import android.net.Uri;

import com.example.tvstream.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import app.browse.ChannelLoadRunnable;
import app.util.Assertions;
import app.util.Drawables;

public final class SourceRefreshTask implements Action, ValueCallback, ThrowingTask {
    public final int mode;
    public final MainActivity activity;
    public SourceRefreshTask(MainActivity activity,int mode){this.mode=mode;this.activity=activity;}
    @Override public void accept(String value) {switch(mode){case 5: { MainActivity activity=this.activity;
        // Mode 5 strips CR and LF from the user agent before saving, so a pasted value cannot
        // break into extra header lines.
        activity.settings.edit().putString("agent",value.replace("\r","").replace("\n","")).apply();activity.showSettings();return;} case 1: { MainActivity activity=this.activity;
        // The stored set is copied because Android says the set returned by getStringSet must not
        // be modified. "owner" is always added so the default profile survives the first save.
        String id=UUID.randomUUID().toString();Set<String> profiles=new HashSet<>(activity.settings.getStringSet("profiles",Collections.singleton("owner")));profiles.add("owner");profiles.add(id);activity.settings.edit().putStringSet("profiles",profiles).putString("profileName."+id,value).apply();activity.showMessage("Profile created. Switch to it, then set its hidden categories in Settings with the Owner PIN.");return;} default: { MainActivity activity=this.activity;
        // Any other mode renames the profile currently in use.
        activity.settings.edit().putString("profileName."+activity.profileId,value).apply();activity.render();} }}
    /**
     * Form values are ordered with name first. Mode 0 is a playlist URL, mode 4 is a guide URL,
     * and other modes are Xtream with URL, username and password.
     */
    @Override public void acceptAll(String[] values) {switch(mode){case 0: { MainActivity activity=this.activity;
        activity.connectSource(new LibrarySource(UUID.randomUUID().toString(),values[0],"url",values[1],"",""));break; } case 4: { MainActivity activity=this.activity;
        activity.importGuide(new LibrarySource(UUID.randomUUID().toString(),values[0],"epg-url",values[1],"",""));break; } default: { MainActivity activity=this.activity;
        // Only the Xtream form checks that the URL is HTTP(S) before connecting.
        if(!LibraryStore.isHttpUrl(values[1]))activity.showMessage("Enter a valid HTTP(S) server URL");else activity.connectSource(new LibrarySource(UUID.randomUUID().toString(),values[0],"xtream",values[1],values[2],values[3]));}}}
    @Override public Runnable run() throws IOException, ParserConfigurationException, SAXException{ final MainActivity activity=this.activity;
        // Iterates a copy of the sources list. Guide sources are re-downloaded, and channel
        // sources are reloaded by kind in the same way as SourceLoadTask. Any exception adds the
        // source's name to failed and moves on.
        ArrayList<String> failed=new ArrayList<>(); for(LibrarySource source:new ArrayList<>(activity.library.sources))try{ if(source.kind.startsWith("epg"))activity.epgStore.downloadFeed(source,activity.settings.getBoolean("http",false),activity.userAgent());else{List<FeedSource>c;if(source.kind.equals("xtream"))c=Drawables.loadXtreamChannels(source,activity.settings.getBoolean("http",false),activity.userAgent());else if(source.kind.equals("url")){StringPair p=Assertions.fetchPlaylist(source.url,activity.settings.getBoolean("http",false),activity.userAgent());c=LibraryStore.parsePlaylist(p.key,p.value);}else{InputStream stream=activity.getContentResolver().openInputStream(Uri.parse(source.url));if(stream==null)throw new IOException();c=LibraryStore.parsePlaylist(Assertions.readString(stream),null);}activity.library.replaceSource(source,c);} }catch(Exception ignored){failed.add(source.name);}
        // The guide is reloaded once after all sources, not per source.
        GuideCache guide=activity.loadEpg();return new ChannelLoadRunnable(activity,guide,failed,3);}
}
