/*
 * Replays rows left in the se_track_event SQLite database whose state is 0 or 3. Each row's
 * eventData JSON is parsed, turned into an event by EventFactory and handed to
 * SdkCore.getInstance().submitTask. restoreIfNeeded is the entry point: it checks and then sets
 * the isRestoredDatabase preference flag, and only then posts restoreFromDatabase through
 * ExecutorManager.postCommon. RestoreDbHelper opens the existing database file without defining
 * any schema of its own.
 */
package app.tracking2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONObject;

import app.tracking3.EventFactory;
import app.tracking3.SdkCore;
import app.tracking3.SolarEvent;

public class DatabaseRestorer {
    public final Context context;

    public DatabaseRestorer(Context context) {
        this.context = context;
    }

    public final void restoreFromDatabase() {
        // This check matters because RestoreDbHelper's onCreate is empty: opening a database that
        // does not exist would create an empty one, so the method returns here instead.
        File dbFile = context.getDatabasePath("se_track_event");
        if (dbFile == null || !dbFile.exists()) return;

        Cursor cursor = null;

        try {
            // try-with-resources closes the helper when this block exits, including on the early
            // returns; the cursor is closed separately in finally.
            try (RestoreDbHelper restoreDbHelper = new RestoreDbHelper(context)) {
                SQLiteDatabase db = restoreDbHelper.getWritableDatabase();

                if (db == null || !db.isOpen() || db.isReadOnly()) {
                    Logger.debug("DatabaseRestore", "Database is not writable or not open");
                    return;
                }

                cursor = db.rawQuery(
                        "SELECT * FROM se_track_event WHERE state in (?,?)",
                        new String[]{"0", "3"}
                );

                // moveToFirst puts the cursor on row one, so the do-while reads that row before it
                // advances with moveToNext.
                if (cursor == null || cursor.getCount() <= 0 || cursor.isClosed() || !cursor.moveToFirst()) {
                    Logger.debug("DatabaseRestore", "No data to restore");
                    return;
                }

                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing;
                // the outer catch logs it, and no row is restored.
                int eventDataIndex = cursor.getColumnIndexOrThrow("eventData");
                int eventIdIndex = cursor.getColumnIndexOrThrow("eventId");
                int stateIndex = cursor.getColumnIndexOrThrow("state");
                int tmsIndex = cursor.getColumnIndexOrThrow("tms");
                int tsIndex = cursor.getColumnIndexOrThrow("ts");
                int trackEventNameIndex = cursor.getColumnIndexOrThrow("trackEventName");
                int importanceLevelIndex = cursor.getColumnIndexOrThrow("importanceLevel");

                do {
                    String eventData = cursor.getString(eventDataIndex);
                    String eventId = cursor.getString(eventIdIndex);
                    int state = cursor.getInt(stateIndex);
                    long tms = cursor.getLong(tmsIndex);
                    long ts = cursor.getLong(tsIndex);
                    String trackEventName = cursor.getString(trackEventNameIndex);
                    int importanceLevel = cursor.getInt(importanceLevelIndex);

                    // Rows with null or empty eventData are skipped without any log entry.
                    if (!TextUtils.isEmpty(eventData)) {
                        try {
                            JSONObject jsonObj = new JSONObject(eventData);
                            SolarEvent solarEvent = EventFactory.createDatabaseRestoreEvent(trackEventName, eventId, jsonObj);
                            SdkCore.getInstance().submitTask(solarEvent);
                        } catch (Exception e) {
                            // Because the catch is per row, a malformed JSON string or a failing
                            // submit is logged and the loop moves on to the next row.
                            Logger.errorWithThrowable("DatabaseRestore", "Restore failed", e);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("DatabaseRestore", "Restore failed", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger.errorWithThrowable("DatabaseRestore", "Restore failed", e);
                }
            }
        }
    }

    public static class RestoreDbHelper extends SQLiteOpenHelper {

        public RestoreDbHelper(Context context) {
            // Version 4 is passed: an older file gets the empty onUpgrade, while a newer file hits
            // SQLiteOpenHelper's default onDowngrade, which throws; restoreFromDatabase's outer
            // catch logs that.
            super(context, "se_track_event", null, 4);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    public void restoreIfNeeded() {
        if (context == null) return;

        // The flag is set before the work is posted, so a restore that later fails is not retried
        // by another call.
        if (SharedPrefManager.getInstance().getBoolean("isRestoredDatabase", false)) return;
        SharedPrefManager.getInstance().putBoolean("isRestoredDatabase", true);
        Logger.debug("DatabaseRestore", "Restoring database");

        ExecutorManager.postCommon(() -> restoreFromDatabase());
    }
}
