/*
 * Builds the JSON body for a remote-config request from SDK identity, device and app details,
 * caller properties and stored experiment history. composeBody reads SdkCore, RemoteConfigGlobal,
 * DeviceInfo, NetworkManager and preferences in a fixed order. It first adds system fields under
 * underscore-prefixed keys, then the event and user properties. Last comes an experiment_history
 * array, which buildExperimentHistory builds from the JSON stored under reciever_result.
 */
package app.remoteconfig;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.ConfigParam;
import remoteconfig.RemoteConfigGlobal;

import app.tracking2.DeviceInfo;
import app.tracking2.Logger;
import app.tracking2.NetworkManager;
import app.tracking2.ObjectUtils;
import app.tracking2.SharedPrefManager;

import app.tracking3.SdkCore;

import oaid.OaidManager;

/**
 * 远程配置数据工具类
 * 负责构建远程配置请求所需的请求体数据，包括设备信息、应用信息和用户属性
 */
public class RemoteConfigDataUtils {
    /**
     * 构建请求体数据
     * 收集设备信息、应用信息和用户属性，构建JSONObject格式的请求体
     */
    public static JSONObject composeBody() {
        // 创建请求体JSON对象
        JSONObject data = new JSONObject();

        // 获取SDK核心实例
        SdkCore sdkCore = SdkCore.getInstance();

        // 获取设备ID
        String deviceId = sdkCore.getDeviceIdCache().getDistinctId();

        // 获取设备ID类型
        int deviceIdType = sdkCore.getDeviceIdCache().getIdType();

        // Each step after the device id lookups is in this single try, and a throw only gets
        // logged. Keys added before the failure stay in the returned object and later keys are
        // absent. For example, unparseable stored history leaves every earlier field in place but
        // adds no experiment_history.
        try {
            // 添加基本应用信息
            data.put("_appkey", RemoteConfigGlobal.getInstance().getAppId());
            data.put("_source_type", "sdk");

            // 设置账户ID
            data.put("_account_id", sdkCore.getAccountId());

            // 设置访客ID
            data.put("_visitor_id", sdkCore.getVisitorIdOrCreate());

            // 设置会话ID
            data.put("_session_id", sdkCore.getSessionId());

            // 添加设备ID
            if (ObjectUtils.isNotEmpty(deviceId)) {
                // The device id is added trimmed and only when non-empty, while its type is always
                // added.
                data.put("_distinct_id", deviceId.trim());
            }

            // 添加设备ID类型
            data.put("_distinct_id_type", deviceIdType);

            // 获取组合ID
            String combinationID = SharedPrefManager.getInstance().getString("combination_id", "");
            // 添加组合ID
            data.put("_combination_id", combinationID);

            // 添加UUID
            data.put("_uuid", sdkCore.getUuid());

            // 获取应用上下文
            Context context = sdkCore.getAppContext();

            // GAID, OAID and Android ID are added only when canReportIds allows it, and each only
            // when non-empty.
            if(sdkCore.canReportIds()) {
                // 获取GAID
                String gaid = sdkCore.getGaidManager().getGaid();

                if (!TextUtils.isEmpty(gaid)) {
                    data.put("_gaid", gaid);
                }
                String oaid = OaidManager.getInstance().resolveOaid();
                // 添加OAID
                if (!TextUtils.isEmpty(oaid)) {
                    data.put("_oaid", oaid);
                }
                // 获取Android ID
                String androidId = sdkCore.getIdProvider().getAndroidId(context);
                if (!TextUtils.isEmpty(androidId)) {
                    data.put("_android_id", androidId);
                }

            }

            // 获取用户代理
            String ua = sdkCore.getIdProvider().getUserAgent();
            // 添加用户代理
            data.put("_ua", ua);

            // 获取语言
            String language = DeviceInfo.getLanguage();
            // 添加语言
            data.put("_language", language);

            // 获取设备制造商
            String manufacturer = DeviceInfo.getManufacturer();
            // 添加设备制造商
            data.put("_manufacturer", manufacturer);

            // 添加平台类型(1 for Android)
            data.put("_platform", 1);

            // 获取操作系统类型
            String osType = DeviceInfo.getOsType();
            // 添加操作系统类型
            data.put("_os_type", osType);

            // 获取操作系统版本
            String osVersion = DeviceInfo.getOsVersion();
            // 添加操作系统版本
            data.put("_os_version", osVersion);

            // 获取设备模型
            String deviceModel = DeviceInfo.getDeviceModel();
            // 添加设备模型
            data.put("_device_model", deviceModel);

            // 添加屏幕高度
            data.put("_screen_height", DeviceInfo.getScreenHeight(context));

            // 添加屏幕宽度
            data.put("_screen_width", DeviceInfo.getScreenWidth(context));

            // 确定设备类型(1 for Phone, 2 for Tablet)
            int deviceType = DeviceInfo.isTablet(context) ? 2 : 1;
            // 添加设备类型
            data.put("_device_type", deviceType);

            // 获取网络状态
            int networkStatus = NetworkManager.getNetworkStatus(context);
            // 添加网络类型
            data.put("_network_type", networkStatus);

            // 获取应用版本名称
            String appVersionName = DeviceInfo.getAppVersionName(context);
            // 添加应用版本
            data.put("_app_version", appVersionName);

            // 获取应用版本代码
            long appVersionCode = DeviceInfo.getAppVersionCode(context);
            // 添加应用版本代码
            data.put("_app_version_code", String.valueOf(appVersionCode));

            // 获取包名
            String packageName = DeviceInfo.getPackageName(context);
            // 添加包名
            data.put("_package_name", packageName);

            // 获取应用名称
            String appName = DeviceInfo.getAppName(context);
            // 添加应用名称
            data.put("_app_name", appName);

            // 获取渠道
            String channel = sdkCore.getChannel();

            // 如果渠道为空，获取默认渠道
            if (ObjectUtils.isEmpty(channel)) {
                // Falls back to DeviceInfo.getAppChannel with the key UMENG_CHANNEL when SdkCore
                // has no channel, and whatever that returns is added.
                channel = DeviceInfo.getAppChannel(context, "UMENG_CHANNEL");
            }

            // 添加渠道
            data.put("_channel", channel);

            // 获取自定义ID
            JSONObject customId = RemoteConfigGlobal.getInstance().getCustomId();
            // Each of the three objects below is added under its own key only when it is non-null.
            if (ObjectUtils.isNotNull(customId)) {
                // 添加自定义ID
                data.put("_custom_id", customId);
            }

            // 获取事件自定义ID
            JSONObject eventCustomId = RemoteConfigGlobal.getInstance().getEventCustomId();
            if (ObjectUtils.isNotNull(eventCustomId)) {
                // 添加事件自定义ID
                data.put("_event_custom_id", eventCustomId);
            }

            // 获取用户自定义ID
            JSONObject userCustomId = RemoteConfigGlobal.getInstance().getUserCustomId();
            if (ObjectUtils.isNotNull(userCustomId)) {
                // 添加用户自定义ID
                data.put("_user_custom_id", userCustomId);
            }

            // 添加事件属性
            data.put("event_properties", RemoteConfigGlobal.getInstance()
                    .getEventProperties());

            // 添加用户属性
            data.put("user_properties", RemoteConfigGlobal.getInstance()
                    .getUserProperties());

            // 获取实验历史记录
            String experimentHistory = SharedPrefManager.getInstance()
                    .getString("reciever_result", "");
            // The history is parsed with parseExperimentParams and added only when at least one
            // entry survives the from filter. Stored text that is not a JSON object throws here
            // and ends the build in the catch.
            if (ObjectUtils.isNotEmpty(experimentHistory)) {
                // 解析实验历史记录
                List<ConfigParam> configParams = ExperimentUtils.parseExperimentParams(
                        new JSONObject(experimentHistory));
                // 构建实验历史记录
                JSONArray experimentHistoryArray = buildExperimentHistory(configParams);
                if (experimentHistoryArray.length() > 0) {
                    data.put("experiment_history", experimentHistoryArray);
                }
            }
        } catch (Exception exception) {
            // 记录异常
            Logger.errorWithThrowable("RemoteConfigDataUtils",   "composeBody", exception);
        }

        // 返回请求体数据
        return data;
    }

    /**
     * 构建实验历史记录
     * 只保留来源为2的参数
     */
    public static JSONArray buildExperimentHistory(List<ConfigParam> configParams) throws JSONException {
        // 创建结果数组
        JSONArray result = new JSONArray();
        // configParams must be non-null. The method keeps only entries whose from equals 2 and
        // emits entity_id and group_id for each, so params with from values 2, 0 and 2 yield a
        // two-element array. An empty list gives an empty array.
        if (!configParams.isEmpty()) {
            for(ConfigParam param : configParams) {
                if (ObjectUtils.isNotNull(param) && param.from == 2) {
                    JSONObject element = new JSONObject();
                    element.put("entity_id", param.entityId);
                    element.put("group_id", param.groupId);
                    result.put(element);
                }
            }
        }
        // 返回结果数组
        return result;
    }

}
