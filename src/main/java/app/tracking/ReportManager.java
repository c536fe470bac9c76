/*
 * Batches stored and live events and uploads them, driving its timing through a ReportHandler on a
 * dedicated HandlerThread. start queues a count load, a restore of not-ready events, a report
 * timeout and a periodic retry pass, while pause and resume cancel or re-arm the timers.
 * noticeEvent, noticeEventId, updateEvent and flushReport feed checkAndReport, which decides
 * whether to call reportEvent; reportEvent picks a batch, marks it as reporting and hands
 * sendEvents to the task executor. ReportResultHandler then releases the reporting ids, notifies
 * the listener and records success or failure in the store. eventCount tracks stored ready events
 * awaiting upload and reportingIds holds ids in flight.
 */
package app.tracking;

import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

import app.tracking2.Logger;
import app.tracking2.NetworkManager;
import app.tracking3.Dependency;
import app.tracking3.DependencyProxy;
import app.tracking3.SdkCore;
import app.tracking3.SdkStartEventTracker;
import app.tracking3.SolarEvent;

/**
 * Handle report logic
 *
 */
public class ReportManager {

    public static final String TAG = "ReportManager";
    /**
     * Caps how many rows one report pulls from the store; it is separate from maxBatchSize, which
     * only decides when the cache counts as full.
     */
    public static final int REPORT_LIMIT = 100;

    /**
     * Threshold for isFull: once eventCount reaches it, stored events report without waiting for
     * the timeout.
     */
    public final int maxBatchSize;
    /**
     * Delay of MSG_REPORT_TIMEOUT; reportEvent and resume push it forward each time they run.
     */
    public final int timeoutMs;
    /**
     * 2 * 60 * 1000 = 120,000 ms between retry passes.
     */
    public final int intervalMs = 2 * 60 * 1000;
    /**
     * A failed stored event whose report count exceeds this is given status -1 in handleFailure
     * instead of being queued again.
     */
    public final int maxRetries;

    public final EventDatabaseManager store;
    public final ReportHandler handler;
    public final ReportSettings settings;
    /**
     * Raised when a stored event becomes ready, by the stored count at init and by each failed
     * stored event that gets another try; lowered by the batch size when a store-drawn batch is
     * sent.
     */
    public final AtomicInteger eventCount = new AtomicInteger(0);
    /**
     * Ids of events noticed while still at status 0, so updateEvent counts each of them once when
     * it reaches status 1.
     */
    public final CopyOnWriteArrayList<String> pendingIds = new CopyOnWriteArrayList<>();
    /**
     * Added in reportEvent and removed by ReportResultHandler; isReporting consults it so an event
     * in flight is not picked again.
     */
    public final CopyOnWriteArrayList<String> reportingIds = new CopyOnWriteArrayList<>();
    /**
     * Written by pause and resume from the caller's thread and read on the handler thread, hence
     * volatile.
     */
    public volatile boolean inBackground = false;

    public ReportManager(ReportSettings settings) {
        this.store = settings.getDatabaseManager();
        this.maxBatchSize = settings.getMaxReportEventSize();
        this.timeoutMs = settings.getReportTimeout();
        this.maxRetries = settings.getRetryConfig().maxRetryCount;
        this.settings = settings;
        // Handler messages run on this thread, so the manager calls made by ReportHandler run one
        // at a time there.
        HandlerThread thread = new HandlerThread("ReportManager");
        thread.start();
        this.handler = new ReportHandler(thread.getLooper(), this);
    }

    /**
     * These predicates treat a null event as not storage, ready and waiting but not tracked, so
     * checkAndReport with a null event and the flush flag ends in reportEvent(null), a report of
     * the whole store.
     */
    public static boolean isNotStorage(SolarEvent event) {
        return event == null || !event.isStorage();
    }

    public static boolean isReady(SolarEvent event) {
        return event == null || event.isReady();
    }

    public static boolean isTracked(SolarEvent event) {
        return event != null && event.isSending();
    }

    public static boolean isWaiting(SolarEvent event) {
        // Status 1 marks an event waiting to report; noticeEvent treats status 0 as not ready yet,
        // and reportEvent sets 2 while in flight.
        return event == null || event.getStatus() == 1;
    }

    /**
     * Builds the dependency readiness text for the debug log in checkAndReport, with one
     * tab-indented line per dependency.
     */
    public static StringBuilder buildDependencyInfo(SolarEvent event) {
        StringBuilder isReadyMsg = new StringBuilder();
        if (event == null) {
            return isReadyMsg.append("event is null");
        }
        DependencyProxy dependencyProxy = event.getDependency();
        if (dependencyProxy == null) {
            return isReadyMsg.append("dependencyProxy is null");
        }

        Map<String, Dependency> map = dependencyProxy.getDependencies();
        if (map == null || map.isEmpty()) {
            isReadyMsg.append("dependencies is null or empty");
        } else {
            for (Map.Entry<String, Dependency> entry : map.entrySet()) {
                isReadyMsg.append("\t").append("dependency name = ")
                        .append(entry.getKey())
                        .append(" isReady = ")
                        .append(entry.getValue().isReady()).append("\n");
            }
        }
        return isReadyMsg;
    }

    /**
     * report all cached event
     */

    public void reportAll() {
        // A null event means the batch comes only from the store.
        reportEvent(null);
    }

    /**
     * Synchronized with checkAndReport and the notice and update methods, so batch selection and
     * the marking of reporting ids happen as one step.
     */
    public final synchronized void reportEvent(SolarEvent lastTrackedEvent) {
        if (lastTrackedEvent != null) {
            Logger.debug(TAG, "start report by event name = " + lastTrackedEvent.getName()
                    + " id = " + lastTrackedEvent.getEventId()
                    + " limit = " + REPORT_LIMIT);
        }

        if (lastTrackedEvent != null) {
            // Set before any early return, so isTracked is true from here on and checkAndReport
            // and updateEvent ignore this event even if it was not sent.
            lastTrackedEvent.setSending(true);
        }

        // Each call pushes the timeout forward; in the background none is re-armed, so timed
        // reporting stops until resume.
        handler.removeMessages(ReportHandler.MSG_REPORT_TIMEOUT);
        if (inBackground) {
            Logger.debug(TAG, "is App In Background , report task !");
        } else {
            handler.sendEmptyMessageDelayed(ReportHandler.MSG_REPORT_TIMEOUT, this.timeoutMs);
        }

        // isReporting(null) is false, so reportAll never stops here.
        if (isReporting(lastTrackedEvent)) {
            Logger.debug(TAG, "report event break by already reporting, eventID = "
                    + lastTrackedEvent.getEventId() + " eventName = " + lastTrackedEvent.getName());
            return;
        }

        // With no network the batch stays in the store; the timeout re-armed above makes a
        // foreground manager try again later.
        if (!NetworkManager.isNetworkAvailable(SdkCore.getInstance().getAppContext())) {
            Logger.debug(TAG, "report event is not allowed by 2G network or no connectivity network");
            return;
        }

        List<CachedEvent> eventList;
        // Stored events and reportAll draw a batch of up to REPORT_LIMIT (100) rows from the
        // store; a non-storage event is sent alone, wrapped in a CachedEvent with report count 0.
        if (lastTrackedEvent == null || lastTrackedEvent.isStorage()) {
            SolarEvent event = null;
            if (!isReporting(lastTrackedEvent)) {
                event = lastTrackedEvent;
            }
            eventList = this.store.getAvailableEvents(event, REPORT_LIMIT);
        } else {
            eventList = new ArrayList<>();
            if (!isReporting(lastTrackedEvent)) {
                eventList.add(new CachedEvent(lastTrackedEvent,
                        SdkCore.getInstance().getProcessName(), 0));
            }
        }

        if (eventList == null || eventList.isEmpty()) {
            return;
        }

        // Each picked event gets one more report count, status 2 and an entry in reportingIds, so
        // isReporting is true for it until the result handler releases it.
        for (CachedEvent cacheEvent : eventList) {
            Logger.debug(TAG, "report event name = " + cacheEvent.getEvent().getName()
                    + " id = " + cacheEvent.getEvent().getEventId()
                    + " report count = " + cacheEvent.getReportCount());
            cacheEvent.setReportCount(
                    cacheEvent.getReportCount() + 1);
            cacheEvent.getEvent().setStatus(2);
            this.reportingIds.add(cacheEvent.getEvent().getEventId());
        }
        // Persists the reporting state before the batch leaves, so the rows are marked as in
        // flight in the store too.
        this.store.markReporting(eventList);

        // Only store-drawn batches were counted, so only they lower the count, e.g. 60 counted
        // events minus a batch of 40 leaves 20.
        if (lastTrackedEvent == null || lastTrackedEvent.isStorage()) {
            this.eventCount.addAndGet(-eventList.size());
        }

        // The network work runs on the report task executor, outside this lock.
        this.settings.getTaskExecutor().runReportTask(() -> sendEvents(eventList));
    }

    public void scheduleRestore() {
        // The restore runs on the task executor, not on the handler thread.
        this.settings.getTaskExecutor().execute(this::restoreEvents);
    }

    /**
     * Both timers are removed before being re-armed, so a resume never leaves duplicates queued.
     */
    public void resume() {
        inBackground = false;
        handler.removeMessages(ReportHandler.MSG_REPORT_TIMEOUT);
        handler.sendEmptyMessageDelayed(ReportHandler.MSG_REPORT_TIMEOUT, timeoutMs);
        handler.removeMessages(ReportHandler.MSG_RETRY);
        handler.sendEmptyMessageDelayed(ReportHandler.MSG_RETRY, intervalMs);
    }

    /**
     * Queues init, restore, timeout and retry in that order; init and restore only hand work to
     * the task executor. No earlier messages are removed, so a second call would queue a second
     * set of timers.
     */
    public void start() {
        Logger.debug(TAG, "start with timeout = " + timeoutMs
                + " ms"
                + ", maxReportEventSize = " + maxBatchSize
                + ", maxRetryCount = " + maxRetries);
        handler.sendEmptyMessage(ReportHandler.MSG_INIT);
        handler.sendEmptyMessage(ReportHandler.MSG_RESTORE);
        handler.sendEmptyMessageDelayed(ReportHandler.MSG_REPORT_TIMEOUT, timeoutMs);
        handler.sendEmptyMessageDelayed(ReportHandler.MSG_RETRY, intervalMs);
    }

    /**
     * Events already sending are skipped entirely. The store is updated first, and only a status 1
     * event goes on; the count is raised just when its id was pending, so an event already counted
     * in noticeEvent is not counted twice.
     */
    public synchronized void updateEvent(SolarEvent event) {
        if (event != null && !event.isSending()) {
            this.store.updateEvent(event);
            String eventId = event.getEventId();
            if (event.getStatus() == 1) {
                int current = this.eventCount.get();
                if (this.pendingIds.remove(eventId)) {
                    Logger.debug(TAG, "update event " + event.getName()
                            + " remove eventID = " + eventId);
                    current = this.eventCount.incrementAndGet();
                }
                Logger.debug(TAG, "update event start check report");
                checkAndReport(event, current, false);
            }
        }
    }

    /**
     * Adds rather than sets, so counts made by noticeEvent before the stored count arrives are
     * kept.
     */
    public final void initEventCount() {
        int storedEventNum = this.store.initEventCount();
        this.eventCount.addAndGet(storedEventNum);
        Logger.debug(TAG, "init report manager and current count is "
                + this.eventCount.get());
    }

    /**
     * Runs on the report task executor; the listener hears of the batch before its body is built.
     */
    public final void sendEvents(List<CachedEvent> eventList) {
        this.settings.getReportListener().onEventReportStart(CursorUtils.toEventList(eventList));
        ReportRequester requester = new ReportRequester();
        requester.setListener(new ReportResultHandler(this));
        ReportBodyBuilder builder = this.settings.getBodyBuilder();
        JSONArray body = builder.buildBody(eventList);
        // With an empty body no request is made; the batch counts as failed, so its rows leave
        // the reporting state.
        if (body == null || body.length() == 0) {
            Logger.debug(TAG, "report event body is empty");
            // The failure callback is called directly on this thread; it then posts handleFailure
            // to the executor itself.
            new ReportResultHandler(this).onReportFailure(new ReportBatch(eventList), 0, "report event body is empty");
            return;
        }

        // Headers, params and body come from the same builder, and ReportResultHandler receives
        // the outcome.
        requester.report(this.settings.getRequestQueue(), new ReportBatch(eventList),
                builder.getHeaders(eventList), builder.getParams(eventList), body);
    }

    /**
     * Each not-ready stored event gets its tracker wrapped in an SdkStartEventTracker, which then
     * processes the event again; an empty table does nothing.
     */
    public final void restoreEvents() {
        List<CachedEvent> eventList = this.store.getNotReadyEvents();
        if (eventList == null || eventList.isEmpty()) {
            Logger.debug(TAG, "restore event table is empty");
            return;
        }
        for (CachedEvent cacheEvent : eventList) {
            Logger.debug(TAG, "restore event name = " + cacheEvent.getEvent().getName()
                    + " id = " + cacheEvent.getEvent().getEventId()
                    + " status = " + cacheEvent.getEvent().getStatus()
                    + " isReady = " + cacheEvent.getEvent().isReady());
            SolarEvent event = cacheEvent.getEvent();
            event.setTracker(new SdkStartEventTracker(event.getTracker()));
            event.getTracker().process(event);
        }
    }

    /**
     * A stored event reports only once the cache is full, it has priority 3 or this is a flush.
     * For example, a stored event with count 30 of maxBatchSize 50 returns early, while at 50 a
     * waiting, ready, untracked event triggers reportEvent(null), a store batch that names no
     * event.
     */
    public final synchronized void checkAndReport(SolarEvent event, int currentSize, boolean isFlush) {
        // isFull reads eventCount directly; currentSize is only logged.
        boolean isFull = isFull(); // cached event count reached the batch size
        boolean isHighPriority = isHighPriority(event);
        boolean isReady = isReady(event);
        boolean isNotStorage = isNotStorage(event);
        boolean isTracked = isTracked(event);
        boolean isWaiting = isWaiting(event);

        String name = event == null ? "null" : event.getName();
        String status = event == null ? "null" : String.valueOf(event.getStatus());
        String eventID = event == null ? "null" : event.getEventId();
        StringBuilder isReadyMsg = buildDependencyInfo(event);

        Logger.debug(TAG, "checkAndReport event name = " + name
                + " current = " + currentSize
                + " checkCurrentSize = (" + currentSize + "/" + this.maxBatchSize
                + ") isHighPriority = " + isHighPriority
                + " isReady = " + isReady
                + " status = " + status
                + " eventID = " + eventID
                + " isTracked = " + isTracked
                + " isWaiting = " + isWaiting
                + " isNotStorage = " + isNotStorage
                + " isFlush = " + isFlush
                + " isReadyMessage = \n" + isReadyMsg);
        // A non-storage event skips this gate, since it is never cached and would otherwise wait
        // for nothing.
        if (!isFlush && !isNotStorage && !isFull && !isHighPriority) {
            return;
        }
        if (isWaiting && isReady && !isTracked) {
            SolarEvent tracked;
            // Flush, non-storage and high-priority cases name the event so reportEvent can send it
            // or include it; a full cache alone reports the store as a whole.
            if (isFlush || isNotStorage || isHighPriority) {
                tracked = event;
            } else {
                tracked = null;
            }
            reportEvent(tracked);
        }
    }

    /**
     * With eventCount 50 and maxBatchSize 50 this is true.
     */
    public final boolean isFull() {
        return this.eventCount.get() >= this.maxBatchSize;
    }

    /**
     * An event counts as reporting when its status is 2 or its id is in flight; a null event or an
     * empty id never does.
     */
    public final synchronized boolean isReporting(SolarEvent event) {
        if (event == null) {
            return false;
        } else {
            String eventID = event.getEventId();
            if (TextUtils.isEmpty(eventID)) {
                return false;
            } else {
                return event.getStatus() == 2
                        || this.reportingIds.contains(eventID);
            }
        }
    }

    /**
     * Priority 3 is the level that bypasses the full-cache wait in checkAndReport.
     */
    public final boolean isHighPriority(SolarEvent event) {
        return event != null && event.getPriority() == 3;
    }

    /**
     * Deletes invalid stored events on the executor and, while in the foreground, re-arms itself
     * every intervalMs; pause breaks the chain and resume restarts it.
     */
    public void checkRetry() {
        this.settings.getTaskExecutor().execute(this.store::deleteInvalidEvents);
        if (!inBackground) {
            handler.sendEmptyMessageDelayed(ReportHandler.MSG_RETRY, intervalMs);
        }
    }

    /**
     * The flush flag bypasses the full-cache gate; a null event flushes the whole store, since
     * null passes the ready and waiting checks.
     */
    public synchronized void flushReport(SolarEvent event) {
        Logger.debug(TAG, "flush report by event "
                + (event == null ? "null" : event.getName()));
        checkAndReport(event, this.eventCount.get(), true);
    }

    public void loadEventCountAsync() {
        this.settings.getTaskExecutor().execute(this::initEventCount);
    }

    /**
     * Adds the id just once; empty ids are ignored.
     */
    public synchronized void noticeEventId(String eventId) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        Logger.debug(TAG, "notice eventID = " + eventId);
        if (this.pendingIds.contains(eventId)) {
            Logger.debug(TAG, "notice eventID = " + eventId
                    + " and eventID is in list");
            return;
        }
        this.pendingIds.add(eventId);
    }

    /**
     * A status 0 event is held as pending and not counted, with no duplicate check, unlike
     * noticeEventId; a stored event in any other status is counted at once, and a non-storage
     * event is never counted.
     */
    public synchronized void noticeEvent(SolarEvent event) {
        if (event == null) {
            return;
        }
        int current = this.eventCount.get();
        if (event.getStatus() == 0) {
            this.pendingIds.add(event.getEventId());
        } else if (event.isStorage()) {
            current = this.eventCount.incrementAndGet();
        }
        Logger.debug(TAG, "notice event start check report");
        checkAndReport(event, current, false);
    }

    /**
     * Only the timers stop; batches in flight and other queued messages still run.
     */
    public void pause() {
        inBackground = true;
        handler.removeMessages(ReportHandler.MSG_REPORT_TIMEOUT);
        handler.removeMessages(ReportHandler.MSG_RETRY);
    }

    /**
     * Receives the outcome of one batch from the requester, or from sendEvents when the body is
     * empty.
     */
    public static class ReportResultHandler implements ReportCallback {
        public final ReportManager manager;

        public ReportResultHandler(ReportManager manager) {
            this.manager = manager;
        }

        @Override
        public void onReportSuccess(ReportBatch batch) {
            Logger.debug(TAG, "report onSuccess, events size = "
                    + batch.getEvents().size());

            for (CachedEvent cacheEvent : batch.getEvents()) {
                if (cacheEvent == null || cacheEvent.getEvent() == null) {
                    continue;
                }
                Logger.debug(TAG, "report successfully with eventName = "
                        + cacheEvent.getEvent().getName() + " , eventId = " + cacheEvent.getEvent().getEventId() + " report count = "
                        + cacheEvent.getReportCount());
            }

            // Ids are released at once, while the store records success later on the executor.
            for (CachedEvent cacheEvent : batch.getEvents()) {
                if (cacheEvent == null || cacheEvent.getEvent() == null) {
                    continue;
                }
                this.manager.reportingIds.remove(cacheEvent.getEvent().getEventId());
            }

            // The listener receives RESULT_SUCCESS (0) with the message "success".
            this.manager.settings.getReportListener().onEventReportEnd(CursorUtils.toEventList(batch.getEvents()), ReportListener.RESULT_SUCCESS, "success");

            this.manager.settings.getTaskExecutor().execute(()-> cleanupSuccess(batch));
        }

        @Override
        public void onReportFailure(final ReportBatch batch, int errorCode,
                                    String errorMsg) {
            Logger.debug(TAG, "report onFail size = "
                    + batch.getEvents().size() + " ,errorCode = " + errorCode + " ,errorMsg = " + errorMsg);
            for (CachedEvent cacheEvent : batch.getEvents()) {
                Logger.debug(TAG, "report Failed with eventName = "
                        + cacheEvent.getEvent().getName() + " , eventId = " + cacheEvent.getEvent().getEventId()
                        + " report count = " + cacheEvent.getReportCount());
            }

            // The listener receives RESULT_FAILURE (1) with the error message.
            manager.settings.getReportListener()
                    .onEventReportEnd(CursorUtils.toEventList(batch.getEvents()), ReportListener.RESULT_FAILURE, errorMsg);
            this.manager.settings.getTaskExecutor()
                    .execute(()-> handleFailure(batch));
        }

        /**
         * Runs on the executor. With maxRetries 2, a stored event at report count 3 gets status
         * -1, while one at count 2 gets status 4 and is counted again toward a full cache;
         * non-storage events are only released.
         */
        public final void handleFailure(ReportBatch batch) {
            for (CachedEvent cacheEvent : batch.getEvents()) {
                this.manager.reportingIds.remove(cacheEvent.getEvent().getEventId());
                if (cacheEvent.getEvent().isStorage()) {
                    if (cacheEvent.getReportCount() > this.manager.maxRetries) {
                        cacheEvent.setStatus(-1);
                    } else {
                        cacheEvent.setStatus(4);
                        this.manager.eventCount.incrementAndGet();
                    }
                }
            }

            // The store records the failure for the whole batch after the statuses are set.
            this.manager.store.markReportFailed(batch.getEvents());
        }

        public final void cleanupSuccess(ReportBatch batch) {
            // Runs on the executor after the listener has been told of the success.
            this.manager.store.markReportSuccess(batch.getEvents());
        }
    }
}
