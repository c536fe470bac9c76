/*
 * Ad-button click event built in two layers. A properties builder writes ad position, position
 * type and ad type into a JSON object. An outer event builder forwards to it and can also set
 * per-destination reporting flags. Both build paths end in the properties builder's build, which
 * wraps the shared JSON object and the custom properties into the model without copying them.
 */
package analytics.events;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 广告按钮点击事件
 */
public class AdButtonClickEventModel extends BaseEventModel {

    /**
     * 广告按钮点击事件属性
     */
    public final JSONObject properties;

    public AdButtonClickEventModel(JSONObject properties, JSONObject customProperties) {
        this.properties = properties;
        setCustomProperties(customProperties);
    }

    public JSONObject getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return "SEAppAdButtonClickModel{" +
                "properties=" + properties +
                "customProperties=" + getCustomProperties() +
                "}";
    }

    /**
     * 广告按钮点击事件属性构造器
     */
    public static final class AdButtonClickPropertiesBuilder extends PropertiesBuilder<AdButtonClickEventModel> {


        /**
         * Kept outside the JSON bag and passed to the model as its separate custom properties when
         * build runs.
         */
        public JSONObject customProperties;

        public AdButtonClickPropertiesBuilder() {
            super(new JSONObject());
        }

        @Override
        public AdButtonClickEventModel build() {
            return new AdButtonClickEventModel(getProperties(), customProperties);
        }

        public AdButtonClickPropertiesBuilder setAdPosition(String adPosition) {
            putString(EventConstants.adPosition, adPosition);
            return this;
        }

        public AdButtonClickPropertiesBuilder setAdPositionType(String adPositionType) {
            putString(EventConstants.adPositionType, adPositionType);
            return this;
        }

        public AdButtonClickPropertiesBuilder setAdType(int adType) {
            putInt(EventConstants.adType, adType);
            return this;
        }

        public AdButtonClickPropertiesBuilder setCustomProperties(JSONObject customProperties) {
            this.customProperties = customProperties;
            return this;
        }
    }

    /**
     * 广告按钮点击事件构造器
     */
    public static final class AdButtonClickEventBuilder {

        /**
         * The one inner builder owned by this wrapper; every setter writes into its JSON object,
         * so calling build more than once yields models that share the same object.
         */
        public final AdButtonClickPropertiesBuilder propertiesBuilder = new AdButtonClickPropertiesBuilder();

        public AdButtonClickEventBuilder() {
        }

        public AdButtonClickEventModel build() {
            return propertiesBuilder.build();
        }

        public AdButtonClickEventBuilder setAdPosition(String adPosition) {
            propertiesBuilder.putString(EventConstants.adPosition, adPosition);
            return this;
        }

        public AdButtonClickEventBuilder setAdPositionType(String adPositionType) {
            propertiesBuilder.putString(EventConstants.adPositionType, adPositionType);
            return this;
        }

        public AdButtonClickEventBuilder setAdType(int adType) {
            propertiesBuilder.putInt(EventConstants.adType, adType);
            return this;
        }

        public AdButtonClickEventBuilder setCustomProperties(JSONObject customProperties) {
            propertiesBuilder.setCustomProperties(customProperties);
            return this;
        }

        /**
         * Maps a destination name to its boolean key: rangersAppLogType writes
         * reportingToBytedanceSdk, dummyType writes reportingToDummy, and any other value,
         * including null, leaves the properties untouched. TextUtils.equals keeps the comparison
         * null-safe, and calling once per destination sets both flags independently.
         */
        public AdButtonClickEventBuilder setReportingFlag(String type, boolean isReporting) {
            if (TextUtils.equals(type, EventConstants.rangersAppLogType)) {
                propertiesBuilder.putBoolean(EventConstants.reportingToBytedanceSdk, isReporting);
            } else if (TextUtils.equals(type, EventConstants.dummyType)) {
                propertiesBuilder.putBoolean(EventConstants.reportingToDummy, isReporting);
            }
            return this;
        }

    }

}
