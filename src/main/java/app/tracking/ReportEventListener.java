/*
 * Reacts to tracked-event lifecycle callbacks, and its track, report start and report end handlers
 * act only on install and impression events. An install track sets persistent install flags and
 * dispatches "install_track". An install report start stamps the send delay, marks install_send,
 * schedules an attribution request and dispatches "install_report" after a short delay. An install
 * report end schedules another attribution request and stores the final install_state. Impression
 * events become diagnostic records built by buildEventJson, and onError turns any error into a
 * record with the given code.
 */
package app.tracking;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;

import app.track.TrackEventType;

import app.tracking2.Logger;
import app.tracking2.ObjectUtils;
import app.tracking2.SharedPrefManager;

import app.tracking3.EventRecord;
import app.tracking3.SdkCore;
import app.tracking3.SolarEvent;

/**
 * Report event Result Listener
 */
public class ReportEventListener implements ReportListener {

    /**
     * Delay in ms before "install_report" is dispatched once an install event starts reporting.
     */
    public static final int INSTALL_REPORT_DELAY_MS = 500;
    /**
     * 2 * 1000 = 2000 ms wait before scheduleSync asks for attribution.
     */
    public static final int SYNC_DELAY_MS = 2 * 1000;

    @Override
    public void onEventInit(SolarEvent event) {
    }

    @Override
    public void onEventTrack(SolarEvent event) {
        if (event == null) {
            return;
        }
        // Events are matched by track event name with TextUtils.equals, so a null name on both
        // sides counts as equal and a null against a non-null name does not.
        if (TextUtils.equals(event.getType().getTrackEventName(), TrackEventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL.getTrackEventName())) {
            try {
                // The flag makes the first install track write install_state 201 just once; a
                // later install track keeps whatever state report end stored (202 or 102) but
                // still dispatches "install_track".
                if (!SharedPrefManager.getInstance().getBoolean("install_track", false)) {
                    SharedPrefManager.getInstance().putBoolean("install_track", true);
                    SharedPrefManager.getInstance().putInt("install_state", 201);
                }
                SdkCore.getInstance().getEventDispatcher().dispatch("install_track");
            } catch (Exception e) {
                Logger.errorWithThrowable("SolarEngineEventListener", "onEventTrack error for " + TrackEventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL.getTrackEventName(), e);
            }
        } else if (TextUtils.equals(event.getType().getTrackEventName(), TrackEventType.TRACK_EVENT_TYPE_APPLICATION_IMPRESSION.getTrackEventName())) {
            try {
                // buildEventJson catches its own errors, so the record may carry a partial JSON
                // object.
                JSONObject message = buildEventJson(event);
                EventRecord.create(20024)
                        .put("record_msg",message.toString())
                        .submit();
            } catch (Exception e) {
                Logger.errorWithThrowable("SolarEngineEventListener", "onEventTrack error for " + TrackEventType.TRACK_EVENT_TYPE_APPLICATION_IMPRESSION.getTrackEventName(), e);
            }
        }

    }

    @Override
    public void onEventReportStart(List<SolarEvent> eventList) {
        if (eventList == null || eventList.isEmpty()) {
            return;
        }
        for (SolarEvent event : eventList) {
            if (event == null) {
                continue;
            }
            if (TextUtils.equals(event.getType().getTrackEventName(), TrackEventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL.getTrackEventName())) {
                // Delay from tracking to sending, e.g. an event stamped at 10,000 ms and reported
                // at 12,500 ms stores send_event_duration = 2500.
                long eventTime = event.getTimestamp();
                long duration = System.currentTimeMillis() - eventTime;
                try {
                    event.putCustomProperty("send_event_duration", duration);
                } catch (Exception e) {
                    Logger.errorWithThrowable("SolarEngineEventListener", "onEventReportStart error for " + TrackEventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL.getTrackEventName(), e);
                }
                // This and the steps after it sit outside the try, so they run even if storing the
                // duration failed.
                SharedPrefManager.getInstance().putBoolean("install_send", true);
                // Report start passes false and report end passes true, so each install report
                // triggers two delayed attribution requests.
                scheduleSync(false);
                // Each install event in the list gets its own flag write, sync and delayed
                // dispatch.
                SdkCore.getInstance().getEventDispatcher().dispatchDelayed("install_report", INSTALL_REPORT_DELAY_MS);
            } else if (TextUtils.equals(event.getType().getTrackEventName(), TrackEventType.TRACK_EVENT_TYPE_APPLICATION_IMPRESSION.getTrackEventName())) {
                try {
                    JSONObject message = buildEventJson(event);
                    EventRecord.create(20025)
                            .put("record_msg",message.toString())
                            .submit();
                } catch (Exception e) {
                    Logger.errorWithThrowable("SolarEngineEventListener", "onEventReportStart error for " + TrackEventType.TRACK_EVENT_TYPE_APPLICATION_IMPRESSION.getTrackEventName(), e);
                }
            }
        }
    }

    @Override
    public void onEventReportEnd(List<SolarEvent> eventList, int result, String errorMsg) {
        if (eventList == null || eventList.isEmpty()) {
            return;
        }
        for (SolarEvent event : eventList) {
            if (event == null) {
                continue;
            }
            if (TextUtils.equals(event.getType().getTrackEventName(), TrackEventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL.getTrackEventName())) {
                try {
                    scheduleSync(true);
                    // Any result other than RESULT_SUCCESS (0), RESULT_FAILURE included, stores
                    // 102.
                    int state = result == RESULT_SUCCESS
                            ? 202 : 102;
                    // Overwrites the 201 written when the install was first tracked.
                    SharedPrefManager.getInstance().putInt("install_state", state);
                } catch (Exception e) {
                    Logger.errorWithThrowable("SolarEngineEventListener", "onEventReportEnd error for " + TrackEventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL.getTrackEventName(), e);
                }
            }
        }
    }

    @Override
    public void onError(int code, String className, String functionName, String errorMsg, Exception e) {
        // The error code doubles as the record type; ",exception:" and the exception text are
        // appended only when an exception was passed.
        EventRecord.create(code)
                .put("record_msg", "errorMsg:"+errorMsg + (ObjectUtils.isNotNull(e) ? ",exception:" + e : ""))
                .put("class_name", className)
                .put("function_name", functionName)
                .submit();
    }

    /**
     * Reads the fields under the event's properties lock so the snapshot is consistent with
     * concurrent writers. If _ad_ecpm is missing, optDouble yields NaN, which org.json's put
     * rejects, so the exception is logged and the message keeps only the fields put before it.
     */
    public static JSONObject buildEventJson(SolarEvent event) {
        JSONObject message = new JSONObject();
        try {
            JSONObject properties = event.getEventProperties();
            synchronized (event.getEventPropertiesLock()) {
                message.put("_event_id", event.getEventId());
                message.put("_currency_type", properties.optString("_currency_type", ""));
                message.put("_ad_ecpm", properties.optDouble("_ad_ecpm"));
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("SolarEngineEventListener", "getRecordMessage exception : ", e);
        }
        return message;
    }

    /**
     * Arms a one-shot timer; SdkCore is looked up again when it fires, and the flag is passed
     * through to requestAttribution while the timer's own argument is ignored.
     */
    public static void scheduleSync(boolean syncSuccessOrFailure) {
        SdkCore.getInstance().getTimerScheduler().scheduleOnce(SYNC_DELAY_MS,
                unused -> SdkCore.getInstance().getAttributionManager().requestAttribution(syncSuccessOrFailure));
    }

}
