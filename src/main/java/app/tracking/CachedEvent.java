/*
 * Wraps a SolarEvent together with a snapshot of its id, session, log count, readiness, priority
 * and status, plus a process name and report count supplied by the caller. Only status and
 * reportCount have setters. The class also holds the SQLite schema for event_table and the
 * column-name constants that CursorUtils uses to read rows back into events.
 */
package app.tracking;

import java.io.Serializable;

import app.tracking3.SolarEvent;

/**
 * 缓存的事件对象，封装事件及其相关信息
 */
public class CachedEvent implements Serializable {

  /**
   * These fields are copied from the event when the object is built and are not refreshed if the
   * event changes later.
   */
  public final SolarEvent event;
  public final String eventId;
  public final String sessionId;
  public final int logCount;
  public final String processName;
  public final boolean reportable;

  /**
   * Starts as the event's status but can diverge through setStatus, which changes only this field
   * and not the wrapped event.
   */
  public int status;

  /**
   * Starts at zero; neither the constructor nor any setter here assigns it.
   */
  public int retryCount;
  public final int priority;
  public int reportCount;

  /**
   * Reads the event at once, so a null event throws NullPointerException. EventProcessor passes 0
   * as reportCount for a newly tracked event, while CursorUtils passes the value read from the
   * report_count column.
   */
  public CachedEvent(SolarEvent event,String processName,int reportCount) {
    this.event = event;
    this.eventId = event.getEventId();
    this.reportable =  event.isReady();
    this.sessionId = event.getSessionId();
    this.logCount = event.getLogCount();
    this.processName = processName;
    this.priority = event.getPriority();
    this.status = event.getStatus();
    this.reportCount = reportCount;

  }

    public SolarEvent getEvent() {
        return event;
    }

    public String getEventId() {
        return eventId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getPriority() {
        return priority;
    }

    public int getLogCount() {
        return logCount;
    }

    public String getProcessName() {
        return processName;
    }

    public int getReportCount() {
        return reportCount;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getStatus() {
        return status;
    }

    public boolean isReportable() {
        return reportable;
    }

    public void setReportCount(int reportCount) {
        this.reportCount = reportCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }



    /**
     * These keys are also the column names "tracker" and "report_type" in the table below, and
     * parseEngineEvent reads those columns through them.
     */
    public static final String TRACKER_KEY = "tracker";
    public static final String REPORT_TYPE_KEY = "report_type";


    /**
     * IF NOT EXISTS lets the statement run again on an existing database without error. The three
     * property columns hold JSON text that the parser turns back into JSONObject values.
     */
    public static String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS event_table (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "app_key TEXT, " + "event_id TEXT, " + "name TEXT, " + "session_id TEXT, "
                    + "log_count INTEGER, " + "report_count INTEGER, "
                    + "time_stamp INTEGER, " + "property TEXT," + "event_property TEXT,"
                    + "custom_property TEXT," + "process_name TEXT," + "tracker INTEGER,"
                    + "report_type INTEGER," + "is_ready INTEGER," + "priority INTEGER,"
                    + "status INTEGER" + ");";

    public static String DROP_TABLE_SQL = "DROP TABLE IF EXISTS event_table;";

    /**
     * These names must match the columns in CREATE_TABLE_SQL, because the parsers look each one up
     * with getColumnIndexOrThrow and any unknown name makes the whole row fail.
     */
    public static final String EVENT_TABLE = "event_table";
    public static final String ID = "id";
    public static final String APP_KEY = "app_key";
    public static final String EVENT_ID = "event_id";
    public static final String NAME = "name";
    public static final String SESSION_ID = "session_id";
    public static final String LOG_COUNT = "log_count";
    public static final String REPORT_COUNT = "report_count";
    public static final String PROCESS_NAME = "process_name";
    public static final String TIME_STAMP = "time_stamp";
    public static final String EVENT_PROPERTY = "event_property";
    public static final String CUSTOM_PROPERTY = "custom_property";
    public static final String PROPERTY = "property";
    public static final String PRIORITY = "priority";
    public static final String STATUS = "status";
    public static final String IS_READY = "is_ready";

}
