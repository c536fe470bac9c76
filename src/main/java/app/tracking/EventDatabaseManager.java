/*
 * Keeps tracked events in one SQLite table and moves each row through numeric status values as it
 * is stored, picked up for reporting and confirmed. insertEvent writes new rows with report_count
 * 0. getAvailableEvents reads rows with status 1 or 4 that are flagged ready. markReporting sets
 * status 2, markReportSuccess sets 3, and markReportFailed writes whatever status the caller put
 * on each event. initEventCount deletes rows with status 3 or -1, turns leftover status 2 rows
 * into 4, and trims the pending backlog down to 10000. Every public database method holds the
 * shared lock, runs in one transaction and sends caught exceptions to the error reporter.
 */
package app.tracking;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.tracking2.SolarEngineUtils;
import app.tracking2.JsonUtils;
import app.tracking2.LogHelper;
import app.tracking2.Logger;

import app.tracking3.EventFactory;
import app.tracking3.SdkCore;
import app.tracking3.SolarEvent;

/**
 * One instance serves one table. Public methods that touch the database synchronize on lock, so
 * calls on the same instance run one at a time. The methods that take a db argument are called
 * here only from initEventCount, which already holds the lock and an open transaction.
 */
public class EventDatabaseManager {
    public static final String TAG = "DatabaseManager";
    /**
     * tableName is pasted directly into every SQL string and also passed to insert, update and
     * delete, so it must be a plain valid table name.
     */
    public final String tableName;
    /**
     * This lock belongs to the instance, so two managers built over the same table do not exclude
     * each other.
     */
    public final Object lock = new Object();
    public final EventDatabaseHelper dbHelper;
    /**
     * Receives only exceptions caught inside the transactional bodies, with a numeric code, the
     * tag, a method label and a message. A failure to open the database is only logged.
     */
    public final ReportListener errorReporter;

    public EventDatabaseManager(EventDatabaseHelper dbHelper, String tableName, ReportListener errorReporter) {
        this.dbHelper = dbHelper;
        this.tableName = tableName;
        this.errorReporter = errorReporter;
    }

    /**
     * Submits the task built by EventFactory.createDeleteEvent to SdkCore. In this class it is
     * called only from initEventCount, after the overflow trim actually removed rows, and that
     * call happens while the lock is still held.
     */
    public static void requestSync() {
        SdkCore.getInstance().submitTask(EventFactory.createDeleteEvent());
    }

    /**
     * Builds one row from the cached wrapper and its event, then inserts it in its own
     * transaction. is_ready comes from the wrapper's isReportable as 1 or 0. The return value of
     * insert is only logged, so an insert that returns -1 without throwing is not sent to the
     * error reporter.
     */
    public void insertEvent(CachedEvent engineEvent) {
        synchronized (lock) {
            // When the helper is missing, the call ends with a log line and nothing is kept for a
            // retry, so the event is not stored.
            if (CursorUtils.isNull(dbHelper)) {
                Logger.error(TAG, "database is null, cannot insert event");
                return;
            }
            SQLiteDatabase db = null;
            try {
                // getWritableDatabase can throw if the database cannot be opened. The exception is
                // caught here so that db stays null and the next check handles that case.
                db = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "insert", e);
            }
            // db is still null at this point when the open threw, so this check must run before
            // any transaction or query uses db.
            if (SolarEngineUtils.isNotWritable(db)) {
                Logger.error(TAG, "database is unavailable, cannot insert event");
                return;
            }
            try {
                long start = SystemClock.elapsedRealtime();
                SolarEngineUtils.beginTransaction(db);
                ContentValues values = new ContentValues();
                SolarEvent event = engineEvent.getEvent();
                LogHelper.check(SdkCore.getInstance().getAppKey() != null, "getAppKey is null");
                LogHelper.check(engineEvent.getSessionId() != null, "sessionID is null");
                LogHelper.check(engineEvent.getEventId() != null, "eventID is null");
                LogHelper.check(event.getName() != null, "eventName is null");
                values.put("event_id", engineEvent.getEventId());
                values.put("name", event.getName());
                values.put("session_id", engineEvent.getSessionId());
                values.put("log_count", engineEvent.getLogCount());
                values.put("app_key", SdkCore.getInstance().getAppKey());
                values.put("time_stamp", event.getTimestamp());
                String commonProperty;
                String eventProperty;
                String customProperty;
                // Each property map is serialized while holding that map's own lock on the event,
                // so a concurrent writer cannot change the map halfway through. The three locks
                // are taken one after another and never nested, so their order does not matter.
                synchronized (event.getPropertiesLock()) {
                    commonProperty = JsonUtils.toSafeString(event.getProperties());
                }
                synchronized (event.getEventPropertiesLock()) {
                    eventProperty = JsonUtils.toSafeString(event.getEventProperties());
                }
                synchronized (event.getCustomPropertiesLock()) {
                    customProperty = JsonUtils.toSafeString(event.getCustomProperties());
                }
                values.put("property", commonProperty);
                values.put("event_property", eventProperty);
                values.put("custom_property", customProperty);
                values.put("priority", engineEvent.getPriority());
                // A null or empty process name is stored as an empty string, so the column never
                // receives null from this path.
                values.put("process_name", TextUtils.isEmpty(engineEvent.getProcessName()) ? "" : engineEvent.getProcessName());
                values.put("is_ready", engineEvent.isReportable() ? 1 : 0);
                // A new row always starts with report_count 0. markReporting and markReportFailed
                // later overwrite this value from the cached event.
                values.put("report_count", 0);
                values.put("status", engineEvent.getStatus());
                values.put("tracker", event.getTracker().getValue());
                values.put("report_type", event.getReportType());
                long result = db.insert(tableName, null, values);
                Logger.debug(TAG, "insert event to " + tableName + " name = " + engineEvent.getEvent().getName() + " eventID = " + engineEvent.getEvent().getEventId() + " result = " + result + " duration = " + (SystemClock.elapsedRealtime() - start) + "ms");
                // This line is reached only after insert returned. An exception in any earlier
                // step skips it, and the finally block then ends the transaction without marking
                // it successful.
                SolarEngineUtils.setTransactionSuccessful(db);
            } catch (Exception exception) {
                Logger.errorWithThrowable(TAG, "insert error ", exception);
                // insertEvent is the only method here that reports with code 20004. All the others
                // use 20002.
                errorReporter.onError(20004, TAG, "insert",
                        "insert error", exception);
            } finally {
                SolarEngineUtils.endTransaction(db);
            }
        }
    }

    /**
     * Rewrites the stored copy of an event, matched by its event id together with SdkCore's
     * current process name and app key. process_name, app_key and report_count are not in the
     * values, so they keep their stored contents. If no row matches, update changes nothing and
     * its count is not checked, so the call still completes without error.
     */
    public void updateEvent(SolarEvent event) {
        synchronized (lock) {
            if (CursorUtils.isNull(dbHelper)) {
                Logger.error(TAG, "database is null, cannot update event");
                return;
            }
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "updateEvent", e);
            }
            if (SolarEngineUtils.isNotWritable(db)) {
                Logger.error(TAG, "database is unavailable, cannot update event");
                return;
            }
            try {
                // Unlike insertEvent, these checks run before the transaction begins.
                LogHelper.check(event.getSessionId() != null, "sessionID is null");
                LogHelper.check(event.getEventId() != null, "eventID is null");
                LogHelper.check(event.getName() != null, "eventName is null");
                long start = SystemClock.elapsedRealtime();
                SolarEngineUtils.beginTransaction(db);
                ContentValues values = new ContentValues();
                values.put("event_id", event.getEventId());
                values.put("name", event.getName());
                values.put("session_id", event.getSessionId());
                values.put("log_count", event.getLogCount());
                values.put("time_stamp", event.getTimestamp());
                String commonProperty;
                String eventProperty;
                String customProperty;
                synchronized (event.getPropertiesLock()) {
                    commonProperty = JsonUtils.toSafeString(event.getProperties());
                }
                synchronized (event.getEventPropertiesLock()) {
                    eventProperty = JsonUtils.toSafeString(event.getEventProperties());
                }
                synchronized (event.getCustomPropertiesLock()) {
                    customProperty = JsonUtils.toSafeString(event.getCustomProperties());
                }
                values.put("property", commonProperty);
                values.put("event_property", eventProperty);
                values.put("custom_property", customProperty);
                values.put("priority", event.getPriority());
                // The ready flag here comes from the event's isReady, while insertEvent takes it
                // from the wrapper's isReportable.
                values.put("is_ready", event.isReady() ? 1 : 0);
                values.put("status", event.getStatus());
                values.put("tracker", event.getTracker().getValue());
                values.put("report_type", event.getReportType());
                // Rows are found by SdkCore's current process name rather than the name stored at
                // insert time. A row inserted with a different process name is therefore never
                // updated by this call.
                db.update(tableName, values, "event_id=? AND process_name=? AND app_key=?",
                        new String[]{event.getEventId(), SdkCore.getInstance().getProcessName(), SdkCore.getInstance().getAppKey()});
                SolarEngineUtils.setTransactionSuccessful(db);
                // Updates to events named _appEnd skip the debug line, while all other names log
                // their duration.
                if (!TextUtils.equals(event.getName(), "_appEnd")) {
                    Logger.debug(TAG, "updateEvent eventID = " + event.getEventId() + " name = " + event.getName() + " duration = " + (SystemClock.elapsedRealtime() - start) + "ms");
                }
            } catch (Exception exception) {
                // The log uses the tag TrackManager, but the error report still passes TAG.
                Logger.errorWithThrowable("TrackManager", "updateEvent", exception);
                errorReporter.onError(20002, TAG, "updateEvent",
                        "updateEvent error", exception);
            } finally {
                SolarEngineUtils.endTransaction(db);
            }
        }
    }

    // Matches the oldest events with the given statuses for this process and app key, up to the bound limit.
    public final String buildDeleteWhereClause() {
        // The five placeholders are bound in this order: two status values, process name, app key
        // and the row limit. deleteOverflowEvents binds 1, 4, the process name, the app key and
        // the count minus 10000.
        String idSelect = "SELECT event_id" +
                " FROM " + tableName +
                " WHERE status IN (?,?)" +
                " AND process_name=?" +
                " AND app_key=?" +
                " ORDER BY time_stamp ASC" +
                " LIMIT ?";
        // Wrapping the ordered, limited SELECT in an IN clause lets a plain DELETE remove only the
        // oldest rows. Otherwise DELETE would need SQLite's optional ORDER BY/LIMIT support.
        return "event_id IN (" + idSelect + ")";
    }

    /**
     * Runs three clean-up steps and then a count in one transaction. First it deletes rows with
     * status 3 or -1. Next it turns status 2 rows into 4, so rows left in the reporting state are
     * counted and can be picked up again. Finally it counts rows with status 1 or 4 and trims any
     * amount above 10000. It returns the remaining count, or 0 when the database is unavailable or
     * the count could not be read.
     */
    public int initEventCount() {
        synchronized (lock) {
            if (CursorUtils.isNull(dbHelper)) {
                Logger.error(TAG, "initReportManager database is null");
                return 0;
            }
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "initReportManager ", e);
            }
            // The cursor is declared before the early returns so that the finally block can close
            // it whether or not a query ran.
            Cursor cursor = null;
            if (SolarEngineUtils.isNotWritable(db)) {
                Logger.error(TAG, "initReportManager database is unavailable");
                return 0;
            }
            int count = 0;
            try {
                long start = SystemClock.elapsedRealtime();
                SolarEngineUtils.beginTransaction(db);
                deleteUnavailableEvents(db);
                markReportingAsFailed(db);
                // getAvailableEventCount returns null if building or running the query threw, and
                // the null check below covers that case, leaving count at 0.
                cursor = getAvailableEventCount(db);
                if (cursor != null && cursor.moveToFirst()) {
                    count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
                }
                // Worked example: a count of 10450 gives offset 450, so up to 450 of the oldest
                // rows with status 1 or 4 are deleted and count drops to 10000. Any count at or
                // below 10000 gives offset 0, and nothing is deleted.
                int offset = Math.max(count - 10000, 0);
                if (offset > 0) {
                    Logger.debug(TAG, "initReportManager current count = " + count + " offset = " + offset);
                    // deleteOverflowEvents returns -1 when it throws. That value fails the test
                    // below, so count stays as read and no sync task is submitted.
                    int deleteCount = deleteOverflowEvents(count, db);
                    if (deleteCount > 0) {
                        requestSync();
                        count -= deleteCount;
                    }
                    Logger.debug(TAG, "initReportManager current count = " + count + " offset = " + offset + " delete count = " + deleteCount);
                }
                // If a later step throws after count was read, this line is skipped, but the
                // method still returns the count read before the failure.
                SolarEngineUtils.setTransactionSuccessful(db);
                Logger.debug(TAG, "initReportManager duration = " + (SystemClock.elapsedRealtime() - start) + "ms");
            } catch (Exception exception) {
                Logger.errorWithThrowable(TAG, "initReportManager ", exception);
                errorReporter.onError(20002, TAG,
                        "initReportManager", "initReportManager error", exception);
            } finally {
                // The cursor is closed before the transaction is ended.
                SolarEngineUtils.closeCursor(cursor);
                SolarEngineUtils.endTransaction(db);
            }
            return count;
        }
    }

    /**
     * Sets status 2 and copies report_count for each listed event, with one update per event
     * inside a single transaction. An empty list returns early with an error log. Rows left at
     * status 2 become status 4 on the next initEventCount.
     */
    public void markReporting(List<CachedEvent> list) {
        synchronized (lock) {
            if (CursorUtils.isNull(dbHelper) || CursorUtils.isEmpty(list)) {
                Logger.error(TAG, "updateReportStateReporting database is null or eventTables is empty");
                return;
            }
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "updateReportStateReporting", e);
            }
            if (SolarEngineUtils.isNotWritable(db)) {
                Logger.error(TAG, "updateReportStateReporting database is unavailable");
                return;
            }
            try {
                long start = SystemClock.elapsedRealtime();
                SolarEngineUtils.beginTransaction(db);
                for (CachedEvent cachedEvent : list) {
                    ContentValues values = new ContentValues();
                    values.put("status", 2);
                    values.put("report_count", cachedEvent.getReportCount());
                    db.update(tableName, values, "event_id=? AND process_name=? AND app_key=?",
                            new String[]{String.valueOf(cachedEvent.getEventId()), SdkCore.getInstance().getProcessName(), SdkCore.getInstance().getAppKey()});
                }
                SolarEngineUtils.setTransactionSuccessful(db);
                Logger.debug(TAG, "updateReportStateReporting size = " + list.size() + " duration = " + (SystemClock.elapsedRealtime() - start) + "ms");
            } catch (Exception exception) {
                Logger.errorWithThrowable(TAG, "updateReportStateReporting", exception);
                errorReporter.onError(20002, TAG,
                        "updateReportStateReporting", "updateReportStateReporting error", exception);
            } finally {
                SolarEngineUtils.endTransaction(db);
            }
        }
    }

    /**
     * Sets status 3 only for events whose event reports isStorage. Other events are skipped
     * without touching their rows. Status 3 rows are later removed by deleteInvalidEvents or
     * initEventCount. The logged size counts the whole list, including skipped entries.
     */
    public void markReportSuccess(List<CachedEvent> list) {
        synchronized (lock) {
            if (CursorUtils.isNull(dbHelper) || CursorUtils.isEmpty(list)) {
                Logger.error(TAG, "updateReportStateSuccess database is null or eventTables is empty");
                return;
            }
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "updateReportStateSuccess", e);
            }
            if (SolarEngineUtils.isNotWritable(db)) {
                Logger.error(TAG, "updateReportStateSuccess database is unavailable");
                return;
            }
            try {
                long start = SystemClock.elapsedRealtime();
                SolarEngineUtils.beginTransaction(db);
                for (CachedEvent cachedEvent : list) {
                    if (!cachedEvent.getEvent().isStorage()) continue;
                    ContentValues values = new ContentValues();
                    values.put("status", 3);
                    db.update(tableName, values, "event_id=? AND process_name=? AND app_key=?",
                            new String[]{String.valueOf(cachedEvent.getEventId()), SdkCore.getInstance().getProcessName(), SdkCore.getInstance().getAppKey()});
                }
                SolarEngineUtils.setTransactionSuccessful(db);
                Logger.debug(TAG, "updateReportStateSuccess size = " + list.size() + " duration = " + (SystemClock.elapsedRealtime() - start) + "ms");
            } catch (Exception exception) {
                Logger.errorWithThrowable(TAG, "updateReportStateSuccess", exception);
                errorReporter.onError(20002, TAG,
                        "updateReportStateSuccess", "updateReportStateSuccess error", exception);
            } finally {
                SolarEngineUtils.endTransaction(db);
            }
        }
    }

    /**
     * Writes each cached event's own status and report_count instead of a fixed value, so the
     * caller decides what happens next. For example, status 4 keeps the row selectable by
     * getAvailableEvents, while -1 makes deleteInvalidEvents remove it.
     */
    public void markReportFailed(List<CachedEvent> list) {
        synchronized (lock) {
            if (CursorUtils.isNull(dbHelper) || CursorUtils.isEmpty(list)) {
                Logger.error(TAG, "updateReportStateFailed database is null or eventTables is empty");
                return;
            }
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "updateReportStateFailed", e);
            }
            if (SolarEngineUtils.isNotWritable(db)) {
                Logger.error(TAG, "updateReportStateFailed database is unavailable");
                return;
            }
            try {
                long start = SystemClock.elapsedRealtime();
                SolarEngineUtils.beginTransaction(db);
                for (CachedEvent cachedEvent : list) {
                    ContentValues values = new ContentValues();
                    values.put("status", cachedEvent.getStatus());
                    values.put("report_count", cachedEvent.getReportCount());
                    db.update(tableName, values, "event_id=? AND process_name=? AND app_key=?",
                            new String[]{String.valueOf(cachedEvent.getEventId()), SdkCore.getInstance().getProcessName(), SdkCore.getInstance().getAppKey()});
                }
                SolarEngineUtils.setTransactionSuccessful(db);
                Logger.debug(TAG, "updateReportStateFailed size = " + list.size() + " duration = " + (SystemClock.elapsedRealtime() - start) + "ms");
            } catch (Exception exception) {
                Logger.errorWithThrowable(TAG, "updateReportStateFailed", exception);
                errorReporter.onError(20002, TAG,
                        "updateReportStateFailed", "updateReportStateFailed error", exception);
            } finally {
                SolarEngineUtils.endTransaction(db);
            }
        }
    }

    /**
     * Returns rows with the given name whose status is in statuses, limited to the current process
     * and app key, and parses them with CursorUtils.parseEngineEvents. It returns null when the
     * database is unavailable. It returns the initial empty list when the query or parsing throws.
     */
    public List<SolarEvent> getEventsByName(String eventName, String[] statuses) {
        synchronized (lock) {
            if (CursorUtils.isNull(dbHelper)) {
                Logger.error(TAG, "database is null, cannot get event by event name");
                return null;
            }
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "getEventByEventName", e);
            }
            if (SolarEngineUtils.isNotWritable(db)) {
                Logger.error(TAG, "database is unavailable, cannot get event by event name");
                return null;
            }
            Cursor cursor = null;
            List<SolarEvent> eventList = new ArrayList<>();
            try {
                long start = SystemClock.elapsedRealtime();
                SolarEngineUtils.beginTransaction(db);
                // The status values are joined into the SQL text instead of being bound. For
                // example, {"1","4"} gives status IN (1,4), so each entry must be a literal SQLite
                // accepts.
                String sql = "SELECT * FROM " + tableName +
                        " WHERE name=? AND status IN (" + TextUtils.join(",", statuses) + ")" +
                        " AND process_name=? AND app_key =?";
                cursor = db.rawQuery(sql, new String[]{eventName, SdkCore.getInstance().getProcessName(), SdkCore.getInstance().getAppKey()});
                eventList = CursorUtils.parseEngineEvents(cursor);
                SolarEngineUtils.setTransactionSuccessful(db);
                Logger.debug(TAG, "getEventByEventName eventName = " + eventName + " status = " + TextUtils.join(",", statuses) + " size = " + eventList.size() + " duration = " + (SystemClock.elapsedRealtime() - start) + "ms");
            } catch (Exception exception) {
                Logger.errorWithThrowable(TAG, "getEventByEventName", exception);
                errorReporter.onError(20002, TAG,
                        "getEventByEventName", "getEventByEventName error", exception);
            } finally {
                SolarEngineUtils.endTransaction(db);
                SolarEngineUtils.closeCursor(cursor);
            }
            return eventList;
        }
    }

    /**
     * Returns up to batchSize rows with status 1 or 4 and is_ready 1, limited to the current
     * process and app key, highest priority first. It returns null when the database is
     * unavailable or the query fails, because list is still null in both cases.
     */
    public List<CachedEvent> getAvailableEvents(SolarEvent priorityEvent, int batchSize) {
        synchronized (lock) {
            if (CursorUtils.isNull(dbHelper)) {
                Logger.error(TAG, "getAvailable database is null");
                return null;
            }
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "getAvailable", e);
            }
            List<CachedEvent> list = null;
            Cursor cursor = null;
            if (SolarEngineUtils.isNotWritable(db)) {
                Logger.error(TAG, "getAvailable database is unavailable");
                return null;
            }
            try {
                long start = SystemClock.elapsedRealtime();
                SolarEngineUtils.beginTransaction(db);
                // With a priority event and a batchSize of 50, that event's row comes first even
                // if its priority is low, followed by the 49 highest-priority other rows. No
                // tie-break is given for equal priorities, so their order is left to SQLite.
                if (priorityEvent == null) {
                    String sql = "SELECT * FROM " + tableName +
                            " WHERE (status = '4' OR status = '1')" +
                            " AND process_name=?" +
                            " AND app_key=?" +
                            " AND is_ready=?" +
                            " ORDER BY priority DESC" +
                            " LIMIT ?";
                    cursor = db.rawQuery(sql, new String[]{SdkCore.getInstance().getProcessName(), SdkCore.getInstance().getAppKey(), String.valueOf(1), String.valueOf(batchSize)});
                } else {
                    // The given event is ordered ahead of all others.
                    String sql = "SELECT * FROM " + tableName +
                            " WHERE (status IN (?, ?) )" +
                            " AND process_name=?" +
                            " AND app_key=?" +
                            " AND is_ready=?" +
                            " ORDER BY CASE WHEN event_id=? THEN 0 ELSE 1 END, priority DESC" +
                            " LIMIT ?";
                    cursor = db.rawQuery(sql,
                            new String[]{String.valueOf(4), String.valueOf(1), SdkCore.getInstance().getProcessName(), SdkCore.getInstance().getAppKey(), String.valueOf(1), priorityEvent.getEventId(), String.valueOf(batchSize)});
                }
                list = CursorUtils.parseEventTable(cursor);
                // Empty results produce no log line. Only batches with at least one row are
                // logged.
                if (list.size() > 0) {
                    Logger.debug(TAG, "getAvailable size = " + list.size() + " duration = " + (SystemClock.elapsedRealtime() - start) + "ms");
                }
                SolarEngineUtils.setTransactionSuccessful(db);
            } catch (Exception exception) {
                Logger.errorWithThrowable(TAG, "getAvailable", exception);
                errorReporter.onError(20002, TAG,
                        "getAvailable", "getAvailable error", exception);
            } finally {
                SolarEngineUtils.endTransaction(db);
                SolarEngineUtils.closeCursor(cursor);
            }
            return list;
        }
    }

    /**
     * Returns every status 1 row whose is_ready is 0, with no limit, for the current process and
     * app key. Status 4 rows are not included even when they are not ready. It returns null when
     * the database is unavailable or the query throws.
     */
    public List<CachedEvent> getNotReadyEvents() {
        synchronized (lock) {
            if (CursorUtils.isNull(dbHelper)) {
                Logger.error(TAG, "getNotReady database is null");
                return null;
            }
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "getNotReady", e);
            }
            Cursor cursor = null;
            if (SolarEngineUtils.isNotWritable(db)) {
                Logger.error(TAG, "getNotReady database is unavailable");
                return null;
            }
            List<CachedEvent> list = null;
            try {
                long start = SystemClock.elapsedRealtime();
                SolarEngineUtils.beginTransaction(db);
                String sql = "SELECT * FROM " + tableName +
                        " WHERE status = '1'" +
                        " AND process_name=?" +
                        " AND app_key=?" +
                        " AND is_ready=?";
                cursor = db.rawQuery(sql, new String[]{SdkCore.getInstance().getProcessName(), SdkCore.getInstance().getAppKey(), String.valueOf(0)});
                list = CursorUtils.parseEventTable(cursor);
                SolarEngineUtils.setTransactionSuccessful(db);
                Logger.debug(TAG, "getNotReady size = " + list.size() + " duration = " + (SystemClock.elapsedRealtime() - start) + "ms");
            } catch (Exception exception) {
                Logger.errorWithThrowable(TAG, "getNotReady", exception);
                errorReporter.onError(20002, TAG,
                        "getNotReady", "getNotReady error", exception);
            } finally {
                SolarEngineUtils.endTransaction(db);
                SolarEngineUtils.closeCursor(cursor);
            }
            return list;
        }
    }

    /**
     * Runs a COUNT over status 1 or 4 rows on the caller's database and transaction, without
     * taking the lock. It returns an open cursor the caller must close, as initEventCount does in
     * its finally block, or null on exception.
     */
    public final Cursor getAvailableEventCount(SQLiteDatabase db) {
        try {
            long start = SystemClock.elapsedRealtime();
            String sql = "SELECT COUNT(*) AS count FROM " + tableName +
                    " WHERE (status=? OR status=?)" +
                    " AND process_name=?" +
                    " AND app_key=?";
            String[] whereArgs = new String[]{String.valueOf(1), String.valueOf(4), SdkCore.getInstance().getProcessName(), SdkCore.getInstance().getAppKey()};
            Logger.debug(TAG, "getAvailableEventCount duration = " + (SystemClock.elapsedRealtime() - start) + "ms");
            return db.rawQuery(sql, whereArgs);
        } catch (Exception exception) {
            Logger.errorWithThrowable(TAG, "getAvailableEventCount", exception);
        }
        return null;
    }

    /**
     * Deletes the oldest rows by time_stamp among those with status 1 or 4, up to allCount minus
     * 10000 of them. It returns the number of rows deleted, or -1 on exception. Its only caller,
     * initEventCount, calls it only when that difference is above zero.
     */
    public final int deleteOverflowEvents(int allCount, SQLiteDatabase db) {
        try {
            String whereClause = buildDeleteWhereClause();
            String[] whereArgs = new String[]{String.valueOf(1), String.valueOf(4), SdkCore.getInstance().getProcessName(), SdkCore.getInstance().getAppKey(), String.valueOf(allCount - 10000)};
            return db.delete(tableName, whereClause, whereArgs);
        } catch (Exception exception) {
            Logger.errorWithThrowable(TAG, "getDeleteResult", exception);
            return -1;
        }
    }

    /**
     * Removes rows with status 3 or -1 for the current process and app key, in its own locked
     * transaction. The filter is the same as in deleteUnavailableEvents, but this method reports
     * errors to errorReporter and does not use the deleted count.
     */
    public void deleteInvalidEvents() {
        synchronized (lock) {
            if (CursorUtils.isNull(dbHelper)) {
                Logger.error(TAG, "deleteInvalidEvents database is null");
                return;
            }
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "deleteInvalidEvents", e);
            }
            if (SolarEngineUtils.isNotWritable(db)) {
                Logger.error(TAG, "deleteInvalidEvents database is unavailable");
                return;
            }
            try {
                SystemClock.elapsedRealtime();
                SolarEngineUtils.beginTransaction(db);
                String sql = "(status=? OR status=?)" +
                        " AND process_name=?" +
                        " AND app_key=?";
                db.delete(tableName, sql, new String[]{String.valueOf(3), String.valueOf(-1), SdkCore.getInstance().getProcessName(), SdkCore.getInstance().getAppKey()});
                SolarEngineUtils.setTransactionSuccessful(db);
            } catch (Exception exception) {
                Logger.errorWithThrowable(TAG, "deleteInvalidEvents", exception);
                errorReporter.onError(20002, TAG,
                        "deleteInvalidEvents", "deleteInvalidEvents error", exception);
            } finally {
                SolarEngineUtils.endTransaction(db);
            }
        }
    }

    /**
     * Runs the status 3 / -1 delete inside initEventCount's transaction. Exceptions are only
     * logged and not rethrown, so initEventCount goes on to its next step even if this delete
     * fails.
     */
    public final void deleteUnavailableEvents(SQLiteDatabase db) {
        try {
            long start = SystemClock.elapsedRealtime();
            String sql = "(status=? OR status=?)" +
                    " AND process_name=?" +
                    " AND app_key=?";
            int result = db.delete(tableName, sql, new String[]{String.valueOf(3), String.valueOf(-1), SdkCore.getInstance().getProcessName(), SdkCore.getInstance().getAppKey()});
            Logger.debug(TAG, "deleteUnAvailableEvents result = " + result + " duration = " + (SystemClock.elapsedRealtime() - start) + "ms");
        } catch (Exception exception) {
            Logger.errorWithThrowable(TAG, "deleteUnAvailableEvents", exception);
        }
    }

    /**
     * Moves every status 2 row for the current process and app key to status 4, which makes those
     * rows selectable again by getAvailableEvents. Exceptions are logged and swallowed, so the
     * count in initEventCount still runs.
     */
    public final void markReportingAsFailed(SQLiteDatabase db) {
        try {
            long start = SystemClock.elapsedRealtime();
            ContentValues newValue = new ContentValues();
            newValue.put("status", 4);
            String sql = "status=?" +
                    " AND process_name=?" +
                    " AND app_key=?";
            String[] whereArgs = new String[]{String.valueOf(2), SdkCore.getInstance().getProcessName(), SdkCore.getInstance().getAppKey()};
            int result = db.update(tableName, newValue, sql, whereArgs);
            Logger.debug(TAG, "updateReportingEventsToFailed result = " + result + " duration = " + (SystemClock.elapsedRealtime() - start) + "ms");
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "updateReportingEventsToFailed", e);
        }
    }
}
