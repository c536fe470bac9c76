/*
 * Ad-show-end event assembled like the other ad events. A properties builder writes keys into a
 * JSON object, and an outer event builder forwards to it. build wraps that same object and the
 * custom properties into the model. Besides position and type, this event carries the game result
 * string and, depending on which builder is used, a unique ad ID or the show time.
 */
package analytics.events;

import android.text.TextUtils;

import org.json.JSONObject;

import sdk.event.GameResult;

/**
 * 广告展示结束事件
 */
public class AdShowEndEventModel extends BaseEventModel {

    /**
     * 广告展示结束事件属性
     */
    public final JSONObject properties;

    public AdShowEndEventModel(JSONObject properties, JSONObject customProperties) {
        this.properties = properties;
        setCustomProperties(customProperties);
    }

    public JSONObject getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return "SEAppAdShowEndModel{" +
                "properties=" + properties +
                "customProperties=" + getCustomProperties() +
                "}";
    }

    /**
     * 广告展示结束事件属性构造器
     */
    public static final class AdShowEndPropertiesBuilder extends PropertiesBuilder<AdShowEndEventModel> {


        public JSONObject customProperties;

        public AdShowEndPropertiesBuilder() {
            super(new JSONObject());
        }

        @Override
        public AdShowEndEventModel build() {
            return new AdShowEndEventModel(getProperties(), customProperties);
        }

        public AdShowEndPropertiesBuilder setAdPosition(String adPosition) {
            putString(EventConstants.adPosition, adPosition);
            return this;
        }

        public AdShowEndPropertiesBuilder setAdPositionType(String adPositionType) {
            putString(EventConstants.adPositionType, adPositionType);
            return this;
        }

        public AdShowEndPropertiesBuilder setAdType(int adType) {
            putInt(EventConstants.adType, adType);
            return this;
        }

        public AdShowEndPropertiesBuilder setCustomProperties(JSONObject customProperties) {
            this.customProperties = customProperties;
            return this;
        }

        /**
         * Reads the gameResult field of the argument and stores it under the result key. A null
         * argument throws NullPointerException before anything is written, while a null field
         * value is skipped by putOpt.
         */
        public AdShowEndPropertiesBuilder setGameResult(GameResult gameResult) {
            putString(EventConstants.result, gameResult.gameResult);
            return this;
        }

        /**
         * Uses the literal key _ad_unique_id, the same literal key the show-start builder writes.
         */
        public AdShowEndPropertiesBuilder setAdUniqueId(String adUniqueId) {
            putString("_ad_unique_id", adUniqueId);
            return this;
        }
    }

    /**
     * 展示结束事件构造器
     */
    public static final class AdShowEndEventBuilder {

        /**
         * Inner builder created with the wrapper; every model built from this wrapper points to
         * its JSON object.
         */
        public final AdShowEndPropertiesBuilder propertiesBuilder = new AdShowEndPropertiesBuilder();

        public AdShowEndEventBuilder() {
        }

        public AdShowEndEventModel build() {
            return propertiesBuilder.build();
        }

        public AdShowEndEventBuilder setAdPosition(String adPosition) {
            propertiesBuilder.putString(EventConstants.adPosition, adPosition);
            return this;
        }

        public AdShowEndEventBuilder setAdPositionType(String adPositionType) {
            propertiesBuilder.putString(EventConstants.adPositionType, adPositionType);
            return this;
        }

        /**
         * Writes the time as a long under the literal key _ad_show_time; the unit is whatever the
         * caller passes.
         */
        public AdShowEndEventBuilder setAdShowTime(long time) {
            propertiesBuilder.putLong("_ad_show_time", time);
            return this;
        }

        public AdShowEndEventBuilder setAdType(int adType) {
            propertiesBuilder.putInt(EventConstants.adType, adType);
            return this;
        }

        public AdShowEndEventBuilder setCustomProperties(JSONObject customProperties) {
            propertiesBuilder.setCustomProperties(customProperties);
            return this;
        }

        /**
         * Same routing as the other ad builders: only the rangersAppLogType and dummyType names
         * set a flag, and any other name is ignored.
         */
        public AdShowEndEventBuilder setReportingFlag(String type, boolean isReporting) {
            if (TextUtils.equals(type, EventConstants.rangersAppLogType)) {
                propertiesBuilder.putBoolean(EventConstants.reportingToBytedanceSdk, isReporting);
            } else if (TextUtils.equals(type, EventConstants.dummyType)) {
                propertiesBuilder.putBoolean(EventConstants.reportingToDummy, isReporting);
            }
            return this;
        }

        /**
         * Same rule as the properties builder's setGameResult: the argument must be non-null, or a
         * NullPointerException is thrown.
         */
        public AdShowEndEventBuilder setGameResult(GameResult gameResult) {
            propertiesBuilder.putString(EventConstants.result, gameResult.gameResult);
            return this;
        }

    }

}
