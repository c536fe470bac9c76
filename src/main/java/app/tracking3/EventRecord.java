/*
 * Builds one record of the SDK's own log step by step. The constructor sets record_type from the
 * code, and each put adds a field through SolarEvent.put and returns the same record for chaining.
 * report() turns the fields into the custom properties of a new log event and hands it to SdkCore.
 */
package app.tracking3;

import org.json.JSONObject;

/**
 * One record of the SDK's own log (event sesdk_recordLog): a record code and its fields, sent
 * through the log tracker ("se_log").
 */
public class EventRecord {
    public final JSONObject fields = new JSONObject();

    public EventRecord(int code) {
        // record_type is written first, so a later put with that key replaces the code.
        put("record_type", code);
    }

    public static EventRecord create(int code) {
        return new EventRecord(code);
    }

    public EventRecord put(String key, Object value) {
        // Returns this so calls can be chained, for example create(5).putString("a",
        // "b").report().
        SolarEvent.put(fields, key, value);
        return this;
    }

    public EventRecord putString(String key, String value) {
        return put(key, value);
    }

    public EventRecord putInt(String key, int value) {
        return put(key, value);
    }

    public EventRecord putLong(String key, long value) {
        return put(key, value);
    }

    /**
     * Builds the stored log event with the fields as custom properties and submits it; before the
     * SDK has started it waits with the other deferred tasks.
     */
    public void report() {
        SolarEvent event = EventFactory.createLogEvent(true);
        event.setCustomProperties(fields);
        SdkCore.getInstance().submitTask(event);
    }

    /**
     * Same as report(). Each call builds and submits a new event.
     */
    public void submit() {
        report();
    }
}
