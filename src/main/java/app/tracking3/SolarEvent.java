/*
 * Holds one analytics event's identity, delivery state and property maps while it moves through
 * the SDK. Ids, times and status are plain fields. Writes, removals and key checks on a map each
 * take that map's own lock, so builders on different threads do not write one JSONObject at the
 * same time. setName copies the name into the common map, so _event_name is filled from the
 * constructor onward. A value JSON rejects is logged in put and never thrown to callers.
 */
package app.tracking3;

import org.json.JSONException;
import org.json.JSONObject;

import app.track.TrackEventType;
import app.tracking2.Logger;

/**
 * One event inside the SDK, from EventFactory to the event table and the report body. It carries
 * three property maps, each guarded by its own lock: the common properties (the report object
 * itself), the event properties (sent under "properties") and the custom properties (sent under
 * "custom_properties").
 */
public class SolarEvent {
    /**
     * May be null, and then the name stays null.
     */
    public final TrackEventType type;
    public EventProcessor tracker;
    public DependencyProxy dependency;
    public String eventId;
    public String name;
    public String sessionId;
    public String checkId;
    public long timestamp;
    public int logCount;
    /** The event type code written as _event_type. */
    public int eventTypeCode;
    /** 0 new and not ready, 1 waiting, 2 reporting, 3 sent, 4 to send again, -1 given up. */
    public int status;
    public int reportType;
    public int priority;
    public boolean ready;
    /**
     * Starts true, unlike the other flags, which start false.
     */
    public boolean storage = true;
    public boolean sending;
    /**
     * The locks are final, so a caller that gets one can hold it across several reads or writes of
     * that map.
     */
    public final Object propertiesLock = new Object();
    public final Object eventPropertiesLock = new Object();
    public final Object customPropertiesLock = new Object();
    /**
     * Each map starts empty, and its getter returns the live object, not a copy, so a reader
     * should hold the matching lock.
     */
    public JSONObject properties = new JSONObject();
    public JSONObject eventProperties = new JSONObject();
    public JSONObject customProperties = new JSONObject();

    public SolarEvent(TrackEventType type, EventProcessor tracker) {
        this.type = type;
        this.tracker = tracker;
        // With a null type the name is null, and org.json's put with a null value removes the key,
        // so _event_name is simply absent.
        setName(type == null ? null : type.getTrackEventName());
    }

    public TrackEventType getType() {
        return type;
    }

    public EventProcessor getTracker() {
        return tracker;
    }

    public void setTracker(EventProcessor tracker) {
        this.tracker = tracker;
    }

    public DependencyProxy getDependency() {
        return dependency;
    }

    public void setDependency(DependencyProxy dependency) {
        this.dependency = dependency;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getName() {
        return name;
    }

    /** The name is also the common property _event_name, which builders may update later. */
    public void setName(String name) {
        this.name = name;
        // A null name removes _event_name instead of storing null.
        putProperty("_event_name", name);
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getCheckId() {
        return checkId;
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getLogCount() {
        return logCount;
    }

    public void setLogCount(int logCount) {
        this.logCount = logCount;
    }

    public int getEventTypeCode() {
        return eventTypeCode;
    }

    public void setEventTypeCode(int eventTypeCode) {
        this.eventTypeCode = eventTypeCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isStorage() {
        return storage;
    }

    public void setStorage(boolean storage) {
        this.storage = storage;
    }

    public boolean isSending() {
        return sending;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }

    public Object getPropertiesLock() {
        return propertiesLock;
    }

    public Object getEventPropertiesLock() {
        return eventPropertiesLock;
    }

    public Object getCustomPropertiesLock() {
        return customPropertiesLock;
    }

    public JSONObject getProperties() {
        return properties;
    }

    /** A null map is kept as an empty one, so the put methods always have a target. */
    public void setProperties(JSONObject properties) {
        synchronized (propertiesLock) {
            // Only the reference is swapped under the lock. Code still holding the old map keeps
            // writing to that old map.
            this.properties = properties == null ? new JSONObject() : properties;
        }
    }

    public JSONObject getEventProperties() {
        return eventProperties;
    }

    public void setEventProperties(JSONObject eventProperties) {
        synchronized (eventPropertiesLock) {
            this.eventProperties = eventProperties == null ? new JSONObject() : eventProperties;
        }
    }

    public JSONObject getCustomProperties() {
        return customProperties;
    }

    public void setCustomProperties(JSONObject customProperties) {
        synchronized (customPropertiesLock) {
            this.customProperties = customProperties == null ? new JSONObject() : customProperties;
        }
    }

    public void putProperty(String key, Object value) {
        synchronized (propertiesLock) {
            put(properties, key, value);
        }
    }

    /** The same write as putProperty: the key is replaced when present. */
    public void updateProperty(String key, Object value) {
        // It shares putProperty's lock, so an update and a put cannot run on the map at once.
        putProperty(key, value);
    }

    public void putEventProperty(String key, Object value) {
        synchronized (eventPropertiesLock) {
            put(eventProperties, key, value);
        }
    }

    public void putCustomProperty(String key, Object value) {
        synchronized (customPropertiesLock) {
            put(customProperties, key, value);
        }
    }

    public void removeProperty(String key) {
        synchronized (propertiesLock) {
            // Removing a key that is not there changes nothing.
            properties.remove(key);
        }
    }

    public void removeCustomProperty(String key) {
        synchronized (customPropertiesLock) {
            customProperties.remove(key);
        }
    }

    public boolean hasProperty(String key) {
        synchronized (propertiesLock) {
            // The check holds the lock, so it cannot run in the middle of a put or remove on the
            // same map.
            return properties.has(key);
        }
    }

    public boolean hasCustomProperty(String key) {
        synchronized (customPropertiesLock) {
            return customProperties.has(key);
        }
    }

    /** A value JSON cannot hold (NaN, infinity) is logged and left out. */
    public static void put(JSONObject json, String key, Object value) {
        try {
            // json is not locked here; the instance put methods call this while they hold that
            // map's lock. When the put is refused, the map keeps whatever it had under the key.
            json.put(key, value);
        } catch (JSONException e) {
            Logger.errorWithThrowable("SolarEvent", "put " + key + " error", e);
        }
    }

    @Override
    public String toString() {
        return "SolarEvent{name=" + name + ", eventId=" + eventId + ", status=" + status
                + ", ready=" + ready + ", priority=" + priority + ", properties=" + properties
                + ", eventProperties=" + eventProperties + ", customProperties=" + customProperties + "}";
    }
}
