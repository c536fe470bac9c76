/*
 * Handles a stored event that was not ready when the last process ended. prepare refreshes its
 * properties. send then either waits for its gates through NormalEventTracker.awaitDependencies,
 * or fills the gate values at once, marks the event ready and updates the stored row on the
 * calling thread.
 */
package app.tracking3;

import app.tracking.TrackManager;
import app.tracking2.TrackerUtils;

/**
 * Wraps the tracker of a stored event that was not ready when the process ended: at the next
 * start the event is filled again and updated in the store once its dependencies are ready.
 */
public class SdkStartEventTracker extends EventProcessor {
    public final EventProcessor tracker;

    public SdkStartEventTracker(EventProcessor tracker) {
        this.tracker = tracker;
    }

    /**
     * The wrapped tracker's value, so the tracker column keeps its meaning.
     */
    @Override
    public int getPriority() {
        // A null wrapped tracker falls back to priority 1.
        return tracker == null ? 1 : tracker.getPriority();
    }

    @Override
    public void beforeTrack(SolarEvent event) {
    }

    @Override
    public SolarEvent prepare(SolarEvent event) {
        if (event != null) {
            // Properties are refreshed for this start before send checks the gates.
            TrackerUtils.updateEvent(event);
        }
        return event;
    }

    @Override
    public void send(SolarEvent event) {
        if (event == null) {
            return;
        }
        // While some gate is still closed, the update is left to the awaitDependencies callback,
        // which also marks the event ready.
        if (event.getDependency() != null && !event.getDependency().allReady()) {
            NormalEventTracker.awaitDependencies(event);
            return;
        }
        if (event.getDependency() != null) {
            event.getDependency().execute(event);
        }
        event.setReady(true);
        TrackManager eventTracker = SdkCore.getInstance().getEventTracker();
        if (eventTracker != null) {
            // This update runs synchronously, unlike the async update in awaitDependencies.
            eventTracker.updateEvent(event);
        }
    }

    @Override
    public void afterTrack(SolarEvent event) {
    }
}
