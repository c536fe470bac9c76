/*
 * Builds a fresh JSONObject of preset properties on each call from SdkCore state and DeviceInfo
 * getters. String values are added only when non-empty, while numeric ones are always written,
 * even when a getter falls back to 0 or -1. An exception partway through is logged and the object
 * filled so far is returned, so later keys are missing rather than the result being null.
 */
package app.tracking2;

import android.content.Context;

import org.json.JSONObject;

import app.tracking3.SdkCore;

public class PresetProperties {

    public static JSONObject buildPresetProperties() {
        // Declared outside the try so the catch path can still return the partly built object.
        JSONObject presetProperties = null;

        try {
            presetProperties = new JSONObject();

            // 添加基本属性
            String appKey = SdkCore.getInstance().getAppKey();
            if (ObjectUtils.isNotEmpty(appKey)) {
                presetProperties.put("_appkey", appKey);
            }

            // 添加distinct_id
            String distinctId = SdkCore.getInstance().getDeviceIdCache().getDistinctId();
            if (ObjectUtils.isNotEmpty(distinctId)) {
                presetProperties.put("_distinct_id", distinctId);
            }
            // 添加gaid
            String gaid = SdkCore.getInstance().getGaidManager().getGaid();
            if (ObjectUtils.isNotEmpty(gaid)) {
                presetProperties.put("_gaid", gaid);
            }
            // The app context may be null; the DeviceInfo getters then fall back to screen size
            // and density 0, device type 1 and version code -1, and package name, app name and
            // version name are left out.
            Context context = SdkCore.getInstance().getAppContext();
            // 添加android_id
            String androidId = SdkCore.getInstance().getIdProvider().getAndroidId(context);
            if (ObjectUtils.isNotEmpty(androidId)) {
                presetProperties.put("_android_id", androidId);
            }

            // 添加UA
            String ua = SdkCore.getInstance().getIdProvider().getUserAgent();
            if (ObjectUtils.isNotEmpty(ua)) {
                presetProperties.put("_ua", ua);
            }

            // 添加厂商
            String manufacturer = DeviceInfo.getManufacturer();
            if (ObjectUtils.isNotEmpty(manufacturer)) {
                presetProperties.put("_manufacturer", manufacturer);
            }

            // 添加账号ID
            String accountId = SdkCore.getInstance().getAccountId();
            if (ObjectUtils.isNotEmpty(accountId)) {
                presetProperties.put("_account_id", accountId);
            }
            // 添加访客ID
            String visitorId = SdkCore.getInstance().getVisitorIdOrCreate();
            if (ObjectUtils.isNotEmpty(visitorId)) {
                presetProperties.put("_visitor_id", visitorId);
            }

            // 添加会话ID
            String sessionId = SdkCore.getInstance().getSessionId();
            if (ObjectUtils.isNotEmpty(sessionId)) {
                presetProperties.put("_session_id", sessionId);
            }
            String uuid = SdkCore.getInstance().getUuid();
            if (ObjectUtils.isNotEmpty(uuid)) {
                presetProperties.put("_uuid", uuid);
            }

            // 添加语言
            String language = DeviceInfo.getLanguage();
            if (ObjectUtils.isNotEmpty(language)) {
                presetProperties.put("_language", language);
            }

            // 添加地域
            String locale = DeviceInfo.getLocale();
            if (ObjectUtils.isNotEmpty(locale)) {
                presetProperties.put("_locale", locale);
            }

            // 添加时区偏移
            String timeZone = DeviceInfo.getTimeZoneOffset();
            if (ObjectUtils.isNotEmpty(timeZone)) {
                presetProperties.put("_time_zone", timeZone);
            }

            // 添加平台
            presetProperties.put("_platform", 1);

            // 添加操作系统版本
            String osVersion = DeviceInfo.getOsVersion();
            if (ObjectUtils.isNotEmpty(osVersion)) {
                presetProperties.put("_os_version", osVersion);
            }


            // 添加屏幕高度
            presetProperties.put("_screen_height", DeviceInfo.getScreenHeight(context));

            // 添加屏幕宽度
            presetProperties.put("_screen_width", DeviceInfo.getScreenWidth(context));

            // 添加设备像素密度
            presetProperties.put("_density", DeviceInfo.getDensity(context));

            // 添加设备型号
            String deviceModel = DeviceInfo.getDeviceModel();
            if (ObjectUtils.isNotEmpty(deviceModel)) {
                presetProperties.put("_device_model", deviceModel);
            }

            // 添加设备类型 1-手机，2-平板
            presetProperties.put("_device_type", DeviceInfo.isTablet(context) ? 2 : 1);

            // 添加应用版本
            String appVersion = DeviceInfo.getAppVersionName(context);
            if (ObjectUtils.isNotEmpty(appVersion)) {
                presetProperties.put("_app_version", appVersion);
            }

            // 添加应用版本号
            presetProperties.put("_app_version_code", DeviceInfo.getAppVersionCode(context));

            // 添加应用包名
            String packageName = DeviceInfo.getPackageName(context);
            if (ObjectUtils.isNotEmpty(packageName)) {
                presetProperties.put("_package_name", packageName);
            }

            // 添加应用名称
            String appName = DeviceInfo.getAppName(context);
            if (ObjectUtils.isNotEmpty(appName)) {
                presetProperties.put("_app_name", appName);
            }

            // 添加渠道
            String channel = SdkCore.getInstance().getChannel();
            if (ObjectUtils.isNotEmpty(channel)) {
                presetProperties.put("_channel", channel);
            }

            // 添加SDK类型
            presetProperties.put("_lib", 1);

            // 添加SDK版本
            presetProperties.put("_lib_version", "1.3.1.1");

            // 添加操作系统类型
            presetProperties.put("_os_type", DeviceInfo.getOsType());

        } catch (Exception e) {
            Logger.error("PresetPropertiesUtil", "getPresetProperties error: " + e.getMessage());
        }

        return presetProperties;
    }
}
