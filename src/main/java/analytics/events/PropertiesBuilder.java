/*
 * Base for the event property builders. It owns one JSON object and offers typed put helpers that
 * write into it, while subclasses add named setters and implement build. Each helper calls putOpt,
 * so a null key or null value leaves the object unchanged and a repeated key overwrites the
 * earlier value. Any exception thrown inside a helper is swallowed.
 */
package analytics.events;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 属性构造器,将properties的部分抽象出来共基础类使用
 */
public abstract class PropertiesBuilder<T> {

    public final JSONObject properties;

    public PropertiesBuilder(JSONObject properties) {
        this.properties = properties;
    }

    public JSONObject getProperties() {
        return properties;
    }

    /**
     * putOpt rejects NaN and infinite doubles with a JSONException. The catch drops such a value
     * silently, so the key stays absent.
     */
    public void putDouble(String key, double value) {
        try {
            properties.putOpt(key, value);
        } catch (Exception e) {
            return;
        }
    }

    public void putInt(String key, int value) {
        try {
            properties.putOpt(key, value);
        } catch (Exception e) {
            return;
        }
    }

    public void putLong(String key, long value) {
        try {
            properties.putOpt(key, value);
        } catch (Exception e) {
            return;
        }
    }

    public void putString(String key, String value) {
        try {
            properties.putOpt(key, value);
        } catch (Exception e) {
            return;
        }
    }

    public void putArray(String key, JSONArray value) {
        try {
            properties.putOpt(key, value);
        } catch (Exception e) {
            return;
        }
    }

    public void putObject(String key, JSONObject value) {
        try {
            properties.putOpt(key, value);
        } catch (Exception e) {
            return;
        }
    }

    public void putBoolean(String key, boolean value) {
        try {
            properties.putOpt(key, value);
        } catch (Exception e) {
            return;
        }
    }

    public abstract T build();
}
