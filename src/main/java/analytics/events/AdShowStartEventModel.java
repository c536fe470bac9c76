/*
 * Ad-show-start event. The properties builder puts ad position, position type, ad type and a
 * unique ad ID into a JSON object. The outer event builder forwards position, type and custom
 * properties to it and adds reporting flags. Every build returns a new model that shares the
 * builder's JSON object and custom properties rather than copies of them.
 */
package analytics.events;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 广告展示开始事件
 */
public class AdShowStartEventModel extends BaseEventModel {

    /**
     * 广告展示开始事件属性
     */
    public final JSONObject properties;

    public AdShowStartEventModel(JSONObject properties, JSONObject customProperties) {
        this.properties = properties;
        setCustomProperties(customProperties);
    }

    public JSONObject getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return "SEAppAdShowStartModel{" +
                "properties=" + properties +
                "customProperties=" + getCustomProperties() +
                "}";
    }

    /**
     * 广告展示开始事件属性构造器
     */
    public static final class AdShowStartPropertiesBuilder extends PropertiesBuilder<AdShowStartEventModel> {


        /**
         * Separate from the JSON bag; becomes the model's custom properties when build runs.
         */
        public JSONObject customProperties;

        public AdShowStartPropertiesBuilder() {
            super(new JSONObject());
        }

        @Override
        public AdShowStartEventModel build() {
            // Calling build twice returns two models backed by one JSON object, so later puts
            // change both.
            return new AdShowStartEventModel(getProperties(), customProperties);
        }

        public AdShowStartPropertiesBuilder setAdPosition(String adPosition) {
            putString(EventConstants.adPosition, adPosition);
            return this;
        }

        public AdShowStartPropertiesBuilder setAdPositionType(String adPositionType) {
            putString(EventConstants.adPositionType, adPositionType);
            return this;
        }

        public AdShowStartPropertiesBuilder setAdType(int adType) {
            putInt(EventConstants.adType, adType);
            return this;
        }

        public AdShowStartPropertiesBuilder setCustomProperties(JSONObject customProperties) {
            this.customProperties = customProperties;
            return this;
        }

        /**
         * Stored under the literal key _ad_unique_id; putOpt skips a null ID, which leaves any
         * earlier value in place.
         */
        public AdShowStartPropertiesBuilder setAdUniqueId(String adUniqueId) {
            putString("_ad_unique_id", adUniqueId);
            return this;
        }

    }

    /**
     * 展示开始事件构造器
     */
    public static final class AdShowStartEventBuilder {

        /**
         * Created eagerly with the wrapper; the setters only ever touch this one instance.
         */
        public final AdShowStartPropertiesBuilder propertiesBuilder = new AdShowStartPropertiesBuilder();

        public AdShowStartEventBuilder() {
        }

        public AdShowStartEventModel build() {
            return propertiesBuilder.build();
        }

        public AdShowStartEventBuilder setAdPosition(String adPosition) {
            propertiesBuilder.putString(EventConstants.adPosition, adPosition);
            return this;
        }

        public AdShowStartEventBuilder setAdPositionType(String adPositionType) {
            propertiesBuilder.putString(EventConstants.adPositionType, adPositionType);
            return this;
        }

        public AdShowStartEventBuilder setAdType(int adType) {
            propertiesBuilder.putInt(EventConstants.adType, adType);
            return this;
        }

        public AdShowStartEventBuilder setCustomProperties(JSONObject customProperties) {
            propertiesBuilder.setCustomProperties(customProperties);
            return this;
        }

        /**
         * Only the two known type names set a flag: rangersAppLogType writes
         * reportingToBytedanceSdk, and dummyType writes reportingToDummy. Any other name, or null,
         * returns without change. The boolean is stored even when it is false.
         */
        public AdShowStartEventBuilder setReportingFlag(String type, boolean isReporting) {
            if (TextUtils.equals(type, EventConstants.rangersAppLogType)) {
                propertiesBuilder.putBoolean(EventConstants.reportingToBytedanceSdk, isReporting);
            } else if (TextUtils.equals(type, EventConstants.dummyType)) {
                propertiesBuilder.putBoolean(EventConstants.reportingToDummy, isReporting);
            }
            return this;
        }

    }

}
