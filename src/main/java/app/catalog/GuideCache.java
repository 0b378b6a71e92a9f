/*
 * Serves a read-only map from channel id to its current programme list, backed by a SQLite guide
 * database with an in-memory LRU cache in front. downloadFeed writes a source's guide file
 * atomically into the app files directory and then imports it; updateIfStale imports an existing
 * file only when its size or modification time differs from the feeds table. importFeed replaces
 * one feed's programme rows in a transaction and clears the cache, so the next get reads fresh
 * rows. Work on the same source id is serialized on a per-id lock from lockFor.
 */
package app.catalog;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.AtomicFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import app.tasks.ProgressCallback;
import collections.EntrySetView;
import app.util.Assertions;
import app.storage.FileImportListener;

public final class GuideCache extends AbstractMap {
    public final SizedLruCache cache;
    /**
     * One lock object per source id, created on first use by lockFor and kept for the life of this
     * cache.
     */
    public final ConcurrentHashMap locks;
    public final Context context;
    public final GuideDatabase helper;
    /**
     * Process-wide instance created lazily by getInstance; it holds the application context, not
     * the activity.
     */
    public static GuideCache instance;
    /**
     * Time of the last full cache clear in get; volatile so every caller thread sees the latest
     * write without locking.
     */
    public volatile long lastEvictTime;

    public GuideCache(Context context) {
        this.locks = new ConcurrentHashMap();
        this.cache = new SizedLruCache(4194304, 0);
        this.context = context;
        this.helper = new GuideDatabase(context, "guide.db", null, 1);
        // Write-ahead logging lets get, containsKey and keySet read while an import transaction is
        // writing.
        this.helper.setWriteAheadLoggingEnabled(true);
    }

    public static synchronized GuideCache getInstance(Activity activity) {
        if (instance == null) {
            instance = new GuideCache(activity.getApplicationContext());
        }

        return instance;
    }

    public final void updateIfStale(LibrarySource source) throws IOException, ParserConfigurationException, SAXException {
        synchronized (this.lockFor(source.id)) {
            File file = this.feedFile(source.id);
            if (file.exists()) {
                SQLiteDatabase database = this.helper.getWritableDatabase();
                // The stored size and modification time tell whether the file was already imported
                try (Cursor cursor = database.rawQuery("SELECT bytes,modified FROM feeds WHERE id=?", new String[]{source.id})) {
                    // No row, or a size or time that differs, e.g. after a new download, falls
                    // through to a full re-import.
                    if (cursor.moveToFirst() && cursor.getLong(0) == file.length() && cursor.getLong(1) == file.lastModified()) {
                        return;
                    }
                }

                this.importFeed(source.id, file);
            }
        }
    }

    public final File feedFile(String id) {
        return new File(this.context.getFilesDir(), "guide-" + id + ".xml");
    }

    @Override
    public final boolean containsKey(Object key) {
        if (!(key instanceof String)) {
            return false;
        } else {
            // True only if the channel has at least one row, ended or not, unlike get, which drops
            // ended programmes; a database error counts as absent.
            try (Cursor cursor = this.helper.getReadableDatabase().rawQuery("SELECT 1 FROM programmes WHERE channel=? LIMIT 1", new String[]{(String) key})) {
                return cursor.moveToFirst();
            } catch (SQLiteException ex) {
                return false;
            }
        }
    }

    @Override
    public final List get(Object key) {
        if (!(key instanceof String)) {
            return null;
        } else {
            String channel = (String) key;
            long now = System.currentTimeMillis();
            // Cached listings are dropped every 30 seconds so ended programmes disappear
            if (now - this.lastEvictTime > 30000L) {
                this.cache.evictAll();
                this.lastEvictTime = now;
            }

            List cached = (List) this.cache.get(channel);
            if (cached != null) {
                return cached;
            } else {
                ArrayList programmes = new ArrayList();

                try {
                    SQLiteDatabase database = this.helper.getReadableDatabase();
                    // Only programmes with end after now are returned; GROUP BY start,title folds
                    // rows sharing both values, e.g. the same show imported from two feeds, into
                    // one.
                    try (Cursor cursor = database.rawQuery("SELECT channel,title,description,start,end FROM programmes WHERE channel=? AND end>? GROUP BY start,title ORDER BY start", new String[]{channel, Long.toString(now)})) {
                        while (cursor.moveToNext()) {
                            String channelId = cursor.getString(0);
                            String title = cursor.getString(1);
                            String description = cursor.getString(2);
                            long start = cursor.getLong(3);
                            long end = cursor.getLong(4);
                            programmes.add(new GuideEntry(start, end, channelId, title, description));
                        }
                    }
                } catch (SQLiteException | OutOfMemoryError ex) {
                    // Any read failure, including running out of memory, empties the cache and
                    // returns an immutable empty list that is not cached.
                    this.cache.evictAll();
                    return Collections.EMPTY_LIST;
                }

                if (!programmes.isEmpty()) {
                    this.cache.put(channel, programmes);
                }

                return programmes;
            }
        }
    }

    @Override
    public final Set entrySet() {
        return new EntrySetView(this, 2);
    }

    /**
     * If parsing throws, the transaction ends unsuccessful and rolls back the delete, so the feed
     * keeps its previous rows and no feeds row is written, which makes updateIfStale try again
     * later.
     */
    public final void importFeed(String feed, File guideFile) throws IOException, ParserConfigurationException, SAXException {
        SQLiteDatabase database = this.helper.getWritableDatabase();
        database.beginTransactionNonExclusive();

        try {
            database.delete("programmes", "feed=?", new String[]{feed});

            try (SQLiteStatement programmeStatement = database.compileStatement("INSERT INTO programmes(feed,channel,title,description,start,end)"
                    + " VALUES(?,?,?,?,?,?)")) {
                try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(guideFile), 65536)) {
                    GuideUtils.parseXmltv(input, new ProgressCallback(programmeStatement, feed, 2));
                }
            }

            // The size and modification time stored here are what updateIfStale compares against.
            try (SQLiteStatement feedStatement = database.compileStatement("INSERT OR REPLACE INTO feeds(id,bytes,modified) VALUES(?,?,?)")) {
                feedStatement.bindString(1, feed);
                feedStatement.bindLong(2, guideFile.length());
                feedStatement.bindLong(3, guideFile.lastModified());
                feedStatement.executeInsert();
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            this.cache.evictAll();
        }

    }

    /**
     * Returns the same object for the same id across threads: when two callers race, putIfAbsent
     * keeps the first object stored and the other caller drops its own and returns that one.
     */
    public final Object lockFor(String source) {
        Object existing = this.locks.get(source);
        if (existing != null) {
            return existing;
        } else {
            Object created = new Object();
            Object lockObject = this.locks.putIfAbsent(source, created);
            return lockObject != null ? lockObject : created;
        }
    }

    /**
     * Unlike updateIfStale, this always re-imports after a successful write, even if the content
     * did not change.
     */
    public final void downloadFeed(LibrarySource source, boolean force, String userAgent) throws IOException, ParserConfigurationException, SAXException {
        synchronized (this.lockFor(source.id)) {
            // AtomicFile only replaces the guide file in finishWrite, so a failed download leaves
            // the previous complete file in place.
            AtomicFile atomicFile = new AtomicFile(this.feedFile(source.id));
            FileOutputStream fileOut = null;

            try {
                fileOut = atomicFile.startWrite();

                // Sources of kind "epg-url" go through Assertions.fetch; any other kind treats the
                // url as a URI opened through the ContentResolver.
                if (source.kind.equals("epg-url")) {
                    Assertions.fetch(source.url, force, userAgent, new FileImportListener(1, fileOut));
                } else {
                    try (InputStream stream = this.context.getContentResolver().openInputStream(Uri.parse(source.url))) {
                        // openInputStream can return null, which is reported as an IOException
                        // instead of copying nothing.
                        if (stream == null) {
                            throw new IOException("Guide file unavailable");
                        }

                        copyStream(stream, fileOut);
                    }
                }

                atomicFile.finishWrite(fileOut);
            } catch (Exception | OutOfMemoryError ex) {
                // On any failure, including out of memory, the partial file is discarded, the
                // exception is rethrown and no import runs.
                if (fileOut != null) {
                    atomicFile.failWrite(fileOut);
                }

                throw ex;
            }

            this.importFeed(source.id, this.feedFile(source.id));
        }
    }

    /**
     * Copies in 64 KiB chunks and checks the interrupt flag after each read, so cancelling the
     * thread stops a long copy with InterruptedIOException; the flag is left set.
     */
    public static void copyStream(InputStream stream, OutputStream out) throws IOException {
        byte[] buff = new byte[65536];

        int bytesRead;
        while ((bytesRead = stream.read(buff)) != -1) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedIOException();
            }

            out.write(buff, 0, bytesRead);
        }

    }

    /**
     * Builds a new set of every channel with any stored programme on each call; unlike
     * containsKey, a database error propagates.
     */
    @Override
    public final Set keySet() {
        HashSet channels = new HashSet();

        try (Cursor cursor = this.helper.getReadableDatabase().rawQuery("SELECT DISTINCT channel FROM programmes", null)) {
            while (cursor.moveToNext()) {
                channels.add(cursor.getString(0));
            }
        }

        return channels;
    }
}
