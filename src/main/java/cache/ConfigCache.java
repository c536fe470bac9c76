/*
 * Keeps one process-wide list of default config params parsed from a JSON array. saveDefaults
 * builds a fresh list and swaps the volatile reference in one write. Readers in getCachedParams
 * and findCached therefore see the old list or the new one whole, never one half filled.
 */
package cache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import model.ConfigParam;

/**
 * The default remote-config values the app gives (setRemoteDefaultConfig), in the shape of the
 * server's params: [{"name": ..., "type": ..., "value": ...}]. Used where neither the server nor
 * the database has the name.
 */
public class ConfigCache {
    public static final ConfigCache INSTANCE = new ConfigCache();
    public volatile List<ConfigParam> params = new ArrayList<>();

    public static ConfigCache getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the defaults; entries without a name are skipped.
     */
    public void saveDefaults(JSONArray defaults) {
        List<ConfigParam> list = new ArrayList<>();
        for (int i = 0; i < defaults.length(); i++) {
            JSONObject item = defaults.optJSONObject(i);
            // optString gives "" when the name is missing, so such entries and non-object elements
            // are both skipped.
            if (item == null || item.optString("name").isEmpty()) {
                continue;
            }
            ConfigParam param = new ConfigParam();
            param.name = item.optString("name");
            // A missing type reads as 0. value keeps whatever JSON type it had, and is null when
            // absent.
            param.type = item.optInt("type");
            param.value = item.opt("value");
            list.add(param);
        }
        params = list;
    }

    public List<ConfigParam> getCachedParams() {
        return params;
    }

    public ConfigParam findCached(String name) {
        // A linear scan where the first match wins among duplicate names. A null name finds
        // nothing, because equals(null) is false.
        for (ConfigParam param : params) {
            if (param.name.equals(name)) {
                return param;
            }
        }
        return null;
    }
}
