/*
 * Offline event sent when a role levels up. The outer Builder forwards to one inner
 * PropertiesBuilder, which fills _after_upgrade, _before_upgrade, _get_exp and _method on an
 * initially empty JSONObject, plus optional reporting switches. The custom properties are kept
 * separately, and build() hands both to the constructor, which stores the parameters and passes
 * the custom properties to BaseEventModel.
 */
package analytics.events;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 离线事件：角色升级
 */
public class UpdateLevelModel extends BaseEventModel {

    /**
     * The reference is final, but the JSONObject stays mutable.
     */
    public final JSONObject properties;

    /**
     * @param properties       事件参数
     * @param customProperties 自定义属性
     */
    public UpdateLevelModel(JSONObject properties, JSONObject customProperties) {
        this.properties = properties;
        this.setCustomProperties(customProperties);
    }

    public JSONObject getProperties() {
        return properties;
    }


    @Override
    public String toString() {
        return "SEAppUpdateLevelModel{" +
                "properties=" + properties +
                "customProperties=" + this.getCustomProperties() +
                '}';
    }

    /**
     * Chaining wrapper over one inner builder, which is also exposed as a public field.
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

        public UpdateLevelModel build() {
            return builder.build();
        }

        /** 提升后等级 */
        public Builder setAfterUpgrade(int level) {
            // The before and after levels are set independently and never compared, so a call with
            // after lower than before is still recorded.
            builder.setAfterUpgrade(level);
            return this;
        }

        /** 提升前等级 */
        public Builder setBeforeUpgrade(int level) {
            builder.setBeforeUpgrade(level);
            return this;
        }

        /** 通过渠道 */
        public Builder setMethod(String method) {
            builder.setMethod(method);
            return this;
        }

        /** 获得经验 */
        public Builder setExp(int exp) {
            builder.setExp(exp);
            return this;
        }

        /**
         * 设置上报开关，仅本次事件设置
         */
        public Builder setReportingFlag(String reportAppId, boolean flag) {
            // Unrecognised or null ids fall through both branches and add nothing. A recognised id
            // stores the boolean under its own reporting key.
            if (TextUtils.equals(reportAppId, "BYTEDANCE_RANGERS_APP_LOG")) {
                this.builder.putBoolean("_is_reporting_to_bytedancesdk", flag);
            } else if (TextUtils.equals(reportAppId, "DUMMY")) {
                this.builder.putBoolean("_is_reporting_to_dummy", flag);
            }
            return this;
        }

    }

    /**
     * Each setter hands one reserved key and value to the inherited put methods. build() wraps
     * whatever has been set, even if nothing has.
     */
    public static final class PropertiesBuilder extends analytics.events.PropertiesBuilder<UpdateLevelModel> {

        public JSONObject customProperties;

        public PropertiesBuilder() {
            // 预设空的 JSONObject，避免事件参数为 null
            super(new JSONObject());
        }

        @Override
        public UpdateLevelModel build() {
            return new UpdateLevelModel(getProperties(), customProperties);
        }

        /** 提升后等级 */
        public PropertiesBuilder setAfterUpgrade(int level) {
            putInt("_after_upgrade", level);
            return this;
        }

        /** 提升前等级 */
        public UpdateLevelModel.PropertiesBuilder setBeforeUpgrade(int level) {
            putInt("_before_upgrade", level);
            return this;
        }

        /**
         * Assigns the separate custom-properties object. A later call replaces, rather than merges
         * with, the earlier one.
         */
        public UpdateLevelModel.PropertiesBuilder setProperties(JSONObject customProperties) {
            this.customProperties = customProperties;
            return this;
        }

        /** 获得经验 */
        public UpdateLevelModel.PropertiesBuilder setExp(int exp) {
            // The key is _get_exp, not the method name, so a reader matching on exp alone will
            // miss it.
            putInt("_get_exp", exp);
            return this;
        }

        /** 通过渠道 */
        public UpdateLevelModel.PropertiesBuilder setMethod(String method) {
            putString("_method", method);
            return this;
        }

    }
}
