/*
 * A plain holder that passes a config load's outcome between callers; it does no validation and
 * keeps the JSONObject references it is given rather than copies.
 */
package config;

import org.json.JSONObject;

/**
 * Bundles the data source (how cached configs are treated) with three JSON sources. Any field may be null, and success stays false
 * unless it is set explicitly.
 */
public class ConfigResult {
    public DataSource config;
    public JSONObject userData;
    public JSONObject cacheData;
    public JSONObject defaultData;

    public boolean success;

    /**
     * The two source labels; config stays null until set, so callers must handle null as a third
     * case.
     */
    public enum DataSource {
        WITH_USER, WITH_CACHE
    }

    /**
     * Only success is assigned, to false; the label and the three JSON fields start null.
     */
    public ConfigResult() {
        this.success = false;
    }

    public JSONObject getCacheData() {
        return cacheData;
    }

    public JSONObject getUserData() {
        return userData;
    }

    public JSONObject getDefaultData() {
        return defaultData;
    }

    public DataSource getConfig() {
        return config;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCacheData(JSONObject cacheData) {
        this.cacheData = cacheData;
    }

    public void setUserData(JSONObject userData) {
        this.userData = userData;
    }

    public void setDefaultData(JSONObject defaultData) {
        this.defaultData = defaultData;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setConfig(DataSource config) {
        this.config = config;
    }

    /**
     * Stores each argument as given, nulls included, so later changes to the passed JSONObjects
     * show through the getters.
     */
    public ConfigResult(boolean success, DataSource config, JSONObject userData, JSONObject cacheData, JSONObject defaultData) {
        this.success = success;
        this.config = config;
        this.userData = userData;
        this.cacheData = cacheData;
        this.defaultData = defaultData;
    }
}
