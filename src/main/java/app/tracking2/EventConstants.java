/*
 * Holds compile-time constants in one top-level class and its nested static holder classes. The
 * values are event names, property and storage keys, host fragments and URL paths, timeouts,
 * numeric codes and message text. There are no methods, constructors or mutable fields, so the
 * classes share nothing but values and need no call order. Every field is a public static final
 * int or String initialised by a constant expression. Java copies such values into each class that
 * reads them, so changing one means recompiling the readers as well.
 */
package app.tracking2;

/**
 * 事件相关的常量定义
 */
public class EventConstants {

    // ====== 事件主键常量 ======
    public static final String appCrashEvent = "_appCrash";
    /**
     * Preset event names begin with an underscore, while the custom and timer names below do not.
     * The same leading underscore marks nearly every preset property key further down, which
     * matches the rule text in LogMessages.propertiesUnderscoreError that caller properties must
     * not start with one.
     */
    public static final String appReEngagementEvent = "_appReEngagement";
    public static final String appAdButtonClickEvent = "_appAdButtonClick";
    public static final String appAdShowStartEvent = "_appAdShowStart";
    public static final String appAdShowEndEvent = "_appAdShowEnd";
    public static final String appUpdateLevelEvent = "_appUpdateLevel";
    public static final String appStartPlayEvent = "_appStartPlay";
    public static final String appEndPlayEvent = "_appEndPlay";
    public static final String appGetCoinsEvent = "_appGetCoins";
    public static final String appGameInitInfoEvent = "_appGameInitInfo";
    public static final String appCostCoinsEvent = "_appCostCoins";
    public static final String appAchieveLevelEvent = "_appAchieveLevel";
    //自定义事件
    public static final String customEvent = "custom_event";
    //计时事件
    public static final String timerEvent = "timer_event";
    /**
     * These two names follow neither pattern above: one is lowercase after its underscore, the
     * other has no leading underscore at all. A check that treats only underscore-prefixed names
     * as preset would therefore sort recordLogEvent with the custom names.
     */
    public static final String abTestingShuntEvent = "_abtesting_shunt";
    public static final String recordLogEvent = "sesdk_recordLog";

    /**
     * typeOne and typeOneAlt both hold 1. They compare equal, and the compiler rejects them as two
     * case labels in the same switch because the labels would be duplicates.
     */
    public static final int typeDefault = 0;
    public static final int typeOne = 1;
    public static final int typeOneAlt = 1;

    /**
     * All three timeouts evaluate to 30 * 1000 = 30000 milliseconds, i.e. 30 seconds. The product
     * is folded at compile time and sits far below the int limit, so the three names cannot be
     * told apart by value.
     */
    public static final int timeoutLong = 30 * 1000;
    public static final int timeoutMedium = 30 * 1000;
    public static final int timeoutShort = 30 * 1000;

    // 时间相关常量
    public static final int msPerSecond = 1000;

    public static final String appKeyPrimary = "APP_KEY_PRIMARY_PLACEHOLDER";
    public static final String appKeySecondary = "APP_KEY_SECONDARY_PLACEHOLDER";
    /**
     * The trailing hyphen is the separator, so appending an identifier directly gives the prefix,
     * one hyphen, then the identifier, with no extra separator needed.
     */
    public static final String solarEnginePrefix = "solar-engine-";

    /**
     * A count of attempts. With 3, a loop counter that starts at 0 and stops when it reaches this
     * bound runs three times, at 0, 1 and 2.
     */
    public static final int maxRetries = 3;

    // 数字常量
    public static final int zeroLevel = 0;
    /**
     * levelTwo and levelTwoAlt both hold 2, and levelOne holds 1. Either two-valued name gives the
     * same result in any comparison.
     */
    public static final int levelTwo = 2;
    public static final int levelOne = 1;
    public static final int levelTwoAlt = 2;

    /**
     * stateNone is -1, outside the range 1 to 4 that stateA through stateD cover. Any stored state
     * below 1 therefore cannot be one of the four lettered states.
     */
    public static class EventStateCodes {
        public static final int stateNone = -1;
        public static final int stateA = 1;
        public static final int stateB = 2;
        public static final int stateC = 3;
        public static final int stateD = 4;
    }

    // 事件类型编码

    public static class EventTypeCodes {
        /**
         * typeA and typeB reuse 1 and 2, the same numbers as stateA and stateB and the two mode
         * codes. A bare int does not reveal which of these sets it came from, so the holder class
         * name has to travel with the value.
         */
        public static final int typeA = 1;
        public static final int typeB = 2;
    }

    // 事件模式编码

    public static class EventModeCodes {
        /**
         * Same 1 and 2 as EventTypeCodes, so a type and a mode cannot be told apart by number
         * alone.
         */
        public static final int modeA = 1;
        public static final int modeB = 2;
    }

    /**
     * -1 here equals EventStateCodes.stateNone, NetworkCodes.minusOne and
     * ErrorCodes.errorMinusOne, so a check against any of them accepts the others' value too.
     */
    public static final int noneCode = -1;

    // 数字编码常量
    public static final int codeZero = 0;
    /**
     * codeZero through codeFour run 0 to 4 without gaps.
     */
    public static final int codeOne = 1;
    public static final int codeTwo = 2;
    public static final int codeThree = 3;
    public static final int codeFour = 4;

    /**
     * The Alt names repeat 1, 2 and 3, so each compares equal to its plain counterpart above.
     */
    public static final int codeOneAlt = 1;
    public static final int codeTwoAlt = 2;
    public static final int codeThreeAlt = 3;

    // ====== 事件主键常量 ======
    // 核心事件
    public static final String startEvent = "_appStart";
    /**
     * Every core name except deleteEvent begins with an underscore followed by app. A prefix test
     * on those four characters also matches applicationClickEvent, whose word merely starts with
     * the same letters.
     */
    public static final String endEvent = "_appEnd";
    public static final String installEvent = "_appInstall";
    public static final String impressionEvent = "_appImp";
    public static final String purchaseEvent = "_appPur";
    public static final String registerEvent = "_appReg";
    public static final String loginEvent = "_appLogin";
    public static final String orderEvent = "_appOrder";
    public static final String attrEvent = "_appAttr";
    public static final String clickEvent = "_appClick";
    public static final String viewScreenEvent = "_appViewScreen";
    public static final String applicationClickEvent = "_applicationClick";
    /**
     * deleteEvent is the only core name here without the app segment after its underscore.
     */
    public static final String deleteEvent = "_delete";

    // ====== 数据类型常量 ======
    public static class DataTypeNames {
        /**
         * Two record kinds. The userset word reappears inside PropertyKeys.usersetType, and its
         * text differs from every UserOperationNames value, which all start with user followed by
         * a capital letter.
         */
        public static final String eventDataType = "event";
        public static final String usersetDataType = "userset";
    }

    // ====== SDK 状态记录 Key 常量 ======
    public static class SdkStateKeys {
        /**
         * Keys here mix camelCase and snake_case. InstallSettingKeys also has a field named
         * oaidLimitState, but with a different string, so the holder class, not the field name,
         * decides which stored key is meant.
         */
        public static final String oaidLimitState = "oaidLimitSolarEngineState";
        public static final String oaidRetryTimes = "oaid_retry_times";
        public static final String sdkSetUpTime = "sdk_set_up_time";
        public static final String deferredDeeplinkDuration = "getDeferredDeeplinkDuration";
        public static final String getOaidDuration = "get_oaid_duration";
        public static final String fbAppId = "solarengine_fb_appid";
        public static final String installType = "install_type";
        public static final String processName = "solarEngine_process_name";
        public static final String mainProcess = "solarEngine_main_process";
        public static final String sendEventDuration = "send_event_duration";
        public static final String reportCount = "solarEngine_report_count";
    }

    // ====== 预设属性 Key 常量 ======
    // 设备和系统信息
    public static class PropertyKeys {
        /**
         * Every key in this class starts with an underscore except properties, crashMsg,
         * customProperties, bdAttributionId and txAttributionId. Those five are the only ones here
         * that LogMessages.propertiesUnderscoreError would not keep callers away from.
         */
        public static final String timeZone = "_time_zone";
        public static final String stageNumber = "_stage_number";
        public static final String logCount = "_log_count";
        public static final String adShowTime = "_ad_show_time";
        public static final String manufacturer = "_manufacturer";
        public static final String payAmount = "_pay_amount";
        public static final String platform = "_platform";
        public static final String currencyType = "_currency_type";
        public static final String osVersion = "_os_version";
        public static final String orderId = "_order_id";
        public static final String screenHeight = "_screen_height";
        public static final String payType = "_pay_type";
        public static final String screenWidth = "_screen_width";
        public static final String status = "_status";
        public static final String density = "_density";
        public static final String regType = "_reg_type";
        public static final String deviceModel = "_device_model";
        public static final String loginType = "_login_type";
        public static final String deviceType = "_device_type";
        public static final String adPlatform = "_ad_platform";
        public static final String networkType = "_network_type";
        public static final String mediationPlatform = "_mediation_platform";
        public static final String appVersion = "_app_version";
        public static final String adAppId = "_ad_appid";
        public static final String appVersionCode = "_app_version_code";
        public static final String adId = "_ad_id";
        public static final String packageName = "_package_name";
        public static final String adType = "_ad_type";
        public static final String appName = "_app_name";
        public static final String adEcpm = "_ad_ecpm";
        public static final String channel = "_channel";
        public static final String isRendered = "_is_rendered";
        public static final String lib = "_lib";
        public static final String productId = "_product_id";
        public static final String libVersion = "_lib_version";
        public static final String productName = "_product_name";
        public static final String combinationId = "_combination_id";
        public static final String productNum = "_product_num";
        public static final String groupIdList = "_group_id_list";
        public static final String payStatus = "_pay_status";
        public static final String experimentGroupIdList = "_experiment_group_id_list";
        public static final String failReason = "_fail_reason";
        public static final String duration = "_duration";
        public static final String experimentId = "_experiment_id";
        public static final String isFirstTime = "_is_first_time";
        public static final String experimentGroupId = "_experiment_group_id";
        public static final String isFirstDay = "_is_first_day";
        public static final String experimentStatus = "_experiment_status";
        public static final String customId = "_custom_id";
        public static final String isAttr = "_is_attr";
        public static final String eventCustomId = "_event_custom_id";
        public static final String adNetwork = "_adnetwork";
        public static final String eventType = "_event_type";
        public static final String userCustomId = "_user_custom_id";
        public static final String subChannel = "_sub_channel";
        public static final String type = "_type";
        public static final String installReferrer = "_install_referrer";
        public static final String adAccountId = "_adaccount_id";
        public static final String ts = "_ts";
        /**
         * The names end in seconds. Turning milliseconds into seconds with msPerSecond uses int
         * division, which truncates: 5000 / 1000 gives 5, and so does 5999 / 1000.
         */
        public static final String referrerClickTimestampSeconds = "_referrer_click_timestamp_seconds";
        public static final String adAccountName = "_adaccount_name";
        public static final String eventId = "_event_id";
        public static final String installBeginTimestampSeconds = "_install_begin_timestamp_seconds";
        public static final String adCampaignId = "_adcampaign_id";
        public static final String eventName = "_event_name";
        public static final String referrerClickTimestampServerSeconds = "_referrer_click_timestamp_server_seconds";
        public static final String adCampaignName = "_adcampaign_name";
        /**
         * properties has no leading underscore, unlike the field keys around it; customProperties
         * and crashMsg share that form.
         */
        public static final String properties = "properties";
        public static final String installBeginTimestampServerSeconds = "_install_begin_timestamp_server_seconds";
        public static final String adOfferId = "_adoffer_id";
        public static final String crashMsg = "sesdk_crash_msg";
        public static final String installVersion = "_install_version";
        public static final String adOfferName = "_adoffer_name";
        public static final String usersetType = "_userset_type";
        public static final String googlePlayInstant = "_google_play_instant";
        public static final String adCreativeId = "_adcreative_id";
        public static final String customProperties = "custom_properties";
        public static final String pageTitle = "_page_title";
        public static final String adCreativeName = "_adcreative_name";
        public static final String appKey = "_appkey";
        public static final String pageName = "_page_name";
        public static final String attributionPlatform = "_attribution_platform";
        public static final String sourceType = "_source_type";
        public static final String referrerTitle = "_referrer_title";
        public static final String elementId = "_element_id";
        public static final String accountId = "_account_id";
        public static final String referrerName = "_referrer_name";
        public static final String elementContent = "_element_content";
        public static final String visitorId = "_visitor_id";
        public static final String firstEventCheckId = "_first_event_check_id";
        public static final String elementType = "_element_type";
        public static final String sessionId = "_session_id";
        public static final String locale = "_locale";
        public static final String uuid = "_uuid";
        public static final String sdkType = "_sdk_type";
        public static final String oaid = "_oaid";
        public static final String subLibVersion = "_sub_lib_version";
        public static final String androidId = "_android_id";
        public static final String sedpLink = "_sedp_link";
        public static final String ua = "_ua";
        public static final String turlId = "_turl_id";
        public static final String distinctId = "_distinct_id";
        public static final String deeplinkUrl = "_deeplink_url";
        public static final String distinctIdType = "_distinct_id_type";
        public static final String seFrom = "_se_from";
        public static final String appSetId = "_appset_id";
        public static final String amazonId = "_amazon_id";
        public static final String buildId = "_build_id";
        public static final String osType = "_os_type";
        public static final String out = "_out";
        public static final String si = "_si";
        public static final String upt = "_upt";
        public static final String channelAttributionIdList = "_channel_attribution_id_list";
        public static final String packageType = "_package_type";
        /**
         * bdAttributionId and txAttributionId also lack the underscore, so a leading-underscore
         * test does not mark them as preset keys.
         */
        public static final String bdAttributionId = "bd_attribution_id";
        public static final String language = "_language";
        public static final String txAttributionId = "tx_attribution_id";
    }

    // ====== 用户属性 Key 常量 ======
    public static class BaseUserPropertyKeys {
        /**
         * Each value here is the same string as the PropertyKeys field of the same name, for
         * example _appkey and _distinct_id. A key taken from either class therefore compares
         * equal, and this class covers only a subset of PropertyKeys.
         */
        public static final String appKey = "_appkey";
        public static final String distinctId = "_distinct_id";
        public static final String accountId = "_account_id";
        public static final String visitorId = "_visitor_id";
        public static final String sessionId = "_session_id";
        public static final String uuid = "_uuid";
        public static final String oaid = "_oaid";
        public static final String androidId = "_android_id";
        public static final String ua = "_ua";
        public static final String language = "_language";

        // 设备信息类常量
        public static final String timeZone = "_time_zone";
        public static final String manufacturer = "_manufacturer";
        public static final String platform = "_platform";
        public static final String osVersion = "_os_version";
        public static final String screenHeight = "_screen_height";
        public static final String screenWidth = "_screen_width";
        public static final String density = "_density";
        public static final String deviceModel = "_device_model";
        public static final String deviceType = "_device_type";

        // 应用信息类常量
        public static final String appVersion = "_app_version";
        public static final String appVersionCode = "_app_version_code";
        public static final String packageName = "_package_name";
        public static final String appName = "_app_name";
        public static final String channel = "_channel";
        public static final String lib = "_lib";
        public static final String libVersion = "_lib_version";
        public static final String osType = "_os_type";
        public static final String locale = "_locale";
    }

    /**
     * Each value is the number written in its name, in two pairs: 101 and 102, then 201 and 202.
     */
    public static class ResponseCodes {
        public static final int code101 = 101;
        public static final int code102 = 102;

        public static final int code201 = 201;
        public static final int code202 = 202;
    }

    /**
     * Values run from 20001 to 20028 but skip 20008, 20014, 20018 and 20021. A range test between
     * the lowest and highest value would also accept those four unlisted numbers.
     */
    public static class ServerErrorCodes {
        public static final int code20001 = 20001;
        public static final int code20002 = 20002;
        public static final int code20003 = 20003;
        public static final int code20004 = 20004;
        public static final int code20005 = 20005;
        public static final int code20006 = 20006;
        public static final int code20007 = 20007;

        public static final int code20009 = 20009;

        public static final int code20010 = 20010;
        public static final int code20011 = 20011;
        public static final int code20012 = 20012;
        public static final int code20013 = 20013;
        public static final int code20015 = 20015;
        public static final int code20016 = 20016;
        public static final int code20017 = 20017;
        public static final int code20019 = 20019;
        public static final int code20020 = 20020;
        public static final int code20022 = 20022;
        public static final int code20023 = 20023;
        public static final int code20024 = 20024;
        public static final int code20025 = 20025;
        public static final int code20026 = 20026;
        public static final int code20027 = 20027;
        public static final int code20028 = 20028;
    }

    /**
     * 1001, 1002 and 1004, skipping 1003. None collides with the four-digit ErrorCodes values,
     * which all lie between 1101 and 1106.
     */
    public static class StatusCodes {
        public static final int code1001 = 1001;
        public static final int code1002 = 1002;
        public static final int code1004 = 1004;
    }

    /**
     * The value is upper-case. String.equals is case-sensitive, so a lowercase spelling of the
     * same word does not match.
     */
    public static class EditingFlags {
        // ====== 其他常量 ======
        public static final String seEditing = "SE_EDITING";
    }

    // ====== 用户操作类型常量 ======
    public static class UserOperationNames {
        /**
         * Each value is user followed by a capitalised verb. The two delete names share the prefix
         * userDelete, so telling them apart needs whole-string matching, not a prefix test.
         */
        public static final String operationUpdate = "userUpdate";
        public static final String operationInit = "userInit";
        public static final String operationAdd = "userAdd";
        public static final String operationUnset = "userUnset";
        public static final String operationAppend = "userAppend";
        public static final String operationDeleteByAccountId = "userDeleteByAccountId";
        public static final String operationDeleteByVisitorId = "userDeleteByVisitorId";
    }

    /**
     * Many keys repeat a PropertyKeys name without its leading underscore; installReferrer here is
     * install_referrer, while PropertyKeys.installReferrer carries the underscore. No value in
     * this class equals a PropertyKeys value. Renaming a field is invisible to stored data, but
     * changing a string changes the key, and entries saved under the old text are no longer found.
     */
    public static class InstallSettingKeys {
        // 安装相关设置Key
        public static final String saveInstallReferrerFlag = "is_save_installreferrer";
        public static final String installReferrer = "install_referrer";
        public static final String referrerClickTimestampSeconds = "referrer_click_timestamp_seconds";
        public static final String installBeginTimestampSeconds = "install_begin_timestamp_seconds";
        public static final String referrerClickTimestampServerSeconds = "referrer_click_timestamp_server_seconds";
        public static final String installBeginTimestampServerSeconds = "install_begin_timestamp_server_seconds";
        public static final String installVersion = "install_version";
        public static final String googlePlayInstant = "google_play_instant";
        public static final String settingData = "setting_data";
        public static final String installState = "install_state";
        public static final String installSend = "install_send";
        public static final String installTrack = "install_track";
        public static final String delayDeepLinkSend = "delay_deep_link_send";
        public static final String attributionCache = "attribution_cache";
        public static final String firstRequestAttrTime = "first_request_attr_time";

        /**
         * seFirstPrefix ends with an underscore so a suffix can follow directly. Appending an
         * event name that itself starts with an underscore produces two underscores in a row.
         */
        public static final String seFirstPrefix = "se_first_";
        public static final String isPreInit = "is_pre_init";
        public static final String gaidLimitState = "gaid_limit_solarengine_state";
        public static final String gaidRetryTime = "gaid_retry_time";
        public static final String gaidGetDuration = "gaid_get_duration";
        public static final String firstDayStartTimeInterval = "first_day_start_time_interval";
        public static final String firstDayEndTimeInterval = "first_day_end_time_interval";
        public static final String seAppEndData = "se_appEnd_data";
        public static final String isRefreshInstall = "is_refresh_install";
        public static final String oaid = "oaid";
        public static final String isSaveOaid = "is_save_oaid";
        public static final String oneId = "one_id";
        public static final String solarEngineSp = "solar_engine_sp";
        public static final String visitorId = "visitor_id";
        public static final String accountId = "account_id";
        public static final String seUserProperty = "se_user_property";
        public static final String isFristDay = "is_frist_day";
        public static final String fristDayStartTime = "frist_day_start_time";

        /**
         * uuid is the only all-caps value here. It differs from the lowercase _uuid property keys
         * even after the underscore is ignored, because string equality is case-sensitive.
         */
        public static final String uuid = "UUID";
        public static final String currentDate = "current_date";

        public static final String logCount = "log_count";

        public static final String isTrackAppInstall = "is_track_appinstall";
        public static final String adid = "adid";
        public static final String distinctId = "distinct_id";
        public static final String distinctIdType = "distinct_id_type";
        public static final String androidId = "android_id";
        public static final String ua = "ua";
        public static final String manufacturer = "manufacturer";
        public static final String osVersion = "os_version";
        public static final String deviceModel = "device_modle";
        public static final String versionName = "version_name";
        public static final String versionCode = "version_code";
        public static final String combinationId = "combination_id";
        public static final String receiverResult = "reciever_result";
        //实验
        public static final String groupIdList = "group_id_list";
        public static final String isClearRcCache = "is_clear_rc_cache";
        public static final String experimentsGroupIdList = "experiments_group_id_list";

        //oaid获取
        public static final String oaidLimitState = "oaid_limit_solarengine_state";
        /**
         * These OAID keys are snake_case and separate from the SdkStateKeys entries. That includes
         * oaidLimitState, whose string there differs in case and separators, and oaidAttemptTimes,
         * which differs from SdkStateKeys.oaidRetryTimes.
         */
        public static final String oaidCurrentTimeDuration = "oaid_currenttime_duration";
        public static final String oaidAllDuration = "oaid_all_duration";
        public static final String oaidAttemptTimes = "oaid_attempt_times";
        public static final String exitAppTime = "exit_app_time";

        public static final String turlId = "turl_id";
        public static final String isSendDebugModelInstallEvent = "is_send_debug_model_install_event";
        public static final String settingRequestTime = "setting_request_time";
        public static final String sessionId = "session_id";
        /**
         * sessionId and sessionIdByMainProcess are different strings, so a value written under one
         * key is not visible under the other.
         */
        public static final String sessionIdByMainProcess = "session_id_by_main_process";

        public static final String appSetId = "appset_id";
        public static final String apkInstallTime = "apk_install_time";
        public static final String isCommonInstall = "is_common_install";
        public static final String requestDeferredDeeplinkFinished = "request_deferred_deeplink_finished";
        public static final String isFirstSdkStart = "is_first_sdk_start";

        /**
         * amazonId is camelCase among snake_case neighbours. The exact text is the key, so it must
         * be matched as written.
         */
        public static final String amazonId = "amazonId";
        public static final String amazonLimitState = "amazon_limit_solarengine_state";
        public static final String metaInstallReferrer = "meta_install_referrer";

        public static final String baiduCampaignId = "baidu_campaign_id";
        public static final String gdtClickId = "gdt_click_id";
    }

    // ====== 网络端口和配置常量 ======
    public static class NetworkUrlConfig {
        // 域名
        public static final String solarEngineDomainA = "solar-engine.com";
        /**
         * The six domain fields hold the same string, and so do the five gateway ports, each 80.
         * Choosing a different letter therefore yields the same host and port.
         */
        public static final String solarEngineDomainB = "solar-engine.com";
        public static final String solarEngineDomainC = "solar-engine.com";
        public static final String solarEngineDomainD = "solar-engine.com";
        public static final String solarEngineDomainE = "solar-engine.com";
        public static final String solarEngineDomainF = "solar-engine.com";
        public static final int gatewayPortA = 80;
        public static final int gatewayPortB = 80;
        public static final int gatewayPortC = 80;
        public static final int gatewayPortD = 80;
        public static final int gatewayPortE = 80;

        /**
         * Host prefixes end with a dot so appending a domain gives a full host name without an
         * added separator. Each vg variant differs from its partner only by a leading vg- segment.
         */
        public static final String tcpGatewayHost = "tcp-gateway.";
        public static final String vgTcpGatewayHost = "vg-tcp-gateway.";

        // TCP接收相关
        public static final String tcpReceiverHost = "tcp-receiver.";
        public static final String vgTcpReceiverHost = "vg-tcp-receiver.";

        // TCP规则相关
        public static final String tcpRuleHost = "tcp-rule.";
        public static final String vgTcpRuleHost = "vg-tcp-rule.";

        // 测试环境前缀
        public static final String cnTestRuleHost = "cn-test-rule.";
        /**
         * Both receiver test prefixes are the same string, as are both gateway test prefixes.
         */
        public static final String cnTestReceiverHostA = "cn-test-receiver.";
        public static final String cnTestReceiverHostB = "cn-test-receiver.";
        public static final String cnTestGatewayHostA = "cn-test-gateway.";
        public static final String cnTestGatewayHostB = "cn-test-gateway.";

        // 时间配置
        public static final int httpTimeoutMs = 60 * 1000;
        public static final int httpTimeoutSeconds = 60;
        /**
         * 30 * 1000 = 30000 ms matches retryIntervalSeconds of 30, and also equals the 30000 held
         * by each of the top-level timeouts.
         */
        public static final int retryIntervalMs = 30 * 1000;
        public static final int retryIntervalSeconds = 30;

        // 接收器URL域名
        public static final String detailRoiDomainA = "detailroi.com";
        /**
         * The six receiver domain fields hold the same string.
         */
        public static final String detailRoiDomainB = "detailroi.com";
        public static final String detailRoiDomainC = "detailroi.com";
        public static final String detailRoiDomainD = "detailroi.com";
        public static final String detailRoiDomainE = "detailroi.com";
        public static final String detailRoiDomainF = "detailroi.com";

        // URL及方法
        public static final String postMethod = "post";
        /**
         * Base URLs end with a slash and the path constants start without one, so base plus path
         * leaves exactly one slash between them. ruleUrl and ruleUrlAlt are the same string.
         */
        public static final String stableSolarUrl = "https://stable-solar.detailroi.com/";
        public static final String apiReceiverUrl = "https://api-receiver.detailroi.com/";
        public static final String vgApiReceiverUrl = "https://vg-api-receiver.detailroi.com/";
        public static final String receivePath = "datareceiver/receive/v1/api";
        /**
         * debugReceivePath differs from receivePath only in its final segment, debugApi versus
         * api, so swapping the two changes nothing but that segment.
         */
        public static final String debugReceivePath = "datareceiver/receive/v1/debugApi";
        public static final String stableSolarHttpUrl = "http://stable-solar.detailroi.com/";
        public static final String ruleUrl = "https://rule.detailroi.com/";
        public static final String vgRuleUrl = "https://vg-rule.detailroi.com/";
        public static final String globalInfoPath = "rule/config/global/info";
        public static final String test5SolarUrl = "http://test5-solar.detailroi.com/";
        public static final String ruleUrlAlt = "https://rule.detailroi.com/";
        public static final String ruleGetPath = "rule/config/get";

        public static final String todoPlaceholder = "todo";
        public static final String attrPath = "receiver/api/sdk/attr/v3";
        public static final String deeplinkPath = "receiver/api/sdk/deeplink";
        public static final String seAddName = "getSeAdd";
    }

    // ====== 网络状态码常量 ======
    public static class NetworkCodes {
        /**
         * The value of each name is the number it spells out, from -1 to 6 and 9; 7 and 8 are
         * absent. minusOne equals the other -1 codes in this class's outer class.
         */
        public static final int nine = 9;
        public static final int zero = 0;
        public static final int one = 1;
        public static final int two = 2;
        public static final int three = 3;
        public static final int four = 4;
        public static final int five = 5;
        public static final int six = 6;
        public static final int minusOne = -1;

        /**
         * Message text stored beside the numeric codes. It is a String, so it cannot stand in for
         * any of them in an int comparison.
         */
        public static final String networkUnusable = "network is can not use";
    }

    // ====== 版本信息常量 ======
    public static class VersionInfo {
        /**
         * The trailing comma lets further text follow directly when this string is joined into a
         * longer message.
         */
        public static final String sdkVersionString = "SolarEngineSDK Version:1.3.1.1,";
    }

    // ====== 数据库相关常量 ======
    public static class DbMessages {

        public static final String tableCreateFailed = "event table create failed";
        public static final String dbInitNoContext = "database init failed,context is null";

        public static final String insertEventFailed = "insert event to db failed";
        public static final String removeEventFailed = "remove event from db failed";
        public static final String updateEventFailed = "update event db failed";
        public static final String findEventFailed = "find event data failed";
        public static final String findEventByStateFailed = "find event data by state failed";
        public static final String findEventNumbersFailed = "find event numbers and delete failed";

        /**
         * maxEventRowsLarge is ten times maxEventRows: 10000 * 10 = 100000. maxRecordLogRows below
         * is 1000, a tenth of maxEventRows.
         */
        public static final int maxEventRows = 10000;
        public static final int maxEventRowsLarge = 100000;

        public static final String findRemoteConfigFailed = "find remote config numbers and delete failed";
        public static final String insertRemoteConfigFailed = "insert remote config to db failed";
        public static final String updateRemoteConfigFailed = "update remote config db failed";
        public static final String removeRemoteConfigFailed = "remove remote config from db failed";

        public static final String insertRecordLogFailed = "insert record log to db failed";
        public static final int maxRecordLogRows = 1000;
        public static final String findRecordLogNumbersFailed = "find record log numbers and delete failed";
        public static final String findRecordLogByStateFailed = "find record log data by state failed";
        public static final String updateRecordLogFailed = "update  record log db failed";
        public static final String removeRecordLogFailed = "remove  record log from db failed";

        public static final String installEventInsertSuccess = "_appInstall event insert success";
        public static final String insertShuntFailed = "insert se shunt to db failed";

        /**
         * 100 divides 10000 evenly, so a table holding maxEventRows rows splits into 10000 / 100 =
         * 100 full batches of this size.
         */
        public static final int batchSize = 100;
    }

    // ====== 日志消息常量 ======
    public static class LogMessages {
        /**
         * The Chinese text asks for the network-state permission to be registered in the manifest.
         * It names the same permission string as PermissionNames.accessNetworkStatePermission, so
         * both must change together.
         */
        public static final String manifestPermissionMessage = "请在AndroidManifest.xml文件注册权限android.permission.ACCESS_NETWORK_STATE";
        public static final String eventReportSuccess = "event report success!";
        public static final String dbDataCleared = "db data is clear";
        /**
         * The rule mirrors the key sets above, where preset keys begin with an underscore. A
         * caller key with one could therefore equal a preset key.
         */
        public static final String propertiesUnderscoreError = "properties cannot start with an underscore";
        public static final String presetPropertiesNull = "preset event properties cannot be null";
        public static final String superPropertiesKeyNull = "super properties key cannot be null";
    }

    // ====== 错误消息常量 ======
    public static class ErrorMessages {
        public static final String contextNull = "context can not be null";
        public static final String advertiserIdMissing = "advertiserID appID userId or token can not be empty";
        public static final String customDomainNotFound = "Custom domain with receiverDomain not found";
        public static final String repeatedInitCall = "Please do not call init repeatedly";
        public static final String requestArgumentNull = "The request argument is null";
        /**
         * This message is Chinese while its neighbours are English, so output that includes it
         * mixes languages.
         */
        public static final String noNetworkConnection = "没有网络连接";
        /**
         * httpTimeoutMs and httpTimeoutSeconds both satisfy this condition, at 60000 and 60.
         */
        public static final String httpTimeoutInvalid = "The http timeout must be > 0";
        public static final String responseNullError = "Error,response is null";
        public static final String okHttpNullError = "Error,okhttp is null";
        public static final String ioExceptionError = "Error,IO exception";
        public static final String trackEventNull = "trackEvent is null";
        public static final String httpResponseNull = "http response is null";
        /**
         * A zero-length body fails this condition, since 0 is not greater than 0.
         */
        public static final String requestBodyLengthInvalid = "request body length must be > 0";
        public static final String saveToCacheFailed = "save to cache failed";
        public static final String distinctIdCreateFailed = "distinct id create failed";
        public static final String initializeFirst = "please initialize the SDK first";
        public static final String macFailed = "get h mac failed";
        public static final String configReadFailed = "Failed to read configuration information (does not affect main business)";
        public static final String responseBodyNull = "response body is null";
        public static final String bodyResultEmpty = "body result is empty";
        public static final String dataNoStatus = "data object no status";
        public static final String responseParseError = "response parse error";
        public static final String settingRequestNull = "get setting request is null";
        public static final String dataObjectNull = "data object is null";
        public static final String dataObjectNoData = "data object no data";
        public static final String webViewNull = "web view is null";
        public static final String jsSchemeNull = "get Js scheme is null";
        public static final String schemeIllegal = "scheme is illegal";
        public static final String jsFunctionNull = "js function is null";
        public static final String requestBodyNull = "request body is null";
        public static final String firstEventModelNull = "first event model can not null";
        public static final String preInitFirst = "please preInit first !";
        public static final String gaidFailed = "get gaid failed , gaid is null!";

        public static final String eventModelNull = "event model can not null";

        //deeplink
        public static final String linksInvalid = "links is invalid";

        //meta
        public static final String metaReferrerEmpty = "meta install referrer is empty!";
        //tcp
        public static final String tcpResponseNull = "tcp response is null!";
        public static final String serverDataInvalid = "sever data invalid!";
    }

    // ====== 初始化消息常量 ======
    public static class InitMessages {
        /**
         * Three separate status texts. The preInit pair differs only in the final word and
         * punctuation, so an exact comparison is needed to tell them apart.
         */
        public static final String initSuccess = "solar engine SDK init success!";
        public static final String preInitFailed = "solar engine sdk preInit failed!";
        public static final String preInitSuccess = "solar engine sdk preInit success!";
    }

    // ====== 权限相关常量 ======
    public static class PermissionNames {
        /**
         * The same string is embedded in LogMessages.manifestPermissionMessage, so renaming the
         * permission means editing both.
         */
        public static final String accessNetworkStatePermission = "android.permission.ACCESS_NETWORK_STATE";
    }

    // ====== 错误码常量 ======
    public static class ErrorCodes {
        /**
         * Three groups: -1 to -4, 0 to 2, and 1101 to 1106 without 1103, with the last group
         * declared out of numeric order. errorMinusOne equals noneCode and errorOne equals many
         * other 1 constants, so a bare int does not show which set produced it.
         */
        public static final int errorMinusOne = -1;
        public static final int errorMinusTwo = -2;
        public static final int errorMinusThree = -3;
        public static final int errorMinusFour = -4;
        public static final int errorZero = 0;
        public static final int errorOne = 1;
        public static final int errorTwo = 2;
        public static final int error1106 = 1106;
        public static final int error1101 = 1101;
        public static final int error1105 = 1105;
        public static final int error1104 = 1104;
        public static final int error1102 = 1102;
    }

    // ====== 渠道配置常量 ======
    public static class ChannelConfig {
        /**
         * channelTypeA, channelTypeB and channelTypeD all hold 1 and channelTypeC holds 2, so only
         * two distinct type values exist.
         */
        public static final int channelTypeA = 1;
        public static final int channelTypeB = 1;
        public static final int channelTypeC = 2;
        public static final int channelTypeD = 1;
        public static final String umengChannelKey = "UMENG_CHANNEL";
        public static final String sdkChannelSource = "sdk";

        /**
         * Channel numbers are 0, then 101 to 105, then 110; 106 to 109 are skipped.
         */
        public static final int channelZero = 0;
        public static final int channel101 = 101;
        public static final int channel102 = 102;
        public static final int channel103 = 103;
        public static final int channel104 = 104;
        public static final int channel105 = 105;
        public static final int channel110 = 110;
    }
}
