/*
 * Helpers for remote-config experiments. parseExperimentParams turns the params array of a JSON
 * object into ConfigParam entries, which RemoteConfigDataUtils filters into experiment history.
 * isVersionChanged compares the app version against the one stored in preferences and updates it.
 * removeDuplicates dedupes a list in place. The two reporters send an error record or a message as
 * EventRecord events 20027 and 20003.
 */
package app.remoteconfig;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.ConfigParam;
import model.ErrorRecord;
import remoteconfig.RemoteConfigGlobal;

import app.tracking2.DeviceInfo;
import app.tracking2.Logger;
import app.tracking2.ObjectUtils;
import app.tracking2.SharedPrefManager;

import app.tracking3.EventRecord;

/**
 * 实验工具类
 * 提供实验参数解析、版本检查、去重和记录报告等功能
 */
public final class ExperimentUtils {
    /**
     * 解析实验参数
     * 从JSON对象中提取实验参数数组并转换为ConfigParam对象列表
     */
    public static List<ConfigParam> parseExperimentParams(JSONObject json) {
        // 创建结果列表
        ArrayList<ConfigParam> result = new ArrayList<>();
        
        // 如果参数为空，直接返回空列表
        if (ObjectUtils.isNull(json)) {
            // Null input, or a params field that is missing or not an array, yields an empty list
            // rather than null.
            return result;
        }

        // 获取参数数组
        JSONArray paramsArray = json.optJSONArray("params");
        // 如果参数数组为空，直接返回空列表
        if (ObjectUtils.isNull(paramsArray)) {
            return result;
        }

        // 遍历参数数组
        for (int i = 0; i < paramsArray.length(); ++i) {
            // 创建配置参数对象
            ConfigParam configParam = new ConfigParam();

            // A JSONException while reading one element is logged, that element is skipped, and
            // the loop continues with the next index.
            try {
                // 获取当前参数对象
                JSONObject param = (JSONObject) paramsArray.get(i);
                if (ObjectUtils.isNotNull(param)) {
                    // 解析各参数字段
                    configParam.subjectName = param.optString("subject_name");  // 主题名称
                    configParam.subjectValue = param.optString("subject_value");  // 主题值
                    configParam.name = param.optString("name");  // 名称
                    // Missing fields become empty strings or 0 through the opt accessors. For
                    // example, an element without from gets from = 0 and is later left out of the
                    // experiment history.
                    configParam.type = param.optInt("type");  // 类型
                    // source is fixed at 2 for every parsed entry whatever the JSON says, whereas
                    // from is read from the element. buildExperimentHistory filters on from, not
                    // on source.
                    configParam.source = 2;  // 来源标识
                    configParam.value = param.optString("value");  // 值
                    configParam.from = param.optInt("from");  // 来源
                    configParam.groupId = param.optString("group_id");  // 组ID
                    configParam.entityId = param.optString("entity_id");  // 实体ID
                    configParam.status = param.optInt("status");  // 状态
                    // 将配置参数添加到结果列表
                    result.add(configParam);
                }
            } catch (JSONException exception) {
                // 记录解析异常
                Logger.error("SE.%s", exception.toString());
            }
        }

        // 返回解析后的结果列表
        return result;
    }

    /**
     * 检查版本是否变化
     * 比较当前版本与存储的版本，并更新存储的版本信息
     */
    public static boolean isVersionChanged() {
        // 获取当前SharedPrefManager实例
        SharedPrefManager prefManager = SharedPrefManager.getInstance();
        
        // 获取上次存储的版本信息
        String storedVersionName = prefManager.getString("version_name", "");
        // Both stored values default to empty, so on first run the comparison fails and true is
        // returned after the current version is stored. Because a change is written back
        // immediately, a second call in a row returns false.
        String storedVersionCode = prefManager.getString("version_code", "");

        String currentVersionName = DeviceInfo.getAppVersionName(RemoteConfigGlobal.getInstance().getContext());
        // The numeric version code is compared as text, the form in which it is stored; for
        // example, code 42 is stored and compared as "42".
        String currentVersionCode = String.valueOf(DeviceInfo.getAppVersionCode(RemoteConfigGlobal.getInstance().getContext()));

        // 比较版本信息
        if (!storedVersionName.equals(currentVersionName) ||
                !storedVersionCode.equals(currentVersionCode)) {
            // 更新存储的版本名称
            prefManager.putString("version_name", currentVersionName);
            // 更新存储的版本代码
            prefManager.putString("version_code", currentVersionCode);
            // 返回版本已更改
            return true;
        }

        // 返回版本未更改
        return false;
    }

    /**
     * 移除字符串列表中的重复项
     * 返回原始列表，列表为null或空时返回null
     */
    public static List<String> removeDuplicates(List<String> list) {
        // Deduplicates in place and keeps first occurrences in order, so [b, a, b, c] becomes [b,
        // a, c], and returns the same list object. The list must support clear and addAll. Null or
        // empty input returns null, not the list itself.
        if (ObjectUtils.isNotNull(list) && !list.isEmpty()) {
            LinkedHashSet<String> set = new LinkedHashSet<>(list);
            list.clear();
            list.addAll(set);
            return list;
        }

        return null;
    }

    /**
     * 报告请求记录
     * 使用EventRecord记录请求结果信息
     */
    public static void reportErrorRecord(ErrorRecord errorRecord) {
        // A null record is ignored and nothing is reported.
        if (ObjectUtils.isNull(errorRecord)) {
            return;
        }

        // 创建事件记录
        EventRecord eventRecord = EventRecord.create(20027);
        eventRecord.putString("user_appkey", errorRecord.appKey);
        // record_type repeats the event id 20027 as a field of the event.
        eventRecord.putInt("record_type", 20027);
        eventRecord.putString("request_type", errorRecord.requestType);
        eventRecord.putString("user_domain", errorRecord.userDomain);
        eventRecord.putInt("code", errorRecord.code);
        eventRecord.putString("error_message", errorRecord.errorMessage);
        eventRecord.putInt("retry_count", errorRecord.retryCount);
        eventRecord.putLong("build_request_body_duration", errorRecord.buildRequestBodyDuration);
        eventRecord.putLong("api_request_duration", errorRecord.apiRequestDuration);
        eventRecord.putLong("data_process_duration", errorRecord.dataProcessDuration);
        eventRecord.putLong("api_total_duration", errorRecord.apiTotalDuration);
        eventRecord.putString("param_key", errorRecord.paramKey);
        // value is included only when non-null, as its toString form.
        if (ObjectUtils.isNotNull(errorRecord.value)) {
            eventRecord.putString("value", errorRecord.value.toString());
        }
        eventRecord.report();

    }

    /**
     * 记录消息记录
     * 使用EventRecord记录消息信息
     */
    public static void reportRecordMessage(String recordMessage, String userDomain, String paramKey) {
        // 创建事件记录
        EventRecord eventRecord = EventRecord.create(20003);
        // The app key comes from RemoteConfigGlobal, not from a record, and the event id is 20003.
        eventRecord.putString("user_appkey", RemoteConfigGlobal.getInstance().getAppId());
        eventRecord.putString("record_msg", recordMessage);
        eventRecord.putString("user_domain", userDomain);
        eventRecord.putString("param_key", paramKey);
        eventRecord.report();
    }
}
