/*
 * Game-end offline event with two layers of builder. The outer Builder forwards each setter to one
 * inner PropertiesBuilder and adds per-event reporting switches. The inner builder hands reserved
 * keys (_duration, _ectype_name, _result) to the generic PropertiesBuilder, whose JSONObject
 * starts empty, and keeps the custom properties in its own field. build() passes both objects to
 * the model constructor.
 */
package analytics.events;

import android.text.TextUtils;

import org.json.JSONObject;

import sdk.event.GameResult;

/**
 * 离线事件：游戏结束
 */
public class EndPlayModel extends BaseEventModel {

    /**
     * final fixes only the reference. The JSONObject's contents can still be changed by anything
     * holding it.
     */
    public final JSONObject properties;

    /**
     * @param properties 事件参数
     * @param customProperties 自定义属性
     */
    public EndPlayModel(JSONObject properties, JSONObject customProperties) {
        this.properties = properties;
        this.setCustomProperties(customProperties);
    }

    public JSONObject getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return "SEAppEndPlayModel{" +
                "properties=" + properties +
                "customProperties=" + this.getCustomProperties() +
                '}';
    }
    /**
     * Owns a single PropertiesBuilder for its whole life. Each setter writes into it and returns
     * this for chaining.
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

        /**
         * Delegates entirely, so the result reflects every call made on this Builder or directly
         * on its public builder field.
         */
        public EndPlayModel build() {
            return builder.build();
        }
        /** 游戏时长 */
        public EndPlayModel.Builder setDuration(int duration) {
            builder.setDuration(duration);
            return this;
        }
        /** 副本名称 (关卡名称) */
        public EndPlayModel.Builder setEctypeName(String ectypeName) {
            builder.setEctypeName(ectypeName);
            return this;
        }
        /** 设置上报开关，仅本次事件设置 */
        public Builder setReportingFlag(String reportAppId,boolean flag){
            // Only these two exact ids are recognised. Any other id, including null, which
            // TextUtils.equals tolerates, adds nothing. For example, ("DUMMY", false) hands
            // _is_reporting_to_dummy=false to the properties.
            if (TextUtils.equals(reportAppId, "BYTEDANCE_RANGERS_APP_LOG")) {
                this.builder.putBoolean("_is_reporting_to_bytedancesdk", flag);
            }else if (TextUtils.equals(reportAppId, "DUMMY")){
                this.builder.putBoolean("_is_reporting_to_dummy", flag);
            }
            return this;
        }
        /** 游戏结束结果 */
        public EndPlayModel.Builder setResult(GameResult result) {
            builder.setResult(result);
            return this;
        }
    }

    public static final class PropertiesBuilder extends analytics.events.PropertiesBuilder<EndPlayModel> {

        public JSONObject customProperties;

        public PropertiesBuilder() {
            // 预设空的 JSONObject，避免事件参数为 null
            super(new JSONObject());
        }

        @Override
        public EndPlayModel build() {
            return new EndPlayModel(getProperties(), customProperties);
        }

        /**
         * This sets the separate custom-properties object, not the event parameters. A second call
         * replaces the first object rather than merging with it.
         */
        public PropertiesBuilder setProperties(JSONObject customProperties) {
            this.customProperties = customProperties;
            return this;
        }

        /** 游戏时长 */
        public PropertiesBuilder setDuration(int duration) {
            putInt("_duration", duration);
            return this;
        }
        /** 副本名称 (关卡名称) */
        public PropertiesBuilder setEctypeName(String ectypeName) {
            putString("_ectype_name", ectypeName);
            return this;
        }
        /** 游戏结束结果 */
        public PropertiesBuilder setResult(GameResult result) {
            // result is dereferenced directly, so passing null throws NullPointerException.
            putString("_result", result.gameResult);
            return this;
        }

    }
}
