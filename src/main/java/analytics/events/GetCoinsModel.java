/*
 * Offline event sent when a role gains currency. The outer Builder forwards method, amount and
 * coin type to one inner PropertiesBuilder, which fills _method, _coin_num and _coin_type on an
 * initially empty JSONObject. Per-event reporting switches are added the same way. The custom
 * properties travel separately, and build() passes both objects to the constructor, which stores
 * the parameters and hands the custom properties to BaseEventModel.
 */
package analytics.events;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 离线事件：角色获得货币
 */
public class GetCoinsModel extends BaseEventModel {

    /**
     * Only the reference is final. The parameters object itself is not protected from later
     * mutation.
     */
    public final JSONObject properties;

    /**
     * @param properties 事件参数
     * @param customProperties 自定义属性
     */
    public GetCoinsModel(JSONObject properties, JSONObject customProperties) {
        this.properties = properties;
        this.setCustomProperties(customProperties);
    }

    public JSONObject getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return "SEAppGetCoinsModel{" +
                "properties=" + properties +
                "customProperties=" + this.getCustomProperties() +
                '}';
    }

    /**
     * Thin chaining wrapper whose single inner builder is also public, so callers may bypass these
     * setters and write keys directly.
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

        public GetCoinsModel build() {
            return builder.build();
        }
        /** 获得货币渠道，如领取邮件、任务、充值、vip 等级提高等 */
        public Builder setMethod(String method) {
            // Delegating keeps key names in one place, the inner builder, so renaming a key there
            // updates both paths.
            builder.setMethod(method);
            return this;
        }
        /** 获得货币数量 */
        public Builder setCoinNum(int coinNum) {
            builder.setCoinNum(coinNum);
            return this;
        }
        /** 获得货币单位，如 游戏金币，虚拟币，点券等 */
        public Builder setCoinType(String coinType) {
            builder.setCoinType(coinType);
            return this;
        }
        /** 设置上报开关，仅本次事件设置 */
        public Builder setReportingFlag(String reportAppId,boolean flag){
            // The comparison is exact and case-sensitive. For example, "dummy" in lowercase adds
            // no flag, while "DUMMY" with true adds _is_reporting_to_dummy=true.
            if (TextUtils.equals(reportAppId, "BYTEDANCE_RANGERS_APP_LOG")) {
                this.builder.putBoolean("_is_reporting_to_bytedancesdk", flag);
            }else if (TextUtils.equals(reportAppId, "DUMMY")){
                this.builder.putBoolean("_is_reporting_to_dummy", flag);
            }
            return this;
        }
    }

    /**
     * Each setter hands one reserved key and value to the inherited put methods. build() does not
     * check that any were set, so an event can go out with an empty parameters object.
     */
    public static final class PropertiesBuilder extends analytics.events.PropertiesBuilder<GetCoinsModel> {

        public JSONObject customProperties;

        public PropertiesBuilder() {
            // 预设空的 JSONObject，避免事件参数为 null
            super(new JSONObject());
        }

        @Override
        public GetCoinsModel build() {
            return new GetCoinsModel(getProperties(), customProperties);
        }
        /** 获得货币渠道，如领取邮件、任务、充值、vip 等级提高等 */
        public PropertiesBuilder setMethod(String method) {
            putString("_method", method);
            return this;
        }
        /** 获得货币数量 */
        public PropertiesBuilder setCoinNum(int coinNum) {
            // The amount is an int, so fractional amounts must be rounded by the caller.
            putInt("_coin_num", coinNum);
            return this;
        }
        /** 获得货币单位，如 游戏金币，虚拟币，点券等 */
        public PropertiesBuilder setCoinType(String coinType) {
            putString("_coin_type", coinType);
            return this;
        }
        /**
         * This is stored only on this builder and reaches the model at build(). A later call
         * replaces the earlier object.
         */
        public PropertiesBuilder setProperties(JSONObject customProperties) {
            this.customProperties = customProperties;
            return this;
        }
    }
}
