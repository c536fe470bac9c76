/*
 * Shared base for event models, holding one optional JSON object of caller-supplied custom
 * properties.
 */
package analytics.events;

import org.json.JSONObject;

/**
 * 事件自定义参数父类
 */
public class BaseEventModel {

    public JSONObject customProperties;

    public JSONObject getCustomProperties() {
        return customProperties;
    }

    public void setCustomProperties(JSONObject customProperties) {
        this.customProperties = customProperties;
    }

    /**
     * Returns an empty string when unset, not the text "null".
     */
    @Override
    public String toString() {
        return customProperties == null ? "" : customProperties.toString();
    }
}
