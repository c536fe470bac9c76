/*
 * Virtual-coin change event. The properties builder writes coin type, coin count and method into a
 * JSON object, and the outer event builder delegates to those same setters and adds reporting
 * flags. build wraps the shared JSON object and the custom properties into the model without
 * copying, so the model reflects later writes through either builder.
 */
package analytics.events;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 虚拟币事件类型
 */
public class CostCoinsEventModel extends BaseEventModel {

    /**
     * 虚拟币事件属性
     */
    public final JSONObject properties;

    public CostCoinsEventModel(JSONObject properties, JSONObject customProperties) {
        this.properties = properties;
        setCustomProperties(customProperties);
    }

    public JSONObject getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return "SEAppCostCoinsModel{" +
                "properties=" + properties +
                "customProperties=" + getCustomProperties() +
                "}";
    }

    /**
     * 虚拟币事件属性构造器
     */
    public static final class CostCoinsPropertiesBuilder extends PropertiesBuilder<CostCoinsEventModel> {


        /**
         * Held apart from the JSON bag and passed to the model as its separate custom properties.
         */
        public JSONObject customProperties;

        public CostCoinsPropertiesBuilder() {
            super(new JSONObject());
        }

        @Override
        public CostCoinsEventModel build() {

            return new CostCoinsEventModel(getProperties(), customProperties);
        }

        public CostCoinsPropertiesBuilder setCoinType(String coinType) {
            putString(EventConstants.coinType, coinType);
            return this;
        }

        /**
         * Stored as an int under the coin-count key; the value and its sign pass through
         * unchanged, and nothing here checks them.
         */
        public CostCoinsPropertiesBuilder setCoinNum(int coinNum) {
            putInt(EventConstants.coinNum, coinNum);
            return this;
        }

        public CostCoinsPropertiesBuilder setCustomProperties(JSONObject customProperties) {
            this.customProperties = customProperties;
            return this;
        }


        /**
         * Stores the method string under the method key; putOpt skips a null value.
         */
        public CostCoinsPropertiesBuilder setMethod(String method) {
            putString(EventConstants.method, method);
            return this;
        }
    }

    /**
     * 虚拟币数量变化事件构造器
     */
    public static final class CostCoinsEventBuilder {

        /**
         * Owned inner builder. The coin setters in this wrapper call the matching typed setters
         * here, so their key names live in one place, while setReportingFlag writes its keys
         * directly.
         */
        public final CostCoinsPropertiesBuilder propertiesBuilder = new CostCoinsPropertiesBuilder();

        public CostCoinsEventBuilder() {
        }

        public CostCoinsEventModel build() {
            return propertiesBuilder.build();
        }


        public CostCoinsEventBuilder setCoinType(String coinType) {
            propertiesBuilder.setCoinType(coinType);
            return this;
        }

        public CostCoinsEventBuilder setCoinNum(int coinNum) {
            propertiesBuilder.setCoinNum(coinNum);
            return this;
        }

        public CostCoinsEventBuilder setCustomProperties(JSONObject customProperties) {
            propertiesBuilder.setCustomProperties(customProperties);
            return this;
        }


        public CostCoinsEventBuilder setMethod(String method) {
            propertiesBuilder.setMethod(method);
            return this;
        }

        /**
         * Only the rangersAppLogType and dummyType names set a flag, each under its own key; other
         * names are ignored.
         */
        public CostCoinsEventBuilder setReportingFlag(String type, boolean isReporting) {
            if (TextUtils.equals(type, EventConstants.rangersAppLogType)) {
                propertiesBuilder.putBoolean(EventConstants.reportingToBytedanceSdk, isReporting);
            } else if (TextUtils.equals(type, EventConstants.dummyType)) {
                propertiesBuilder.putBoolean(EventConstants.reportingToDummy, isReporting);
            }
            return this;
        }

    }

}
