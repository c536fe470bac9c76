/*
 * Builds the upload request for a batch of cached events: no headers, common parameters from
 * SolarEngineUtils, and a JSON array body with one object per event. For each event,
 * configEventData first writes copies of its event properties and custom properties into the
 * event's top-level properties, optionally adding a session sign. buildBody then takes a copy of
 * those properties under the event's lock. newBuilder returns a fresh decorator with the same
 * session flag.
 */
package app.tracking;

import android.os.SystemClock;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.track.TrackEventType;
import app.tracking2.JsonUtils;
import app.tracking2.Logger;
import app.tracking2.SolarEngineUtils;
import app.tracking2.TrackerUtils;
import app.tracking3.InstallChecker;

public class DefaultReportDecorator implements ReportBodyBuilder {
    /**
     * When true, every event except a user-set event gets a "_si" sign in its event properties.
     */
    public final boolean addSessionInfo;

    public DefaultReportDecorator(boolean addSessionInfo) {
        this.addSessionInfo = addSessionInfo;
    }

    @Override
    public Map<String, String> getHeaders(List<CachedEvent> events) {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, String> getParams(List<CachedEvent> events) {
        return SolarEngineUtils.buildCommonParams();
    }

    @Override
    public JSONArray buildBody(List<CachedEvent> events) {
        JSONArray body = new JSONArray();
        for (CachedEvent event : events) {
            // A failing event is logged and skipped, so the array can be shorter than the input:
            // five events with one failure give four entries.
            try {
                long startTime = SystemClock.elapsedRealtime();
                // Must run before the copy, because it writes "properties" and "custom_properties"
                // into the very object that is copied next.
                configEventData(event);
                JSONObject json;
                // The copy is taken under the same lock that guards the properties. The array
                // receives this copy rather than the live object.
                synchronized (event.getEvent().getPropertiesLock()) {
                    json = JsonUtils.shallowCopy(event.getEvent().getProperties());
                }

                body.put(json);

                long operationTime = SystemClock.elapsedRealtime() - startTime;

                Logger.debug(
                        "ReportDecorate",
                        "decorateRequestBody: report count = "
                                + event.getReportCount()
                                + " event = "
                                + event.getEvent()
                                + " duration = "
                                + operationTime
                                + "ms");

            } catch (Exception e) {
                Logger.errorWithThrowable(
                        "ReportDecorate", "decorateRequestBody Error creating JSON object", e);
            }
        }
        Logger.debug(
                "ReportDecorate",
                "decorateRequestBody: total events = "
                        + body.length()
                        + " events = "
                        + body.toString());
        return body;
    }

    @Override
    public ReportBodyBuilder newBuilder() {
        return new DefaultReportDecorator(addSessionInfo);
    }

    public final void configEventData(CachedEvent event) {
        try {
            TrackerUtils.clearIdsWithoutConsent(event.getEvent());
            // User-set events never get "_si", even when addSessionInfo is true.
            if (addSessionInfo
                    && event.getEvent().getType() != TrackEventType.TRACK_EVENT_TYPE_USER_SET) {

                String sign = TrackerUtils.getSign(event.getEvent());
                event.getEvent().putEventProperty("_si", sign);
            }

            // Each copy stays null when its source is null or empty, so an empty group adds no
            // "properties" or "custom_properties" key.
            JSONObject eJson = null;
            JSONObject cJson = null;

            synchronized (event.getEvent().getEventPropertiesLock()) {
                JSONObject eventJson = event.getEvent().getEventProperties();
                if (eventJson != null && eventJson.length() > 0) {
                    eJson = JsonUtils.shallowCopy(eventJson);
                }
            }

            synchronized (event.getEvent().getCustomPropertiesLock()) {
                JSONObject customPropertiesJson = event.getEvent().getCustomProperties();
                if (customPropertiesJson != null && customPropertiesJson.length() > 0) {
                    cJson = JsonUtils.shallowCopy(customPropertiesJson);

                    // These two keys go only into the copy, never into the event's own custom
                    // properties. They are added only when custom properties are non-empty, so an
                    // event without custom properties carries no report count.
                    cJson.put("solarEngine_report_count", event.getReportCount());
                    cJson.put("install_type", InstallChecker.getInstallType());
                }
            }

            // The copies are written back after both locks have been released, so no two property
            // locks are ever held at once here.
            if (eJson != null) {
                event.getEvent().putProperty("properties", eJson);
            }
            if (cJson != null) {
                event.getEvent().putProperty("custom_properties", cJson);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("ReportDecorate", "configReportEventData exception : ", e);
        }
    }
}
