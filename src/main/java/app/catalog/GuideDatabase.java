/*
 * Creates the SQLite schema for programme guide data. The programmes table holds per-channel shows
 * with start and end times, tagged by feed. The feeds table is keyed by id and holds size and
 * modified values.
 */
package app.catalog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class GuideDatabase extends SQLiteOpenHelper {
    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("CREATE TABLE programmes(feed TEXT NOT NULL,channel TEXT NOT NULL,title TEXT NOT NULL,description TEXT NOT NULL,start INTEGER NOT NULL,end INTEGER NOT NULL)");
        // The column order channel, start, end serves lookups of one channel's programmes by time
        // range.
        sQLiteDatabase.execSQL("CREATE INDEX guide_channel_time ON programmes(channel,start,end)");
        // Lets the rows of one feed be found without a full table scan.
        sQLiteDatabase.execSQL("CREATE INDEX guide_feed ON programmes(feed)");
        sQLiteDatabase.execSQL("CREATE TABLE feeds(id TEXT PRIMARY KEY,bytes INTEGER,modified INTEGER)");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
    }

    public GuideDatabase(Context context, String str, SQLiteDatabase.CursorFactory cursorFactory, int i) {
        super(context, str, cursorFactory, i);
    }
}
