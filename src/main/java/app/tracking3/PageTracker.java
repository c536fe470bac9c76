/*
 * Holds the preset properties given for each app lifecycle event type in a concurrent map. Setting
 * properties replaces them, a null value removes them, and All applies the change to install,
 * start and end together.
 */
package app.tracking3;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import analytics.events.AppLifecycleType;

/**
 * The preset properties the app gives for the install, app start and app end events.
 */
public class PageTracker {
    public final ConcurrentHashMap<AppLifecycleType, EventProperty> lifecycleProperties = new ConcurrentHashMap<>();

    /**
     * Replaces the properties of one type, or of all three for All; null removes them.
     */
    public void setPresetEventProperties(AppLifecycleType type, JSONObject properties) {
        // Recursing for each concrete type means a null passed with All removes all three entries.
        if (type == AppLifecycleType.All) {
            setPresetEventProperties(AppLifecycleType.AppInstall, properties);
            setPresetEventProperties(AppLifecycleType.AppStart, properties);
            setPresetEventProperties(AppLifecycleType.AppEnd, properties);
        } else if (properties == null) {
            lifecycleProperties.remove(type);
        } else {
            // The properties are wrapped in an EventProperty, which is what getLifecycleProperty
            // returns. An unset type gives null.
            lifecycleProperties.put(type, new EventProperty(properties));
        }
    }

    public EventProperty getLifecycleProperty(AppLifecycleType type) {
        return lifecycleProperties.get(type);
    }
}
