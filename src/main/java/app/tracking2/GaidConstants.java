/*
 * Holds string keys for the advertising identifier and its related consent and referrer
 * preferences, in four nested holder classes with no methods or state. Most named keys in
 * GaidPrefKeys begin with an underscore, the same form as the preset property keys elsewhere in
 * the package.
 */
package app.tracking2;

/**
 * GAID 设置键常量
 */
public final class GaidConstants {
    
    /**
     * GAID 设置键对象
     */
    public static class GaidSettingKeys {
        /**
         * The camelCase value here differs from the snake_case string of
         * InstallSettingKeys.gaidLimitState, so the two are separate keys.
         */
        public static final String gaidLimitState = "gaidLimitSolarEngineState";
        public static final String getGaidDuration = "get_gaid_duration";
        /**
         * The value differs from InstallSettingKeys.gaidRetryTime by its final s, so the two name
         * separate entries.
         */
        public static final String gaidRetryTimes = "gaid_retry_times";
        public static final String amazonIdLimitState = "amazonIdLimitSolarEngineState";
        public final static String gaidStateKey = "solarEngine_gaid_state";

        public static final String emptyGaidKey = "";
    }

    public static class GaidPrefKeys {
        public static final String emptyKeyA ="";
        public static final String emptyKeyB ="";

        public static final String isGdprAreaKey = "_isGDPRArea";
        public static final String adPersonalizationKey = "_ad_personalization_enabled";
        public static final String adUserDataKey = "_ad_user_data_enabled";
        public static final String coppaEnabledKey = "_coppa_enabled";
        public static final String kidsAppEnabledKey = "_kidsapp_enabled";
        public static final String metaInstallReferrerKey = "_meta_install_referrer";
        /**
         * gaidPrefKey equals AdPrefKeys.gaidAdKey, and amazonIdPrefKey equals
         * PropertyKeys.amazonId, so each pair compares equal.
         */
        public static final String gaidPrefKey = "_gaid";
        public static final String amazonIdPrefKey = "_amazon_id";
        public static final String emptyKeyC ="";
    }

    public static class AdPrefKeys {
        public static final String emptyAdKeyA ="";
        public static final String emptyAdKeyB ="";
        public static final String gaidAdKey = "_gaid";
    }

    public static class EmptyKeys {
        public static final String emptyValueA = "";
        public static final String emptyValueB= "";
    }
}
