/*
 * Runs the steps that change a single library source. Dialog callbacks receive edited values and
 * start a reconnect or guide import with a rebuilt LibrarySource. run does the background work for
 * the mode: mode 4 removes the source, mode 0 reloads its channels and other modes import a guide.
 * Each run path returns a Runnable task for the activity to apply afterwards, which is ResultTask
 * or ApplyGuideTask.
 */
package app.catalog;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.example.tvstream.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import app.util.Assertions;
import app.util.Drawables;

public final class SourceLoadTask implements ThrowingTask, ValueCallback, Action {
    public final int mode;
    public final MainActivity activity;
    public final LibrarySource source;
    public SourceLoadTask(MainActivity activity,LibrarySource source,int mode){this.mode=mode;this.activity=activity;this.source=source;}
    /**
     * Xtream sources load through the account API and "url" sources through an HTTP fetch. Any
     * other kind is treated as a content URI to a local playlist. A null stream from the resolver
     * becomes an IOException, and try-with-resources closes the stream.
     */
    private List<FeedSource> loadChannels(LibrarySource source) throws IOException, InvalidAlgorithmParameterException, NoSuchPaddingException, KeyStoreException, CertificateException, UnrecoverableKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, ParserConfigurationException, JSONException, SAXException { MainActivity activity=this.activity;final List<FeedSource>channels;if(source.kind.equals("xtream"))channels=Drawables.loadXtreamChannels(source,activity.settings.getBoolean("http",false),activity.userAgent());else if(source.kind.equals("url")){StringPair p=Assertions.fetchPlaylist(source.url,activity.settings.getBoolean("http",false),activity.userAgent());channels=LibraryStore.parsePlaylist(p.key,p.value);}else{try(InputStream stream=activity.getContentResolver().openInputStream(Uri.parse(source.url))){if(stream==null)throw new IOException();channels=LibraryStore.parsePlaylist(Assertions.readString(stream),null);}}
        return channels; }
    /**
     * In mode 1 the value is the new name, and the rename runs as a TrackSelectionTask with the
     * old name kept. Other modes treat the value as a new URL. They keep the same id, name and
     * kind, but clear username and password, then route epg kinds to importGuide and the rest to
     * connectSource.
     */
    @Override public void accept(String value) { switch(mode){case 1: { MainActivity activity=this.activity;LibrarySource source=this.source; activity.runTask("Saving name…",new TrackSelectionTask(activity, source, value, source.name,0));break; } default: { MainActivity activity=this.activity;LibrarySource s=new LibrarySource(source.id,source.name,source.kind,value,"","");if(s.kind.startsWith("epg"))activity.importGuide(s);else activity.connectSource(s);} }}
    /**
     * Values come from the edit form in the order URL, username, password, matching the fields
     * shown in SourceActionListener.
     */
    @Override public void acceptAll(String[] values) { MainActivity activity=this.activity; activity.connectSource(new LibrarySource(source.id,source.name,source.kind,values[0],values[1],values[2]));}
    private Runnable swapSource()throws IOException, InvalidAlgorithmParameterException, NoSuchPaddingException, KeyStoreException, CertificateException, UnrecoverableKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, ParserConfigurationException, JSONException, SAXException {
        // Snapshots both lists first, then drops the source and every channel whose logo equals
        // the source id. If saveLibrary throws, both lists are restored from the snapshots and the
        // error is rethrown, so memory matches what is on disk. The guide file is deleted only
        // after a successful save.
        final MainActivity activity=this.activity; final LibrarySource source=this.source; ArrayList<LibrarySource> oldSources=new ArrayList<>(activity.library.sources); ArrayList<FeedSource> old=new ArrayList<>(activity.library.channels); activity.library.sources.remove(source); for(int i=activity.library.channels.size()-1;i>=0;i--)if(activity.library.channels.get(i).logo.equals(source.id))activity.library.channels.remove(i);try{activity.library.saveLibrary();}catch(Exception e){activity.library.sources.clear();activity.library.sources.addAll(oldSources);activity.library.channels.clear();activity.library.channels.addAll(old);throw e;}new File(activity.getFilesDir(),"guide-"+source.id+".xml").delete();
        // Deletes the feed's programmes and its feed row in one transaction, under the per-feed
        // lock from lockFor. The cache is evicted in finally, so stale entries go even if the
        // delete fails.
        GuideCache epgStore=activity.epgStore;String id=source.id;synchronized(epgStore.lockFor(id)){SQLiteDatabase db=epgStore.helper.getWritableDatabase();db.beginTransactionNonExclusive();try{db.delete("programmes","feed=?",new String[]{id});db.delete("feeds","id=?",new String[]{id});db.setTransactionSuccessful();}finally{db.endTransaction();epgStore.cache.evictAll();}}
        // Rebuilds the guide without the removed feed, and ApplyGuideTask mode 1 applies it on
        // return.
        GuideCache guide=activity.loadEpg();
        return new ApplyGuideTask(activity,guide,1);
    }
    /**
     * Mode 0 replaces the source's channels with the freshly loaded list. The count passed to
     * ResultTask is the number of channels loaded, so 0 means an empty playlist.
     */
    @Override public Runnable run()throws IOException, InvalidAlgorithmParameterException, NoSuchPaddingException, KeyStoreException, CertificateException, UnrecoverableKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, javax.xml.parsers.ParserConfigurationException, org.json.JSONException, org.xml.sax.SAXException{switch(mode){case 4:{return swapSource();}case 0:{final MainActivity activity=this.activity;final LibrarySource source=this.source;final List<FeedSource>channels;channels=loadChannels(source);activity.library.replaceSource(source,channels);int count=channels.size(); return new ResultTask(activity, count, source, 0);}
// Guide modes download the feed first, then register the source with an empty channel list, so it
// appears in the library without adding channels.
default:{final MainActivity activity=this.activity;final LibrarySource source=this.source;activity.epgStore.downloadFeed(source, activity.settings.getBoolean("http",false),activity.userAgent());activity.library.replaceSource(source,Collections.<FeedSource>emptyList());GuideCache guide=activity.loadEpg();return new ApplyGuideTask(activity,guide,0);}}}
}
