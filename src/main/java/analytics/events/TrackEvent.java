/*
 * Generic track event: a name, a JSON property bag and a type string, all public fields with
 * accessors. Subclasses call setEventType in their constructors to fix the type string.
 */
package analytics.events;

import org.json.JSONObject;

/**
 * 统一事件模版
 */
public class TrackEvent {


    public String eventName;
    public JSONObject properties;
    public String eventType;

    /**
     * 事件类型
     */
    public String getEventType() {
        //默认情况下，事件名字
        return eventName;
    }

    public JSONObject getProperties() {
        return properties;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Stores the JSON object by reference.
     */
    public void setProperties(JSONObject properties) {
        this.properties = properties;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }
}
