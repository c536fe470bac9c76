/*
 * Constructing it logs whether the last session ended and queues a query for pending app end
 * events. The flag passed in changes only the log line.
 */
package app.session;

import app.tracking.TrackManager;
import app.tracking2.Logger;
import app.tracking3.SdkCore;

/**
 * Session rules of the main process. A session ends when the app has stayed in the background
 * longer than SESSION_TIMEOUT. At the start it sends the app end events that an ended process left
 * pending (status 0), since no background transition finished them.
 */
public class SessionMonitor {
    public static final long SESSION_TIMEOUT = 30 * 1000L;
    public static final String TAG = "SessionMonitor";

    public SessionMonitor(boolean appExitTimeout) {
        Logger.debug(TAG, "start, last session " + (appExitTimeout ? "ended" : "goes on"));
        TrackManager tracker = SdkCore.getInstance().getEventTracker();
        // Without an event tracker nothing is queued, and pending end events stay as they are.
        if (tracker == null) {
            return;
        }
        // The query and the updates run asynchronously, so the constructor returns before any
        // event is marked.
        tracker.queryEventsAsync("_appEnd", new String[]{"0"}, events -> {
            if (events == null) {
                return;
            }
            for (app.tracking3.SolarEvent event : events) {
                if (event != null) {
                    // Status 1 no longer matches the "0" query, so a later start does not pick the
                    // event up again.
                    event.setStatus(1);
                    tracker.updateEventAsync(event);
                }
            }
        });
    }
}
