/*
 * Tracks the app's foreground and background state from the Android activity callbacks, using a
 * count of started activities. The fields carry state from one callback to the next. onForeground
 * records the start time and the pending app end event. The next onBackground uses both to
 * complete that event. A background with no foreground before it does nothing to any event. Resume
 * events are independent of the counter.
 */
package app.tracking3;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import analytics.events.ViewScreenEventModel;
import app.session.SessionMonitor;
import app.tracking.TrackManager;
import app.tracking2.Logger;
import app.tracking2.SharedPrefManager;
import app.tracking2.TrackerUtils;
import autotrack.AutoTrackManager;

/**
 * Follows the app between foreground and background by counting its started activities. Entering
 * the foreground tracks _appStart and a pending _appEnd (status 0), resumes the report timers and
 * starts a new session after a long absence; leaving it finishes that _appEnd with its duration,
 * stores the exit time and pauses the timers. A resumed activity gets the auto view-screen event.
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "ActivityLifecycle";
    /**
     * Activities started and not yet stopped. A change from 0 to 1 means foreground, and a change
     * from 1 to 0 means background.
     */
    public int startedActivities;
    public boolean firstForeground = true;
    public long foregroundTime;
    public SolarEvent appEndEvent;

    @Override
    public void onActivityStarted(Activity activity) {
        // This is a post-increment, so only the start that takes the count from 0 to 1 triggers
        // onForeground.
        if (startedActivities++ == 0) {
            onForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The > 0 guard stops a stop with no counted start from driving the count below zero or
        // firing a second background.
        if (startedActivities > 0 && --startedActivities == 0) {
            onBackground();
        }
    }

    public final void onForeground() {
        Logger.debug(TAG, "app enters foreground");
        SdkCore sdk = SdkCore.getInstance();
        // The first foreground keeps the session initSdk chose.
        if (!firstForeground && sdk.isAppExitTimeout()) {
            sdk.refreshSessionId();
        }
        firstForeground = false;
        // onBackground subtracts this value to get _duration.
        foregroundTime = System.currentTimeMillis();
        sdk.resumeAllTimers();
        AdDurationManager.getInstance().onAppForeground();
        sdk.getAppTracker().trackEvent(EventFactory.createAppStartEvent());
        // The event is tracked at once and kept in the field. onBackground later updates this same
        // stored event instead of tracking a new one.
        appEndEvent = EventFactory.createAppEndEvent();
        sdk.getAppTracker().trackEvent(appEndEvent);
    }

    public final void onBackground() {
        Logger.debug(TAG, "app enters background");
        SdkCore sdk = SdkCore.getInstance();
        long now = System.currentTimeMillis();
        // The exit time is saved before the tracker check, so it is kept even when no event
        // tracker exists.
        SharedPrefManager.getInstance().putLong("app_exit_time", now);
        SolarEvent endEvent = appEndEvent;
        // The field is cleared first, so a second background without a foreground between them
        // cannot update the same event twice.
        appEndEvent = null;
        TrackManager tracker = sdk.getEventTracker();
        if (endEvent != null && tracker != null) {
            // For example, a foreground at 1000 ms and a background at 61000 ms gives a _duration
            // of 60000.
            endEvent.putEventProperty("_duration", now - foregroundTime);
            TrackerUtils.configAppEndEvent(endEvent);
            // Status 1 replaces the pending 0 before the async update writes the event back to the
            // store.
            endEvent.setStatus(1);
            tracker.updateEventAsync(endEvent);
        }
        AdDurationManager.getInstance().onAppBackground();
        sdk.pauseAllTimers();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * The auto-tracked screen view: one each time an activity comes to the front, while view-screen
     * auto-track is on and the activity is not on the ignore list.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        AutoTrackManager autoTrack = AutoTrackManager.getInstance();
        if (autoTrack.isViewScreenEnabled() && !autoTrack.isActivityIgnored(activity)) {
            SdkCore.getInstance().getAppTracker().trackEvent(
                    EventFactory.createViewScreenEvent(new ViewScreenEventModel(activity, null), false));
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
