/*
 * Keeps one TrackManager per track id in a static map and routes its calls to a ReportSettings
 * core. The core supplies the task executor, event processor, event handler, report manager and
 * database manager. Each Async method posts work to the core's executor and returns at once; the
 * matching final method does the work on that thread and logs any exception instead of throwing.
 * Tracking calls the processor's flushEvent, then its trackEvent, then the handler's flushEvent;
 * updates go to the processor and then the handler.
 */
package app.tracking;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.tracking2.Logger;
import app.tracking3.SolarEvent;

/**
 * Track 管理器，用于跟踪事件
 */
public final class TrackManager {
  public static final ConcurrentHashMap<String, TrackManager> INSTANCES =
      new ConcurrentHashMap<>();
  public final ReportSettings core;

  public TrackManager(String trackId, Context context, TrackConfig config) {
    // The core receives this manager before its context and config are set.
    core = new ReportSettings(trackId, this);
    core.setContext(context);
    core.setConfig(config);
  }

  /**
   * Synchronized so that two threads asking for the same id get one instance. After creation,
   * later calls return the stored instance and ignore the context and config passed. A null or
   * empty id returns null.
   */
  public static synchronized TrackManager getInstance(
      String trackId, Context context,TrackConfig config) {
    if (TextUtils.isEmpty(trackId)) {
        return null;
    }
    TrackManager instance = INSTANCES.get(trackId);
    if (CursorUtils.isNull(instance)) {
      instance = new TrackManager(trackId, context, config);
      INSTANCES.put(trackId, instance);
    }
    return instance;
  }

  public void start() {
      // Passes a null event, so flushReport receives null on this path.
      startAsync(null);
  }

  public void startAsync(SolarEvent event) {
    core.getTaskExecutor()
        .execute(
            () -> {
                startEvent(event);
            });
  }

  public final void startEvent(SolarEvent event) {
    try {
        core.getReportManager().flushReport(event);
    } catch (Exception e) {
      Logger.errorWithThrowable("TrackManager", "start error", e);
    }
  }

    public void queryEventsAsync(String eventName, String[] statuses, QueryCallback callback) {
        core.getTaskExecutor()
                .execute(
                        () -> {
                            queryEvents(eventName, statuses, callback);
                        });
    }


  /**
   * The query runs even when the callback is null; the result is handed over exactly as the
   * database manager returns it.
   */
  public final void queryEvents(String eventName, String[] statuses, QueryCallback callback) {
      List<SolarEvent> result = core.getDatabaseManager().getEventsByName(eventName, statuses);
      if (callback != null) {

          callback.onResult(result);
      }
  }

    public interface QueryCallback {
        void onResult(List<SolarEvent> events);
    }


    /**
     * Runs on the caller's thread, unlike the Async methods.
     */
    public void flush(){
      core.flush();
    }


    public void trackEventAsync(SolarEvent event) {
        // Null events are dropped here, before any task is scheduled.
        if (event == null) {
            return;
        }
        core.getTaskExecutor()
                .execute(
                        () -> {
                            trackEvent(event);
                        });
    }

    public final void trackEvent(SolarEvent event){
        try {
            // The order is fixed: the processor's flushEvent, then its trackEvent, which stores
            // and notifies, then the handler's flushEvent.
            core.getEventProcessor().flushEvent(event);
            core.getEventProcessor().trackEvent(event);
            core.getEventHandler().flushEvent(event);
        } catch (Exception e) {
            Logger.errorWithThrowable("TrackManager", "trackEvent error", e);
        }
    }


    public void updateEventAsync(SolarEvent event) {
        if (event == null) {
            return;
        }
        core.getTaskExecutor()
                .execute(
                        () -> {
                            updateEvent(event);
                        });
    }

    public final void updateEvent(SolarEvent event){
        try {
            // The processor sees the update first, then the handler. An exception from the
            // processor skips the handler.
            core.getEventProcessor().updateEvent(event);
            core.getEventHandler().updateEvent(event);
        } catch (Exception e) {
            Logger.errorWithThrowable("TrackManager", "updateEvent error", e);
        }
    }



    public void sendNoticeAsync(String eventId) {
        core.getTaskExecutor().execute(
                () -> {
                    sendNotice(eventId);
                });
    }


    /**
     * Any exception from the report manager is logged here and not rethrown to the executor.
     */
    public final void sendNotice(String eventId){
        try {
            core.getReportManager().noticeEventId(eventId);
        } catch (Exception e) {
            Logger.errorWithThrowable("TrackManager", "notice error", e);
        }
    }




  public ReportSettings getCore() {
    return core;
  }

}
