/*
 * Sends events by queuing them on the SDK's event tracker and then telling that tracker's report
 * listener. beforeTrack does nothing here. send calls afterTrack only after a successful hand-off,
 * so a dropped event reaches no listener.
 */
package app.tracking3;

import app.tracking.ReportListener;
import app.tracking.TrackManager;

/**
 * A tracker whose events are stored in the event table of "se_event" and reported from there.
 */
public abstract class StorageEventTracker extends EventProcessor {

    @Override
    public void beforeTrack(SolarEvent event) {
    }

    /**
     * Hands the event to the event tracker; a null event, or reporting switched off, drops it.
     */
    @Override
    public void send(SolarEvent event) {
        TrackManager tracker = SdkCore.getInstance().getEventTracker();
        if (event == null || tracker == null) {
            return;
        }
        tracker.trackEventAsync(event);
        afterTrack(event);
    }

    /**
     * Tells the event tracker's report listener that the event was tracked.
     */
    @Override
    public void afterTrack(SolarEvent event) {
        TrackManager tracker = SdkCore.getInstance().getEventTracker();
        // The tracker is looked up again, so a null tracker or a null listener just skips the
        // notice.
        ReportListener listener = tracker == null ? null : tracker.getCore().getReportListener();
        if (listener != null) {
            listener.onEventTrack(event);
        }
    }
}
