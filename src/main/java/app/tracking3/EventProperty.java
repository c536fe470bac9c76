/*
 * Keeps a JSON object in memory and saves it as a string in SharedPrefManager under a preference
 * key. Each setter loads the stored object first, puts one value into it, and writes the whole
 * object back in finally, even after a failed put. An instance built from a JSONObject has a null
 * key, so it never reads from or writes to storage. Setters, clear and unset are synchronized, but
 * load and save are not.
 */
package app.tracking3;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

import app.tracking2.Logger;
import app.tracking2.SharedPrefManager;

/**
 * Event properties kept as JSON and persisted under a preference key.
 */
public class EventProperty implements Serializable {
    public static final String TAG = "EventProperty";

    /**
     * Null until load finds stored data or a setter creates an empty object.
     */
    public volatile JSONObject json;
    /**
     * Null for the JSONObject constructor, which makes load return only the given object and makes
     * save do nothing.
     */
    public final String key;

    public EventProperty(String key) {
        this.key = key;
    }

    public EventProperty(JSONObject json) {
        this.json = json;
        this.key = null;
    }

    /**
     * The stored set is loaded first; when nothing is stored, nothing is reset and nothing is
     * saved.
     */
    public synchronized void clear() {
        load();
        if (json == null) return;
        try {
            json = new JSONObject();
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "clear property error", e);
        } finally {
            save();
        }
    }

    /**
     * Returns the cached object when there is one. A missing or empty stored string returns null
     * and caches nothing. A parse failure is logged and returns null with json still null, so the
     * next setter starts from an empty object and overwrites the stored string.
     */
    public JSONObject load() {
        if (json != null) {
            return json;
        }
        String value = TextUtils.isEmpty(key) ? null
                : SharedPrefManager.getInstance().getString(key, null);

        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            if (json == null) {
                json = new JSONObject(value);
            }
            return json;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "get property error", e);
        }
        return null;
    }

    /**
     * An empty key makes every setter and unset return without loading or saving.
     */
    public static boolean isEmparyKey(String key) {
        return TextUtils.isEmpty(key);
    }

    /**
     * Creates an empty object only when none is cached, without reading storage first.
     */
    public final void ensureJson() {
        if (json == null) {
            json = new JSONObject();
        }
    }

    /**
     * Store double content
     *
     * @param key keys
     * @param value double content. NaN or infinite values are rejected by JSONObject and only logged.
     */
    public synchronized void setDouble(String key, double value) {
        if (isEmparyKey(key)) return;
        // The stored set is loaded first, so a put before any read keeps the other keys.
        load();
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put(key, value);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "put property for key = " + key + " double " + "value = " + value + " error", e);
        } finally {
            save();
        }
    }

    public synchronized void setFloat(String key, float value) {
        if (isEmparyKey(key)) return;
        load();
        if (json == null) {
            json = new JSONObject();
        }
        try {
            // The float is widened to double for JSONObject.put, so 0.1f is stored as
            // 0.10000000149011612.
            json.put(key, value);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "put property for key = " + key + " float " + "value = " + value + " error", e);
        } finally {
            save();
        }
    }

    public synchronized void setInt(String key, int value) {
        if (isEmparyKey(key)) return;
        load();
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put(key, value);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "put property for key = " + key + " int " + "value = " + value + " error", e);
        } finally {
            save();
        }
    }

    public synchronized void setLong(String key, long value) {
        if (isEmparyKey(key)) return;
        load();
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put(key, value);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "put property for key = " + key + " long " + "value = " + value + " error", e);
        } finally {
            save();
        }
    }

    public synchronized void setString(String key, String value) {
        if (isEmparyKey(key)) return;
        load();
        if (json == null) {
            json = new JSONObject();
        }
        try {
            // A null value passed to JSONObject.put removes the key instead of storing a null.
            json.put(key, value);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "put property for key = " + key + " string " + "value = " + value + " error", e);
        } finally {
            save();
        }
    }

    public synchronized void setJsonArray(String key, JSONArray value) {
        if (isEmparyKey(key)) return;
        load();
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put(key, value);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "put property for key = " + key + " JSONArray " + "value = " + value + " error", e);
        } finally {
            save();
        }
    }

    public synchronized void setJsonObject(String key, JSONObject value) {
        if (isEmparyKey(key)) return;
        load();
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put(key, value);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "put property for key = " + key + " JSONObject " + "value = " + value + " error", e);
        } finally {
            save();
        }
    }

    public synchronized void setBoolean(String key, boolean value) {
        if (isEmparyKey(key)) return;
        load();
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put(key, value);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "put property for key = " + key + " boolean " + "value = " + value + " error", e);
        } finally {
            save();
        }
    }

    public synchronized void unset(String key) {
        if (isEmparyKey(key)) return;
        load();
        // Nothing is stored, so there is nothing to remove and no save.
        if (json == null) {
            return;
        }
        try {
            json.remove(key);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "remove property for key = " + key + " error", e);
        } finally {
            save();
        }
    }

    /**
     * Writes the whole object as one string; does nothing when nothing is cached or the key is
     * empty.
     */
    public final void save() {
        if (json != null && !TextUtils.isEmpty(key)) {
            Logger.debug(TAG, "update propertyType : " + key + " " + json.toString());
            SharedPrefManager.getInstance().putString(key, json.toString());
        }
    }

}
