/*
 * Processes normal events. prepare fills in the properties and the values of the gates that are
 * already open. When an event is ready or has no gates, send passes it to the storage tracker's
 * send. Otherwise the event is stored as it is, and awaitDependencies waits for its gates, fills
 * the event again and updates the stored row.
 */
package app.tracking3;

import app.tracking.TrackManager;
import app.tracking2.TrackerUtils;

/**
 * The tracker of every event built by EventFactory.createBaseEvent. An event whose dependencies are
 * not ready is stored as not ready and updated once they are.
 */
public class NormalEventTracker extends StorageEventTracker {

    @Override
    public int getPriority() {
        return 1;
    }

    /**
     * Fills the common, event and custom properties, then the values of the dependencies that are
     * ready.
     */
    @Override
    public SolarEvent prepare(SolarEvent event) {
        if (event == null) {
            return null;
        }
        TrackerUtils.configEvent(SdkCore.getInstance().getAppContext(), event);
        if (event.getDependency() != null) {
            event.getDependency().execute(event);
        }
        return event;
    }

    @Override
    public void send(SolarEvent event) {
        // Null, ready or gate-less events take the parent's path unchanged.
        if (event == null || event.isReady() || event.getDependency() == null) {
            super.send(event);
            return;
        }
        TrackManager tracker = SdkCore.getInstance().getEventTracker();
        if (tracker == null) {
            // With no event tracker, a not-ready event is dropped.
            return;
        }
        // Stored on this thread, so the row exists before the update below can run.
        tracker.trackEvent(event);
        afterTrack(event);
        awaitDependencies(event);
    }

    /**
     * Once every dependency is ready the event gets their values, is marked ready and updated in
     * the store, which reports it.
     */
    public static void awaitDependencies(SolarEvent event) {
        DependencyProxy proxy = event.getDependency();
        // The event id is the tag, so each event keeps its own listener on every gate it waits
        // for.
        proxy.requestDependenciesFor(event.getEventId(), dependencies -> {
            // The properties are refreshed first, then the values of the gates that are now open
            // are written over them.
            TrackerUtils.updateEvent(event);
            proxy.execute(event);
            event.setReady(true);
            TrackManager tracker = SdkCore.getInstance().getEventTracker();
            if (tracker != null) {
                // The update is async. send stored the row synchronously beforehand, so the row is
                // there to update.
                tracker.updateEventAsync(event);
            }
        });
    }
}
