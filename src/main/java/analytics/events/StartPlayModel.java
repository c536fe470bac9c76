/*
 * Offline game-start event. The outer Builder wraps one PropertiesBuilder that writes the reserved
 * key _ectype_name into an initially empty JSONObject, with optional per-event reporting switches.
 * The custom properties are held apart, and build() passes both objects to the constructor, which
 * stores the parameters and gives the custom properties to BaseEventModel.
 */
package analytics.events;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 离线事件：游戏开始
 */
public class StartPlayModel extends BaseEventModel {

    /**
     * final pins the reference only, so the JSONObject can still change after construction.
     */
    public final JSONObject properties;

    /**
     * @param properties 事件参数
     * @param customProperties 自定义属性
     */
    public StartPlayModel(JSONObject properties, JSONObject customProperties) {
        this.properties = properties;
        this.setCustomProperties(customProperties);
    }

    public JSONObject getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return "SEAppStartPlayModel{" +
                "properties=" + properties +
                "customProperties=" + this.getCustomProperties() +
                '}';
    }

    /**
     * Each setter forwards to the single inner builder and returns this so calls can chain.
     */
    public static final class Builder {

        public final PropertiesBuilder builder;

        public Builder() {
            builder = new PropertiesBuilder();
        }

        public Builder setProperties(JSONObject customProperties) {
            builder.setProperties(customProperties);
            return this;
        }

        public StartPlayModel build() {
            return builder.build();
        }

        /** 副本名称(关卡名称) */
        public Builder setEctypeName(String ectypeName) {
            builder.setEctypeName(ectypeName);
            return this;
        }
        /** 设置上报开关，仅本次事件设置 */
        public Builder setReportingFlag(String reportAppId,boolean flag){
            // Adds a flag only for the two exact ids. Anything else, null included, is ignored
            // without error.
            if (TextUtils.equals(reportAppId, "BYTEDANCE_RANGERS_APP_LOG")) {
                this.builder.putBoolean("_is_reporting_to_bytedancesdk", flag);
            }else if (TextUtils.equals(reportAppId, "DUMMY")){
                this.builder.putBoolean("_is_reporting_to_dummy", flag);
            }
            return this;
        }
    }

    /**
     * Declares only one parameter setter. Other keys can still be added through the inherited put
     * methods.
     */
    public static final class PropertiesBuilder extends analytics.events.PropertiesBuilder<StartPlayModel> {

        public JSONObject customProperties;

        public PropertiesBuilder() {
            // 预设空的 JSONObject，避免事件参数为 null
            super(new JSONObject());
        }

        @Override
        public StartPlayModel build() {
            return new StartPlayModel(getProperties(), customProperties);
        }

        /**
         * Holds the custom properties for build(). A repeated call replaces the earlier object.
         */
        public PropertiesBuilder setProperties(JSONObject customProperties) {
            this.customProperties = customProperties;
            return this;
        }

        /**
         * Uses the same key as EndPlayModel's builder, so start and end events for one level share
         * the name field.
         */
        public PropertiesBuilder setEctypeName(String ectypeName) {
            putString("_ectype_name", ectypeName);
            return this;
        }
    }
}
