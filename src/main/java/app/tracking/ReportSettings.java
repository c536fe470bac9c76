/*
 * Holds the parts of one tracker and builds most of them lazily in synchronized getters. The chain
 * runs from handler to processor to database manager and report manager. Each part is made at most
 * once and cached. setContext and setConfig must be called before those getters or the
 * config-backed ones. The database helper needs the context, and the listener, batch size,
 * timeout, body builder and queue are all read from config with no null check.
 */
package app.tracking;

import android.content.Context;

import java.util.List;

import app.network.RequestQueue;
import app.tracking3.SolarEvent;

/**
 * The parts of one tracker ("se_event" or "se_log"): its store, report manager, executors and
 * config. Built lazily, the report manager starting its timers when first asked for.
 */
public class ReportSettings {
    /** A listener that does nothing, for a tracker configured without one. */
    public static final ReportListener NO_LISTENER = new ReportListener() {
        @Override
        public void onError(int code, String className, String functionName, String errorMsg, Exception e) {
        }

        @Override
        public void onEventInit(SolarEvent event) {
        }

        @Override
        public void onEventTrack(SolarEvent event) {
        }

        @Override
        public void onEventReportStart(List<SolarEvent> eventList) {
        }

        @Override
        public void onEventReportEnd(List<SolarEvent> eventList, int result, String errorMsg) {
        }
    };

    public final String trackId;
    public final TrackManager trackManager;
    /**
     * This is the only part built eagerly. It exists even before context or config is set.
     */
    public final TaskExecutor taskExecutor = new TaskExecutor();
    public Context context;
    public TrackConfig config;
    public EventDatabaseManager databaseManager;
    public ReportManager reportManager;
    public EventProcessor eventProcessor;
    public EventHandler eventHandler;

    public ReportSettings(String trackId, TrackManager trackManager) {
        this.trackId = trackId;
        this.trackManager = trackManager;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setConfig(TrackConfig config) {
        this.config = config;
    }

    public TaskExecutor getTaskExecutor() {
        return taskExecutor;
    }

    /**
     * Needs both context and config. The helper is built from context, and getReportListener reads
     * config.
     */
    public synchronized EventDatabaseManager getDatabaseManager() {
        if (databaseManager == null) {
            databaseManager = new EventDatabaseManager(new EventDatabaseHelper(context, trackId),
                    CachedEvent.EVENT_TABLE, getReportListener());
        }
        return databaseManager;
    }

    /**
     * The first call builds the manager and starts it. Later calls return the cached instance
     * under the same lock, so start runs only once.
     */
    public synchronized ReportManager getReportManager() {
        if (reportManager == null) {
            reportManager = new ReportManager(this);
            reportManager.start();
        }
        return reportManager;
    }

    /**
     * Building the processor creates the database manager and the report manager, so this first
     * call may also start the report timers.
     */
    public synchronized EventProcessor getEventProcessor() {
        if (eventProcessor == null) {
            eventProcessor = new EventProcessor(getDatabaseManager(), getReportManager());
        }
        return eventProcessor;
    }

    /**
     * The first call here builds the whole chain: handler, processor, database manager and report
     * manager.
     */
    public synchronized EventHandler getEventHandler() {
        if (eventHandler == null) {
            eventHandler = new NullSafeEventHandler(getEventProcessor());
        }
        return eventHandler;
    }

    /**
     * Read straight from config with no default. Calling it before setConfig fails.
     */
    public int getMaxReportEventSize() {
        return config.batchSize;
    }

    public int getReportTimeout() {
        return config.timeoutMillis;
    }

    /**
     * Returns a new RetryConfig on every call, always holding TrackConstants.MAX_RETRIES.
     */
    public RetryConfig getRetryConfig() {
        return new RetryConfig(TrackConstants.MAX_RETRIES);
    }

    public ReportListener getReportListener() {
        // Never returns null, so callers can invoke listener methods without checking.
        return config.reportListener == null ? NO_LISTENER : config.reportListener;
    }

    public ReportBodyBuilder getBodyBuilder() {
        return config.decorator;
    }

    /** The request queue the reports go through. */
    public RequestQueue getRequestQueue() {
        return config.requestQueue;
    }

    public void flush() {
        // This goes through getReportManager, so flushing a tracker that was never used first
        // creates its report manager and starts it.
        getReportManager().flushReport(null);
    }

    /** The report manager, whose timers pause in the background and resume in the foreground. */
    public ReportManager getTimer() {
        // Same instance as getReportManager, so asking for the timer also creates and starts it if
        // needed.
        return getReportManager();
    }

    /**
     * Holds the maximum retry count as an immutable value.
     */
    public static class RetryConfig {
        public final int maxRetryCount;

        public RetryConfig(int maxRetryCount) {
            this.maxRetryCount = maxRetryCount;
        }
    }
}
