/*
 * Persists a list of JSON event objects as one JSON array string under a single key in private
 * SharedPreferences, and reads it back as a list. jsonToMap separately turns one JSON object into
 * a map.
 */
package sdk.event;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.tracking2.Logger;

public class EventStorage {
    public static final String PREFS_NAME = "SolarEngine_event_data_storage";
    public static final String LOG_TAG = "Utils";
    public static final String KEY_EVENT_DATA = "stored_event_data";

    /**
     * Only top-level arrays are unpacked: {"a":[1,2],"b":{"c":3}} gives a→[1, 2], with b kept as a
     * JSONObject. A null object gives an empty map, and an exception midway keeps the keys already
     * copied.
     */
    public static HashMap<String, Object> jsonToMap(JSONObject jsonObject) {

        HashMap<String, Object> map = new HashMap<>();
        if(jsonObject != null) {
            try {
                Iterator<String> keysItr = jsonObject.keys();
                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    Object value = jsonObject.get(key);

                    if (value instanceof JSONArray) {
                        JSONArray array = (JSONArray) value;
                        List<Object> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.get(i));
                        }
                        map.put(key, list);
                    } else {
                        map.put(key, value);
                    }
                }
            } catch (Exception e) {
                Logger.error(LOG_TAG, "JSONObject2HashMap exception :" + e);
            }
        }
        return map;
    }


    public static List<JSONObject> loadEventData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With nothing stored, the default "[]" gives an empty list; a stored string that is not a
        // JSON array is logged and also gives an empty list.
        String eventDataJson = prefs.getString(KEY_EVENT_DATA, "[]");
        List<JSONObject> eventData = new LinkedList<>();
        try {
            JSONArray jsonArray = new JSONArray(eventDataJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                // A non-object element throws here, so only the objects before it are returned.
                eventData.add(jsonArray.getJSONObject(i));
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "loadEventData:" + e);
        }
        return eventData;
    }

    public static void saveEventData(Context context, List<JSONObject> eventDataList) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Passing null deletes the stored key rather than writing an empty array.
        if (eventDataList == null) {
            editor.remove(KEY_EVENT_DATA);
        } else {
            List<JSONObject> tmpEventDataList;
            // The copy is taken under the list's own monitor, so writers locking the same list
            // cannot change it mid-copy; serialization then works on the copy outside the lock.
            synchronized (eventDataList) {
                tmpEventDataList = new ArrayList<>(eventDataList);
            }

            JSONArray jsonArray = new JSONArray();
            for (JSONObject item : tmpEventDataList) {
                jsonArray.put(item);
            }

            String eventDataJson = jsonArray.toString();
            editor.putString(KEY_EVENT_DATA, eventDataJson);
        }

        // apply updates the in-memory values at once and writes to disk in the background without
        // reporting failure.
        editor.apply();
    }
}
