package app.tracking;

import java.util.List;

/**
 * Hold all events that are being reported
 *
 */
public class ReportBatch {

    public final List<CachedEvent> events;

    /**
     * Keeps the given list itself, so later changes to it show here.
     */
    public ReportBatch(List<CachedEvent> events) {
        this.events = events;
    }

    public List<CachedEvent> getEvents() {
        return events;
    }
}
