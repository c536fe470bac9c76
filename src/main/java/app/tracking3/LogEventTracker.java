/*
 * Processes the SDK's own log events. prepare fills them with the log fields, and send hands them
 * to the log TrackManager asynchronously. The before and after hooks do nothing.
 */
package app.tracking3;

import app.tracking.TrackManager;
import app.tracking2.TrackerUtils;

/**
 * The tracker of the SDK's own record-log events (sesdk_recordLog), reported through "se_log".
 */
public class LogEventTracker extends EventProcessor {

    @Override
    public int getPriority() {
        // Returns priority 2, where NormalEventTracker returns 1.
        return 2;
    }

    @Override
    public void beforeTrack(SolarEvent event) {
    }

    @Override
    public SolarEvent prepare(SolarEvent event) {
        // A null event passes through as null without being filled.
        if (event == null) {
            return null;
        }
        TrackerUtils.configLog(SdkCore.getInstance().getAppContext(), event);
        return event;
    }

    /**
     * Dropped while SDK logs are not allowed (the log tracker is then null).
     */
    @Override
    public void send(SolarEvent event) {
        TrackManager logTracker = SdkCore.getInstance().getLogTracker();
        if (event == null || logTracker == null) {
            return;
        }
        logTracker.trackEventAsync(event);
    }

    @Override
    public void afterTrack(SolarEvent event) {
    }
}
