package app.tracking2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.appset.AppSetIdManager;
import app.installreferrer.InstallReferrerManager;
import app.ipv6.IPv6Manager;
import app.sdk.SdkSource;
import app.tracking3.SecurityUtils;
import app.tracking3.FirstDayTimer;
import app.tracking3.SdkCore;
import app.tracking3.SolarEvent;
import common.AppUtil;
import config.ConfigResult;
import oaid.OaidManager;

public class TrackerUtils {

    // keys kept by filterAllowedKeys
    public static final List<String> allowedPropertyKeys = new ArrayList<String>() {
        {
            add("_pay_amount");
            add("_currency_type");
            add("_ad_type");
            add("_ad_position_type");
            add("_ad_position");
            add("_is_reporting_to_bytedancesdk");
            add("_result");
            add("_duration");
            add("_ectype_name");
            add("_level");
            add("_get_exp");
            add("_method");
            add("_before_upgrade");
            add("_after_upgrade");
            add("_coin_type");
            add("_coin_num");
            add("_coin_left");
            add("_stage_number");
            add("_ad_show_time");
        }
    };

    public static void fillInstallReferrer(SolarEvent event) {
        String existing = getEventProperty(event, "_install_referrer");
        if (TextUtils.isEmpty(existing)) {
            String referrer = InstallReferrerManager.getInstance().getReferrer();
            if (!TextUtils.isEmpty(referrer)) {
                event.putEventProperty("_install_referrer", referrer);
            }
        }
    }

    public static JSONObject filterAllowedKeys(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            if (key.startsWith("_") && allowedPropertyKeys.contains(key)) {
                try {
                    result.put(key, json.get(key));
                } catch (JSONException e) {
                    Logger.errorWithThrowable("TrackerUtils", "checkPropertyKeys error", e);
                }
            }
        }

        return result;
    }

    public static void configAppEndEvent(SolarEvent event) {
        try {
            String accountId = SdkCore.getInstance().getAccountId();
            if (event.hasProperty("_account_id")) {
                if (TextUtils.isEmpty(accountId)) {
                    event.removeProperty("_account_id");
                } else {
                    event.putProperty("_account_id", accountId);
                }
            } else if (!TextUtils.isEmpty(accountId)) {
                event.putProperty("_account_id", accountId);
            }
            if (SdkCore.getInstance().canReportIds()) {
                putDeviceIds(event);
                putDeviceIdsLimitState(event);
            } else {
                removeDeviceIds(event);
                removeIdsLimitState(event);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("TrackerUtils", "configAppEndEvent error", e);
        }
    }

    public static void configCommonProperty(Context context, SolarEvent event) {
        long timestamp;
        try {
            event.putProperty("_type", "event");
            event.putProperty("_ts", event.getTimestamp());
            event.putProperty("_event_id", event.getEventId());
            event.putProperty("_event_type", event.getEventTypeCode());
            event.putProperty("_appkey", SdkCore.getInstance().getAppKey());
            event.putProperty("_source_type", "sdk");

            String accountId = SdkCore.getInstance().getAccountId();
            if (!TextUtils.isEmpty(accountId)) {
                event.putProperty("_account_id", accountId);
            }
            String visitorId = SdkCore.getInstance().getVisitorIdOrCreate().replace("\u0001", "");
            if (!TextUtils.isEmpty(visitorId)) {
                event.putProperty("_visitor_id", visitorId);
            }
            event.putProperty("_session_id", SdkCore.getInstance().getSessionId());
            event.putProperty("_uuid", SdkCore.getInstance().getUuid());

            if (SdkCore.getInstance().canReportIds()) {
                putDeviceIds(event);
            }

            if (SolarEngineUtils.isDebugMode() && !TextUtils.isEmpty("")) {
                String caid = SdkCore.getInstance().getIdProvider().getImei(context);
                if (ObjectUtils.isNotEmpty(caid)) {
                    event.putProperty("", caid);
                }
            }

            if (SolarEngineUtils.isDebugMode() && !TextUtils.isEmpty("")) {
                String aaid = SdkCore.getInstance().getIdProvider().getOaid(context);
                if (ObjectUtils.isNotEmpty(aaid)) {
                    event.putProperty("", aaid);
                }
            }

            String ua = SdkCore.getInstance().getIdProvider().getUserAgent();
            if (!TextUtils.isEmpty(ua)) {
                event.putProperty("_ua", ua);
            }

            String distinctId = SdkCore.getInstance().getDeviceIdCache().getDistinctId();
            if (!TextUtils.isEmpty(distinctId)) {
                event.putProperty("_distinct_id", distinctId);
                event.putProperty("_distinct_id_type", SdkCore.getInstance().getDeviceIdCache().getIdType());
            }

            event.putProperty("_build_id", String.valueOf(Build.ID));

            timestamp = System.currentTimeMillis();
            event.putProperty("_out", timestamp);

            timestamp = SdkCore.getInstance().getAppStartTime();
            event.putProperty("_upt", timestamp);
            event.putProperty("_package_type", 2);

            //追加首次事件上报CheckID
            String checkId = event.getCheckId();
            if (!TextUtils.isEmpty(checkId)) {
                event.putProperty("_first_event_check_id", checkId);
            }
            if (!TextUtils.isEmpty("")) {
                String ipv6 = app.ipv6.IPv6Manager.getInstance().getCachedIpv6();
                if (!TextUtils.isEmpty(ipv6)) {
                    event.putProperty("", ipv6);
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("TrackerUtils", "configCommonProperty error", e);
        }
    }

    public static void configCustomProperty(SolarEvent event) {
        try {
            String fbAppId = SdkCore.getInstance().getSdkConfig().getFbAppId();
            if (TextUtils.equals(event.getName(), "_appInstall") && !TextUtils.isEmpty(fbAppId)) {
                event.putCustomProperty("solarengine_fb_appid", fbAppId);
            }

            if (SdkCore.getInstance().canReportIds()) {
                putDeviceIdsLimitState(event);
            }
            event.putCustomProperty("solarEngine_process_name", SdkCore.getInstance().getProcessName());
            event.putCustomProperty("solarEngine_main_process", SdkCore.getInstance().isMainProcess() ? 1 : 0);


        } catch (Exception e) {
            Logger.errorWithThrowable("TrackerUtils", "configCustomProperty Exception : ", e);
        }
    }

    public static void configEvent(Context context, SolarEvent event) {
        try {
            configEventAndLog(context, event);
            addCustomProperties(event);
        } catch (Exception e) {
            Logger.errorWithThrowable("TrackerUtils", "configEvent error", e);
        }
    }

    public static void configEventAndLog(Context context, SolarEvent event) {
        try {
            configCommonProperty(context, event);
            configEventProperty(context, event);
            configCustomProperty(event);
        } catch (Exception e) {
            Logger.errorWithThrowable("TrackerUtils", "configEventAndLog error", e);
        }
    }

    public static void configEventProperty(Context context, SolarEvent event) {
        JSONArray array;
        try {
            String s = DeviceInfo.getLanguage();
            event.putEventProperty("_language", s);

            s = DeviceInfo.getLocale();
            event.putEventProperty("_locale", s);

            String timezoneOffset = DeviceInfo.getTimeZoneOffset();
            event.putEventProperty("_time_zone", timezoneOffset);

            event.putEventProperty("_manufacturer", DeviceInfo.getManufacturer());
            event.putEventProperty("_platform", 1);
            event.putEventProperty("_os_version", DeviceInfo.getOsVersion());
            event.putEventProperty("_screen_height", DeviceInfo.getScreenHeight(context));
            event.putEventProperty("_screen_width", DeviceInfo.getScreenWidth(context));
            event.putEventProperty("_density", DeviceInfo.getDensity(context));

            event.putEventProperty("_device_model", DeviceInfo.getDeviceModel());
            event.putEventProperty("_device_type", DeviceInfo.isTablet(context) ? 2 : 1);
            event.putEventProperty("_network_type", NetworkManager.getNetworkStatus(context));
            event.putEventProperty("_app_version", DeviceInfo.getAppVersionName(context));
            event.putEventProperty("_app_version_code", String.valueOf(DeviceInfo.getAppVersionCode(context)));
            event.putEventProperty("_package_name", DeviceInfo.getPackageName(context));
            event.putEventProperty("_app_name", DeviceInfo.getAppName(context));
            event.putEventProperty("_lib", 1);
            event.putEventProperty("_lib_version", "1.3.1.1");
            event.putEventProperty("_os_type", DeviceInfo.getOsType());
            // The SDK type and sub-library version set through SolarEngine.setSeSdkSource.
            configSdkInfo(event);
            JSONObject preInitInfo = SdkCore.getInstance().getPreInitInfo();
            if (preInitInfo != null && preInitInfo.length() > 0) {
                event.putEventProperty("_channel_attribution_id_list", preInitInfo);
            }

            putInstallReferrer(event);
            s = SharedPrefManager.getInstance().getString("combination_id", "");
            if (!TextUtils.isEmpty(s)) {
                event.putEventProperty("_combination_id", s);
            }

            s = SharedPrefManager.getInstance().getString("group_id_list", "");
            if (!TextUtils.isEmpty(s)) {
                array = AppUtil.splitToJsonArray(s);
                if (ObjectUtils.isNotNull(array)) {
                    event.putEventProperty("_group_id_list", array);
                }
            }
            s = SharedPrefManager.getInstance().getString("experiments_group_id_list", "");
            if (!ObjectUtils.isEmpty(s)) {
                array = AppUtil.splitToJsonArray(s);
                if (array != null) {
                    event.putEventProperty("_experiment_group_id_list", array);
                }
            }

            boolean isFirstTime = FirstDayTimer.getInstance().consumeFlag(event.getName());
            event.putEventProperty("_is_first_time", isFirstTime);
            boolean isFirstDay = FirstDayTimer.getInstance().isFirstDay();
            event.putEventProperty("_is_first_day", isFirstDay);

            ConfigResult configResult = SdkCore.getInstance().getRemoteConfigManager().getConfigResult();
            if (configResult != null) {
                JSONObject configData = configResult.getUserData();
                if (configData != null) {
                    event.putEventProperty("_custom_id", configData);
                }
                JSONObject cacheConfigData = configResult.getCacheData();
                if (cacheConfigData != null) {
                    event.putEventProperty("_event_custom_id", cacheConfigData);
                }
                JSONObject userData = configResult.getDefaultData();
                if (userData != null) {
                    event.putEventProperty("_user_custom_id", userData);
                }
            }

            if (!TextUtils.isEmpty("_isGDPRArea")) {
                event.putEventProperty("_isGDPRArea", SdkCore.getInstance().isGdprArea());
            }

            if (!TextUtils.isEmpty("_ad_personalization_enabled")) {
                event.putEventProperty("_ad_personalization_enabled", SdkCore.getInstance().getSdkConfig().isAdPersonalizationEnabled());
            }
            if (!TextUtils.isEmpty("_ad_user_data_enabled")) {
                event.putEventProperty("_ad_user_data_enabled", SdkCore.getInstance().getSdkConfig().isAdUserDataEnabled());
            }

            if (!TextUtils.isEmpty("_coppa_enabled")) {
                event.putEventProperty("_coppa_enabled", SdkCore.getInstance().isCoppaEnabled());
            }
            if (!TextUtils.isEmpty("_kidsapp_enabled")) {
                event.putEventProperty("_kidsapp_enabled", SdkCore.getInstance().isKidsApp());
            }

        } catch (Exception e) {
            Logger.errorWithThrowable("TrackerUtils", "configEventProperty error", e);
        }
    }

    public static void clearIdsWithoutConsent(SolarEvent event) {
        if (event == null) {
            return;
        }
        if (!SdkCore.getInstance().canReportIds()) {
            removeDeviceIds(event);
            removeIdsLimitState(event);
        }
    }

    public static void configLog(Context context, SolarEvent event) {
        try {
            configEventAndLog(context, event);
        } catch (Exception e) {
            Logger.errorWithThrowable("TrackerUtils", "configLog error", e);
        }
    }

    public static void configSdkInfo(SolarEvent event) {
        SdkSource config = SdkCore.getInstance().getSdkSource();
        if (config != null) {
            String sdkType = config.getSdkType();
            if (!TextUtils.isEmpty(sdkType)) {
                event.putEventProperty("_sdk_type", sdkType);
            }
            String subLibVersion = config.getSubLibVersion();
            if (!TextUtils.isEmpty(subLibVersion)) {
                event.putEventProperty("_sub_lib_version", subLibVersion);
            }
        }
    }

    public static void addCustomProperties(SolarEvent solarEvent) {
        JSONObject finalCustomProperties = SdkCore.getInstance().getEventDispatcher().getCustomPropertyJson();
        if (finalCustomProperties != null) {
            SolarEngineUtils.mergeProperties(SolarEngineUtils.PropertyType.CUSTOM_PROPERTY, solarEvent, finalCustomProperties);
        }
    }

    public static void configUserSet(Context context, SolarEvent event) {
        try {
            configCommonProperty(context, event);
            configCustomProperty(event);
        } catch (Exception e) {
            Logger.errorWithThrowable("TrackerUtils", "configUserSet error", e);
        }

    }

    public static String getBaseProperty(SolarEvent event, String key) {
        try {
            if (event.getProperties().has(key)) {
                return (String) event.getProperties().get(key);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("TrackerUtils", "getEventBaseProperty error", e);
        }

        return "";
    }

    public static String getEventProperty(SolarEvent event, String key) {
        try {
            if (event.getEventProperties().has(key)) {
                return (String) event.getEventProperties().get(key);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("TrackerUtils", "getEventProperty error", e);
        }
        return "";
    }

    public static String getExtraProperty(SolarEvent event, String key) {
        try {
            if (event.getCustomProperties().has(key)) {
                return (String) event.getCustomProperties().get(key);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("TrackerUtils", "getEventProperty error", e);
        }
        return "";
    }

    public static String getSign(SolarEvent solarEvent) {
        try {
            JSONObject properties = null;
            String accountId = null;
            String distinctId = null;
            long timestamp = 0;
            String appKey = null;
            String eventId = null;
            String eventName = null;
            String sessionId = null;
            String visitorId = null;

            synchronized (solarEvent.getPropertiesLock()) {
                properties = solarEvent.getProperties();

                eventName = properties.optString("_event_name");
                eventId = properties.optString("_event_id");
                distinctId = properties.optString("_distinct_id");
                sessionId = properties.optString("_session_id");
                visitorId = properties.optString("_visitor_id");
                accountId = properties.optString("_account_id");
                timestamp = properties.optLong("_ts");
                appKey = properties.optString("_appkey");
            }
            StringBuilder sb = new StringBuilder();
            if (ObjectUtils.isNotEmpty(accountId)) {
                sb.append("_account_id");
                sb.append("=");
                sb.append(accountId);
                sb.append("&");
            }
            if (ObjectUtils.isNotEmpty(appKey)) {
                sb.append("_appkey");
                sb.append("=");
                sb.append(appKey);
                sb.append("&");
            }
            if (ObjectUtils.isNotEmpty(distinctId)) {
                sb.append("_distinct_id");
                sb.append("=");
                sb.append(distinctId);
                sb.append("&");
            }
            if (ObjectUtils.isNotEmpty(eventId)) {
                sb.append("_event_id");
                sb.append("=");
                sb.append(eventId);
                sb.append("&");
            }
            if (ObjectUtils.isNotEmpty(eventName)) {
                sb.append("_event_name");
                sb.append("=");
                sb.append(eventName);
                sb.append("&");
            }
            if (ObjectUtils.isNotEmpty(sessionId)) {
                sb.append("_session_id");
                sb.append("=");
                sb.append(sessionId);
                sb.append("&");
            }
            sb.append("_ts");
            sb.append("=");
            sb.append(timestamp);
            sb.append("&");
            if (ObjectUtils.isNotEmpty(visitorId)) {
                sb.append("_visitor_id");
                sb.append("=");
                sb.append(visitorId);
            }
            String srcSign = sb.toString();
            String salt = SecurityUtils.getSaltA();
            return SecurityUtils.hmacMd5Hex(srcSign, salt);
        } catch (Exception e) {
            Logger.errorWithThrowable("TrackerUtils", "getSign error", e);
        }
        return "";
    }

    public static void putDeviceIds(SolarEvent event) {
        if (event == null) {
            return;
        }

        try {
            if (!TextUtils.isEmpty("_gaid")) {
                String gpsGaid = SdkCore.getInstance().getGaidManager().getGaid();
                if (!TextUtils.isEmpty(gpsGaid)) {
                    event.putProperty("_gaid", gpsGaid);
                }
            }
            if (!TextUtils.isEmpty("_android_id")) {
                String androidId = SdkCore.getInstance().getIdProvider().getAndroidId(SdkCore.getInstance().getAppContext());
                if (!TextUtils.isEmpty(androidId)) {
                    event.putProperty("_android_id", androidId);
                }
            }
            if (!TextUtils.isEmpty("_oaid")) {
                String oaid = OaidManager.getInstance().resolveOaid();
                if (!TextUtils.isEmpty(oaid)) {
                    event.putProperty("_oaid", oaid);
                }
            }
            if (!TextUtils.isEmpty("_amazon_id")) {
                String amazonId = AmazonIdManager.getInstance().getAmazonId();
                if (!TextUtils.isEmpty(amazonId)) {
                    event.putProperty("_amazon_id", amazonId);
                }
            }
            if (!TextUtils.isEmpty("_appset_id")) {
                String appSetId = AppSetIdManager.getInstance().getCachedAppSetId();
                if (!TextUtils.isEmpty(appSetId)) {
                    event.putProperty("_appset_id", appSetId);
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("TrackerUtils", "putIDs error", e);
        }
    }

    public static void putDeviceIdsLimitState(SolarEvent event) {
        if (event == null) {
            return;
        }

        try {
            if (!TextUtils.isEmpty("gaidLimitSolarEngineState")) {
                if (!TextUtils.isEmpty("_gaid")) {
                    String gpsAdIdState = SdkCore.getInstance().getGaidManager().getGaidLimitState();
                    if (!TextUtils.isEmpty(gpsAdIdState)) {
                        event.putCustomProperty("gaidLimitSolarEngineState", gpsAdIdState);
                    }
                }
            }
            if (!TextUtils.isEmpty("oaidLimitSolarEngineState")) {
                if (!TextUtils.isEmpty("_oaid")) {
                    String oaidState = OaidManager.getInstance().resolveLimitState();
                    if (!TextUtils.isEmpty(oaidState)) {
                        event.putCustomProperty("oaidLimitSolarEngineState", oaidState);
                    }
                }
            }
            if (!TextUtils.isEmpty("amazonIdLimitSolarEngineState")) {
                if (!TextUtils.isEmpty("_amazon_id")) {
                    String amazonLimitState = AmazonIdManager.getInstance().getLimitState();
                    if (!TextUtils.isEmpty(amazonLimitState)) {
                        event.putCustomProperty("amazonIdLimitSolarEngineState", amazonLimitState);
                    }
                }
            }
            if (!TextUtils.isEmpty("solarEngine_gaid_state")) {
                event.putCustomProperty("solarEngine_gaid_state", SdkCore.getInstance().getGaidManager().getGaidState());
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("TrackerUtils", "putIDsLimitState error", e);
        }
    }

    public static void removeIdsLimitState(SolarEvent event) {
        if (event == null) {
            return;
        }

        if (!TextUtils.isEmpty("gaidLimitSolarEngineState")) {
            event.removeCustomProperty("gaidLimitSolarEngineState");
        }
        if (!TextUtils.isEmpty("oaidLimitSolarEngineState")) {
            event.removeCustomProperty("oaidLimitSolarEngineState");
        }
        if (!TextUtils.isEmpty("amazonIdLimitSolarEngineState")) {
            event.removeCustomProperty("amazonIdLimitSolarEngineState");
        }
    }

    public static void removeDeviceIds(SolarEvent event) {
        if (event == null) {
            return;
        }

        if (!TextUtils.isEmpty("_gaid")) {
            event.removeProperty("_gaid");
        }
        if (!TextUtils.isEmpty("_android_id")) {
            event.removeProperty("_android_id");
        }
        if (!TextUtils.isEmpty("_oaid")) {
            event.removeProperty("_oaid");
        }
        if (!TextUtils.isEmpty("_amazon_id")) {
            event.removeProperty("_amazon_id");
        }
        if (!TextUtils.isEmpty("_appset_id")) {
            event.removeProperty("_appset_id");
        }
    }

    /**
     * put Google & Meta install referrer to event
     */
    public static void putInstallReferrer(SolarEvent event) {
        // ===== Google Play Referrer =====
        try {
            InstallReferrerManager manager = InstallReferrerManager.getInstance();
            String referrer = manager.getReferrer();
            long clickTimestamp = manager.getReferrerClickTimestampSeconds();
            long clickTimestampServer = manager.getReferrerClickTimestampServerSeconds();
            long installTimestamp = manager.getInstallBeginTimestampSeconds();
            long installTimestampServer = manager.getInstallBeginTimestampServerSeconds();
            String installVersion = manager.getInstallVersion();
            boolean isGooglePlayInstant = manager.isGooglePlayInstant();

            if (!TextUtils.isEmpty(referrer)) {
                event.putEventProperty("_install_referrer", referrer);
            }
            if (clickTimestamp > 0) {
                event.putEventProperty("_referrer_click_timestamp_seconds", clickTimestamp);
            }
            if (clickTimestampServer > 0) {
                event.putEventProperty("_referrer_click_timestamp_server_seconds", clickTimestampServer);
            }
            if (installTimestamp > 0) {
                event.putEventProperty("_install_begin_timestamp_seconds", installTimestamp);
            }
            if (installTimestampServer > 0) {
                event.putEventProperty("_install_begin_timestamp_server_seconds", installTimestampServer);
            }
            if (!TextUtils.isEmpty(installVersion)) {
                event.putEventProperty("_install_version", installVersion);
            }
            if (!TextUtils.isEmpty(installVersion) || !TextUtils.isEmpty(referrer)) {
                event.putEventProperty("_google_play_instant", isGooglePlayInstant);
            }

        } catch (Exception e) {
            Logger.errorWithThrowable("TrackerUtils", "updateGoogleInstallReferrer Exception : ", e);
        }

        // ===== Meta Install Referrer =====
        try {
            InstallReferrerManager manager = InstallReferrerManager.getInstance();
            if (!TextUtils.isEmpty("_meta_install_referrer")) {
                JSONObject metaInstallReferrer = manager.getMetaReferrerData();
                if (metaInstallReferrer != null) {
                    event.putEventProperty("_meta_install_referrer", metaInstallReferrer);
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("TrackerUtils", "updateMetaInstallReferrer Exception : ", e);
        }
    }

    public static void updateEvent(SolarEvent event) {
        if (event == null) {
            return;
        }

        updateEventProperties(event);
        fillInstallReferrer(event);
        updateFbAppIdIfMissing(event);
    }

    public static void updateFbAppIdIfMissing(SolarEvent event) {
        try {
            if (TextUtils.equals(event.getName(), "_appInstall")) {
                if (!TextUtils.isEmpty("solarengine_fb_appid")) {
                    if (!event.hasCustomProperty("solarengine_fb_appid")) {
                        String existingId = getExtraProperty(event, "solarengine_fb_appid");
                        if (TextUtils.isEmpty(existingId)) {
                            String fbAppId = SdkCore.getInstance().getSdkConfig().getFbAppId();
                            if (!TextUtils.isEmpty(fbAppId)) {
                                event.putCustomProperty("solarengine_fb_appid", fbAppId);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("TrackerUtils", "updateEvent error", e);
        }
    }

    public static void putMissingDeviceIds(SolarEvent event) {
        if (event == null) {
            return;
        }

        try {
            if (!TextUtils.isEmpty("_gaid")) {
                String existingGaid = getBaseProperty(event, "_gaid");
                if (TextUtils.isEmpty(existingGaid)) {
                    String gpsGaid = SdkCore.getInstance().getGaidManager().getGaid();
                    if (!TextUtils.isEmpty(gpsGaid)) {
                        event.putProperty("_gaid", gpsGaid);
                    }
                }
            }
            if (!TextUtils.isEmpty("_android_id")) {
                String existingAndroidId = getBaseProperty(event, "_android_id");
                if (TextUtils.isEmpty(existingAndroidId)) {
                    String androidId = SdkCore.getInstance().getIdProvider().getAndroidId(SdkCore.getInstance().getAppContext());
                    if (!TextUtils.isEmpty(androidId)) {
                        event.putProperty("_android_id", androidId);
                    }
                }
            }
            if (!TextUtils.isEmpty("_oaid")) {
                String existingOaid = getBaseProperty(event, "_oaid");
                if (TextUtils.isEmpty(existingOaid)) {
                    String oaid = OaidManager.getInstance().resolveOaid();
                    if (!TextUtils.isEmpty(oaid)) {
                        event.putProperty("_oaid", oaid);
                    }
                }
            }
            if (!TextUtils.isEmpty("_amazon_id")) {
                String existingAmazonId = getBaseProperty(event, "_amazon_id");
                if (TextUtils.isEmpty(existingAmazonId)) {
                    String amazonId = AmazonIdManager.getInstance().getAmazonId();
                    if (!TextUtils.isEmpty(amazonId)) {
                        event.putProperty("_amazon_id", amazonId);
                    }
                }
            }
            if (!TextUtils.isEmpty("_appset_id")) {
                String existingAppSetId = getBaseProperty(event, "_appset_id");
                if (TextUtils.isEmpty(existingAppSetId)) {
                    String appSetId = AppSetIdManager.getInstance().getCachedAppSetId();
                    if (!TextUtils.isEmpty(appSetId)) {
                        event.putProperty("_appset_id", appSetId);
                    }
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("TrackerUtils", "putIDs error", e);
        }
    }

    public static void putMissingIdsLimitState(SolarEvent event) {
        if (event == null) {
            return;
        }

        try {
            if (!TextUtils.isEmpty("gaidLimitSolarEngineState")) {
                if (!TextUtils.isEmpty("_gaid")) {
                    String gaidState = getExtraProperty(event, "gaidLimitSolarEngineState");
                    if (TextUtils.isEmpty(gaidState)) {
                        String gpsAdIdState = SdkCore.getInstance().getGaidManager().getGaidLimitState();
                        if (!TextUtils.isEmpty(gpsAdIdState)) {
                            event.putCustomProperty("gaidLimitSolarEngineState", gpsAdIdState);
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty("oaidLimitSolarEngineState")) {
                if (!TextUtils.isEmpty("_oaid")) {
                    String oaidState = getExtraProperty(event, "oaidLimitSolarEngineState");
                    if (TextUtils.isEmpty(oaidState)) {
                        oaidState = OaidManager.getInstance().resolveLimitState();
                        if (!TextUtils.isEmpty(oaidState)) {
                            event.putCustomProperty("oaidLimitSolarEngineState", oaidState);
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty("amazonIdLimitSolarEngineState")) {
                if (!TextUtils.isEmpty("_amazon_id")) {
                    String amazonState = getExtraProperty(event, "amazonIdLimitSolarEngineState");
                    if (TextUtils.isEmpty(amazonState)) {
                        amazonState = AmazonIdManager.getInstance().getLimitState();
                        if (!TextUtils.isEmpty(amazonState)) {
                            event.putCustomProperty("amazonIdLimitSolarEngineState", amazonState);
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty("solarEngine_gaid_state")) {
                event.putCustomProperty("solarEngine_gaid_state", SdkCore.getInstance().getGaidManager().getGaidState());
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("TrackerUtils", "putIDsLimitState error", e);
        }
    }

    public static void updateEventProperties(SolarEvent event) {
        try {
            String existingVisitorId = getBaseProperty(event, "_visitor_id");
            String visitorId = SdkCore.getInstance().getVisitorIdOrCreate();
            if (!TextUtils.isEmpty(visitorId) && !TextUtils.equals(visitorId, existingVisitorId)) {
                event.putProperty("_visitor_id", visitorId);
            }
            String existingDistinctId = getBaseProperty(event, "_distinct_id");
            if (TextUtils.isEmpty(existingDistinctId)) {
                String distinctId = SdkCore.getInstance().getDeviceIdCache().getDistinctId();
                if (!TextUtils.isEmpty(distinctId)) {
                    event.putProperty("_distinct_id", distinctId);
                    event.putProperty("_distinct_id_type", SdkCore.getInstance().getDeviceIdCache().getIdType());
                }
            }

            String existingUa = getBaseProperty(event, "_ua");
            if (TextUtils.isEmpty(existingUa)) {
                String ua = SdkCore.getInstance().getIdProvider().getUserAgent();
                if (!TextUtils.isEmpty(ua)) {
                    event.putProperty("_ua", ua);
                }
            }

            if (SdkCore.getInstance().canReportIds()) {
                putMissingDeviceIds(event);
                putMissingIdsLimitState(event);
            }

            if (SolarEngineUtils.isDebugMode()) {
                if (SdkCore.getInstance().isIpv6Enabled()) {
                    if (!TextUtils.isEmpty("")) {
                        String existingIpv6 = getBaseProperty(event, "");
                        if (TextUtils.isEmpty(existingIpv6)) {
                            String ipv6 = app.ipv6.IPv6Manager.getInstance().getCachedIpv6();
                            if (!TextUtils.isEmpty(ipv6)) {
                                event.putProperty("", ipv6);
                            }
                        }
                    }
                } else {
                    String existingIpv6 = getBaseProperty(event, "");
                    if (!TextUtils.isEmpty(existingIpv6)) {
                        Logger.error("SE.%s", "ipv6 updatePropertyEvent remove IPV6_ADDRESS :");
                        event.getProperties().remove("");
                    }
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("TrackerUtils", "updateEvent error", e);
        }
    }

}
