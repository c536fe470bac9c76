/*
 * Contract for tracking, updating and flushing a single SolarEvent.
 */
package app.tracking;

import app.tracking3.SolarEvent;

public interface EventHandler {
    void trackEvent(SolarEvent event);

    void updateEvent(SolarEvent event);

    void flushEvent(SolarEvent event);

}
