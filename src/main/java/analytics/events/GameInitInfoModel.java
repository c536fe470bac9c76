/*
 * Offline event sent when a role logs in and is initialised. The outer Builder wraps one
 * PropertiesBuilder and fills the reserved keys _coin_left, _coin_type and _level plus optional
 * reporting flags. The inner builder starts from an empty JSONObject and holds custom properties
 * separately. build() hands both objects to the model constructor, which stores the parameters and
 * passes the custom properties to BaseEventModel.
 */
package analytics.events;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 离线事件：角色登录初始化信息
 */
public class GameInitInfoModel extends BaseEventModel {

    /**
     * The reference is final, but the JSONObject behind it can still be mutated.
     */
    public final JSONObject properties;

    /**
     * @param properties 事件参数
     * @param customProperties 自定义属性
     */
    public GameInitInfoModel(JSONObject properties, JSONObject customProperties) {
        this.properties = properties;
        this.setCustomProperties(customProperties);
    }

    public JSONObject getProperties() {
        return properties;
    }


    @Override
    public String toString() {
        return "SEAppGameInitInfoModel{" +
                "properties=" + properties +
                "customProperties=" + this.getCustomProperties() +
                '}';
    }

    /**
     * Every chained setter writes into the same inner builder, so call order only matters when the
     * same key is set twice.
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

        public GameInitInfoModel build() {
            return builder.build();
        }

        /** 当前货币剩余数量 */
        public Builder setCoinLeft(int count) {
            // Unlike sibling Builders, this calls putInt directly instead of the inner setter. The
            // key is the same, so both routes produce identical properties.
            builder.putInt("_coin_left", count);
            return this;
        }
        /** 货币单位，如 游戏金币，虚拟币，点券等 */
        public Builder setCoinType(String coinType) {
            builder.putString("_coin_type", coinType);
            return this;
        }
        /** 当前验证登录角色等级 (登录身份)  */
        public Builder setLevel(int level) {
            builder.putInt("_level", level);
            return this;
        }
        /** 设置上报开关，仅本次事件设置 */
        public Builder setReportingFlag(String reportAppId,boolean flag){
            // Writes a flag only for the two exact ids matched here. An unknown or null id leaves
            // the properties untouched and the call still returns this.
            if (TextUtils.equals(reportAppId, "BYTEDANCE_RANGERS_APP_LOG")) {
                this.builder.putBoolean("_is_reporting_to_bytedancesdk", flag);
            }else if (TextUtils.equals(reportAppId, "DUMMY")){
                this.builder.putBoolean("_is_reporting_to_dummy", flag);
            }
            return this;
        }
    }

    /**
     * Declared non-final, unlike the matching builders in sibling models, so it can be subclassed.
     */
    public static class PropertiesBuilder extends analytics.events.PropertiesBuilder<GameInitInfoModel> {

        public JSONObject customProperties;

        public PropertiesBuilder() {
            // 预设空的 JSONObject，避免事件参数为 null
            super(new JSONObject());
        }

        @Override
        public GameInitInfoModel build() {
            return new GameInitInfoModel(getProperties(), customProperties);
        }

        /** 当前货币剩余数量 */
        public PropertiesBuilder setCoinLeft(int count) {
            putInt("_coin_left", count);
            return this;
        }
        /** 货币单位，如 游戏金币，虚拟币，点券等 */
        public PropertiesBuilder setCoinType(String coinType) {
            putString("_coin_type", coinType);
            return this;
        }
        /**
         * Replaces any earlier custom-properties object. A null argument leaves the model
         * constructed without custom properties.
         */
        public PropertiesBuilder setProperties(JSONObject customProperties) {
            this.customProperties = customProperties;
            return this;
        }
        /** 当前验证登录角色等级 (登录身份)  */
        public PropertiesBuilder setLevel(int level) {
            putInt("_level", level);
            return this;
        }

    }
}
