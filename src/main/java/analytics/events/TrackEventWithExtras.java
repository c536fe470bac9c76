/*
 * A TrackEvent with one extra JSON object for caller-defined fields, held by reference and kept
 * apart from properties.
 */
package analytics.events;

import org.json.JSONObject;

/**
 * 支持Extras自定义字段的事件
 */
public class TrackEventWithExtras extends TrackEvent {

    public JSONObject extras;

    public JSONObject getExtras() {
        return extras;
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }
}
