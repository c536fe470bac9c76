/*
 * Holder for a caller-named custom event: the event name, a JSON object of event-specific data,
 * and the inherited custom properties.
 */
package analytics.events;

import org.json.JSONObject;

/**
 * 自定义事件公共参数结构体
 */
public class CustomEventModel extends BaseEventModel {

    //自定义事件名
    public String customEventName;
    /**
     * 事件特殊参数
     */
    public JSONObject preEventData;

    public CustomEventModel() {
    }

    public String getCustomEventName() {
        return customEventName;
    }

    public JSONObject getPreEventData() {
        return preEventData;
    }

    public void setCustomEventName(String customEventName) {
        this.customEventName = customEventName;
    }

    public void setPreEventData(JSONObject preEventData) {
        this.preEventData = preEventData;
    }

    /**
     * Prints the name and event data only; the inherited custom properties are not included.
     */
    @Override
    public String toString() {
        return "SECustomEventModel{" +
                "customEventName='" + customEventName + '\'' +
                ", preEventData=" + preEventData +
                '}';
    }


    /**
     * Stores both JSON objects by reference, with customProperties going through the inherited
     * setter.
     */
    public CustomEventModel(String customEventName, JSONObject preEventData, JSONObject customProperties) {
        this.customEventName = customEventName;
        this.preEventData = preEventData;
        setCustomProperties(customProperties);
    }

}
