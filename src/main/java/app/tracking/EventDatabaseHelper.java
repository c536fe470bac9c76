/*
 * Opens the SQLite file of one tracker, named by putting the tracker id into a format string, and
 * creates the cached-event table when the file is first made.
 */
package app.tracking;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of one tracker ("se_event.db", "se_log.db") holding the event table.
 */
public class EventDatabaseHelper extends SQLiteOpenHelper {
    public static final int VERSION = 1;

    public EventDatabaseHelper(Context context, String trackId) {
        super(context, String.format(TrackConstants.DB_NAME_FORMAT, trackId), null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CachedEvent.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and builds it again, so any cached events still stored are
        // lost.
        db.execSQL(CachedEvent.DROP_TABLE_SQL);
        onCreate(db);
    }
}
