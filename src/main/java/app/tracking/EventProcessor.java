/*
 * Handles events for one tracker. trackEvent wraps each event in a CachedEvent with the current
 * process name and a report count of 0. It stores that copy when the event asks for storage, then
 * notifies the ReportManager. updateEvent passes straight to the ReportManager, and flushEvent
 * does nothing.
 */
package app.tracking;

import app.tracking2.Logger;
import app.tracking3.SdkCore;
import app.tracking3.SolarEvent;

public class EventProcessor  implements EventHandler {
    public final EventDatabaseManager cache;
    public final ReportManager reportManager;

    public EventProcessor(EventDatabaseManager cache, ReportManager reportManager) {
        this.cache = cache;
        this.reportManager = reportManager;
    }


    @Override
    public void trackEvent(SolarEvent event) {
        try {
            
            CachedEvent cached = new CachedEvent(event,SdkCore.getInstance().getProcessName(),0);
            if (event.isStorage()) {
                cache.insertEvent(cached);
            }
            // Runs even when the event is not stored. An exception from insertEvent skips this
            // notice, because both calls share one try block.
            reportManager.noticeEvent(event);
        } catch (Exception e) {
            Logger.errorWithThrowable("EventProcessor", "trackEvent error", e);
        }
    }

    @Override
    public void updateEvent(SolarEvent event) {
        reportManager.updateEvent(event);
    }

    @Override
    public void flushEvent(SolarEvent event) {

    }


}
