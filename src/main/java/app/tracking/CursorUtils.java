/*
 * Turns rows of event_table back into CachedEvent and SolarEvent objects. parseEventTable walks
 * the cursor and calls parseEventTableRow for each row; that method reads the process name and
 * report count and hands the rest of the row to parseEngineEvent. Each level catches and logs its
 * own exceptions. A row that fails parsing comes back as null, and a list parser keeps the events
 * it collected before an exception stopped the walk. The small null and empty helpers are shared
 * with other classes.
 */
package app.tracking;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.track.TrackEventType;
import app.tracking2.Logger;
import app.tracking3.EventProcessor;
import app.tracking3.LogEventTracker;
import app.tracking3.NormalEventTracker;
import app.tracking3.SdkCore;
import app.tracking3.SolarEvent;
import app.tracking3.UserSetEvent;

public class CursorUtils {

    public static boolean isNull(Object target) {
        return target == null;
    }

    public static boolean isNotNull(Object target) {
        return target != null;
    }

    /**
     * A null list counts as empty, so callers need no separate null check.
     */
    public static boolean isEmpty(List<?> target) {
        return target == null || target.isEmpty();
    }

    /**
     * Never returns null: null or empty input gives a new empty list. The entries are the wrapped
     * SolarEvent objects returned by getEvent.
     */
    public static List<SolarEvent> toEventList(List<CachedEvent> events) {
        List<SolarEvent> list = new ArrayList<>();
        if (!isEmpty(events)) {
            for (CachedEvent event : events) {
                list.add(event.getEvent());
            }
        }
        return list;
    }

    /**
     * A null, empty or closed cursor gives an empty list. This method does not close the cursor,
     * so the caller stays responsible for it.
     */
    public static List<CachedEvent> parseEventTable(Cursor cursor) {
        List<CachedEvent> list = new ArrayList<>();
        try {
            if (isNotNull(cursor) && cursor.getCount() > 0 && !cursor.isClosed() && cursor.moveToFirst()) {
                do {
                    // Passes true because the loop has already placed the cursor on this row;
                    // false would call moveToFirst and read the first row on every pass.
                    CachedEvent cacheTable = parseEventTableRow(cursor, true);
                    // Rows that failed to parse come back as null and are left out, so the list
                    // can be shorter than getCount.
                    if (isNotNull(cacheTable)) {
                        list.add(cacheTable);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("", "parseCursor exception : ", e);
        }
        return list;
    }

    /**
     * @param positioned true 表示游标已指向当前行，不再检查和移动游标
     */
    public static CachedEvent parseEventTableRow(Cursor cursor, boolean positioned) {
        try {
            // When not positioned, the method moves to the first row itself, so only that row is
            // read.
            if (!positioned) {
                if (isNull(cursor) || cursor.getCount() <= 0 || cursor.isClosed() || !cursor.moveToFirst()) {
                    return null;
                }
            }
            String processName = cursor.getString(cursor.getColumnIndexOrThrow(CachedEvent.PROCESS_NAME));
            int reportCount = cursor.getInt(cursor.getColumnIndexOrThrow(CachedEvent.REPORT_COUNT));
            // If this returns null, the CachedEvent constructor throws on the null event. The
            // catch below handles it, and the row yields null.
            SolarEvent event = parseEngineEvent(cursor);
            return new CachedEvent(event,processName,reportCount);


        } catch (Exception e) {
            Logger.errorWithThrowable("Utils", "parseEngineEventTable exception : ", e);
        }
        return null;
    }

    /**
     * Reads every column of the current row without moving the cursor. A missing column or
     * unparseable JSON text makes it log the error and return null.
     */
    public static SolarEvent parseEngineEvent(Cursor cursor) {
        try {
            String eventId = cursor.getString(cursor.getColumnIndexOrThrow(CachedEvent.EVENT_ID));
            String eventName = cursor.getString(cursor.getColumnIndexOrThrow(CachedEvent.NAME));
            long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(CachedEvent.TIME_STAMP));
            int isReady = cursor.getInt(cursor.getColumnIndexOrThrow(CachedEvent.IS_READY));
            int status = cursor.getInt(cursor.getColumnIndexOrThrow(CachedEvent.STATUS));
            int priority = cursor.getInt(cursor.getColumnIndexOrThrow(CachedEvent.PRIORITY));
            int logCount = cursor.getInt(cursor.getColumnIndexOrThrow(CachedEvent.LOG_COUNT));
            String property = cursor.getString(cursor.getColumnIndexOrThrow(CachedEvent.PROPERTY));
            String eventProperty = cursor.getString(cursor.getColumnIndexOrThrow(CachedEvent.EVENT_PROPERTY));
            String customProperty = cursor.getString(cursor.getColumnIndexOrThrow(CachedEvent.CUSTOM_PROPERTY));
            String session = cursor.getString(cursor.getColumnIndexOrThrow(CachedEvent.SESSION_ID));
            cursor.getString(cursor.getColumnIndexOrThrow(CachedEvent.PROCESS_NAME));
            int tracker = cursor.getInt(cursor.getColumnIndexOrThrow(CachedEvent.TRACKER_KEY));
            int reportType = cursor.getInt(cursor.getColumnIndexOrThrow(CachedEvent.REPORT_TYPE_KEY));
            TrackEventType type = TrackEventType.fromEventName(eventName);
            EventProcessor eventTracker;
            // The tracker column picks the processor: 1 gives NormalEventTracker, 2 gives
            // LogEventTracker, and any other value gives UserSetEvent.
            if (tracker == 1) {
                eventTracker = new NormalEventTracker();
            } else if (tracker == 2) {
                eventTracker = new LogEventTracker();
            }else {
                eventTracker = new UserSetEvent();
            }
            SolarEvent event = new SolarEvent(type,eventTracker);
            // Each JSON column must hold a JSON object; otherwise the constructor throws and the
            // whole row is dropped.
            event.setProperties(new JSONObject(property));
            event.setEventId(eventId);
            event.setCustomProperties(new JSONObject(customProperty));
            event.setEventProperties(new JSONObject(eventProperty));
            event.setSessionId(session);
            event.setLogCount(logCount);
            event.setStatus(status);
            event.setPriority(priority);
            event.setName(eventName);
            // Only the stored integer 1 means ready; any other value restores the event as not
            // ready.
            event.setReady(isReady == 1);
            event.setReportType(reportType);
            // The dispatcher lookup is given the event after all stored fields except the
            // timestamp have been restored. It needs SdkCore.getInstance() to return a working
            // dispatcher, or the row fails.
            event.setDependency(SdkCore.getInstance().getEventDispatcher().getEventDependenciesOf(event));
            event.setTimestamp(timestamp);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable("Utils", "parseEngineEvent exception : ", e);
        }
        return null;
    }

    /**
     * Works like parseEventTable but builds bare SolarEvent objects. A null, empty or closed
     * cursor gives an empty list.
     */
    public static List<SolarEvent> parseEngineEvents(Cursor cursor) {
        List<SolarEvent> result = new ArrayList<>();
        try {
            if (isNotNull(cursor) && cursor.getCount() > 0 && !cursor.isClosed() && cursor.moveToFirst()) {
                do {
                    SolarEvent event = parseEngineEvent(cursor);
                    result.add(event);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("", "parseEngineEvents exception : ", e);
        }
        return result;
    }


}
