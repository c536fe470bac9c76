/*
 * Copies a JSONObject's top-level entries into a new object, so nested objects and arrays stay
 * shared with the original. A key whose read fails is logged and left out. toSafeString serializes
 * that copy and gives "{}" only for a null input.
 */
package app.tracking2;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static final String TAG = "JSONUtils";

    public static JSONObject shallowCopy(JSONObject original) {
        if (original == null) return null;
        
        JSONObject copy = new JSONObject();
        try {
            Iterator<String> keys = original.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    Object value = original.get(key);
                    copy.put(key, value);
                } catch (JSONException e) {
                    Logger.errorWithThrowable(TAG, "Error copying JSONObject key: " + key, e);
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "Error during JSONObject deep copy", e);
        }
        return copy;
    }
    
    // Safer toString that doesn't crash
    public static String toSafeString(JSONObject json) {
        JSONObject copy = shallowCopy(json);
        return copy != null ? copy.toString() : "{}";
    }
}
