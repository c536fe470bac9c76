/*
 * Keeps the remote settings JSON: it loads the settings from shared preferences, refreshes them
 * from the server when they are missing or expired, and pushes selected keys into domain,
 * debug-mode, GDPR and 2G-reporting configuration. loadSettings() is the entry point: it parses
 * the cached string, applies it through updateSettingInfo(), and if needed calls
 * requestSettingFromServer(). That builds a SettingRequest whose success callback reaches
 * saveSettings(). saveSettings() replaces the in-memory JSON, persists it under "setting_data" and
 * applies it again, so the cache and the live configuration change together. Other code reads
 * single values through the typed getters, which return a default while no settings exist.
 */
package settings;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import app.network.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

import app.sdk.SolarEngine;

import app.tracking2.DeviceInfo;
import app.tracking2.Logger;
import app.tracking2.ObjectUtils;
import app.tracking2.SharedPrefManager;
import app.tracking2.SolarEngineUtils;

import app.tracking3.DomainNameManager;
import app.tracking3.SdkCore;

import app.network.NetworkRequest;

public class SettingManager {
    /**
     * Current settings: set from the cache in loadSettings() or from the response's "data" object
     * in saveSettings(), and reset to null when the cached string fails to parse.
     */
    public volatile JSONObject settingsJson;
    public static final String TAG = "SettingManager";

    public static volatile SettingManager instance;

    /**
     * Double-checked locking: the volatile field publishes the instance to other threads, and the
     * lock ensures a single instance is created.
     */
    public static SettingManager getInstance() {
        if (instance == null) {
            synchronized (SettingManager.class) {
                if (instance == null) {
                    instance = new SettingManager();
                }
            }
        }
        return instance;
    }

    public SettingManager() {
    }

    public static void logInfo(String msg) {
        Logger.debug(TAG, msg);
    }

    /**
     * With custom true nothing is read or requested, so settings stay as they are, for example
     * null on a first run, which leaves every getter on its default.
     */
    public synchronized void loadSettings(boolean custom) {
        if (custom) {
            Logger.debug(TAG, "custom is true, setting freezing");
            return;
        }
        //从本地取
        String settingsInfo = SharedPrefManager.getInstance().getString("setting_data", "");
        if (!TextUtils.isEmpty(settingsInfo)) {
            try {
                Logger.debug(TAG, "Local cached Setting: " + settingsInfo);
                this.settingsJson = new JSONObject(settingsInfo);
                // Applying the cached copy first makes domains and flags take effect at once,
                // before any network round trip.
                updateSettingInfo(settingsJson);
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "init Exception", e);
                // A corrupt cache is dropped so the check below forces a fresh server request.
                this.settingsJson = null;
            }
        }
        // Requests when there is no usable settings object or the last request is older than the
        // interval; a valid cache within the interval means no network call.
        if (settingsJson == null || settingsJson.length() == 0 || isSettingExpired()) {
            Logger.debug(TAG, "start request setting from server by setting = "
                    + (settingsJson == null ? "null" : (settingsJson.length() == 0 ? "empty" : settingsJson.toString()))
                    + " or isValidInterval = " + isSettingExpired());
            requestSettingFromServer();
        }
    }

    public final boolean isSettingExpired() {
        long settingRequestTime = SharedPrefManager.getInstance().getLong("setting_request_time", 0L);
        // Measures the time since the last request was sent, not since the last success, against
        // settingInterval in seconds (default 3600); e.g. settingInterval 600 gives a 600,000 ms
        // limit. A missing request time reads as 0, so it counts as long expired. The interval
        // comes from the current settingsJson, so it is the default until settings load.
        return System.currentTimeMillis() - settingRequestTime > getLong(SettingManager.settingInterval, 3600L) * 1000L;
    }

    /**
     * Records the time right after enqueuing, so a request that later fails still counts as the
     * latest one for isSettingExpired(); if building or enqueuing throws, the exception is logged
     * and the time is not updated.
     */
    public final void requestSettingFromServer() {
        try {
            JSONObject requestParams = buildRequestBody();
            Map<String, String> headers = SolarEngineUtils.buildCommonParams();
            SettingRequest settingRequest = createSettingRequest(headers, requestParams);
            RequestQueue.getInstance().add(settingRequest);
            SharedPrefManager.getInstance().putLong("setting_request_time", System.currentTimeMillis());
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "requestSettingFormServer Exception", e);
        }

    }

    /**
     * The body carries the app key and, only when one is set, the distinct ID; a JSONException is
     * logged and the object built so far is returned.
     */
    public final JSONObject buildRequestBody() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("_appkey", SdkCore.getInstance().getAppKey());
            String distinctId = SolarEngine.getInstance().getDistinctId();
            if (ObjectUtils.isNotEmpty(distinctId)) {
                jsonObject.put("_distinct_id", distinctId);
            }
        } catch (JSONException e) {
            Logger.errorWithThrowable(TAG, "buildRequestBody JSONException", e);
        }

        return jsonObject;
    }

    /**
     * Errors are only logged, with the raw response bytes when present, and current settings stay
     * untouched; successes go to onResponse(). Headers are the common SDK parameters, and form
     * parameters are an empty map, with the JSON as the body.
     */
    public final SettingRequest createSettingRequest(Map<String, String> headers, JSONObject requestParams) {
        SettingRequest request = new SettingRequest(requestParams, (error, networkRequest) ->
                logInfo("requestSetting onErrorResponse:  response = " + (error.networkResponse == null ? "null" : Arrays.toString(error.networkResponse.data)) + " error = " + error), this::onResponse);
        // Caching and both retry flags are switched on, and the retry policy itself comes from
        // SettingRequest.getRetryPolicy().
        request.setShouldCache(true);
        request.setShouldRetryServerErrors(true);
        request.setShouldRetryConnectionErrors(true);
        request.setHeaders(headers);
        request.setParams(Collections.EMPTY_MAP);
        return request;
    }

    public final void onResponse(JSONObject settingsJson, NetworkRequest networkRequest) {
        saveSettings(settingsJson);
    }

    /**
     * Expects a wrapper whose "data" object holds the settings, e.g.
     * {"data":{"settingInterval":600}}; a null response or a missing or non-object "data" leaves
     * current and cached settings unchanged.
     */
    public final void saveSettings(JSONObject jsonObject) {
        if (jsonObject == null) {
            logInfo("requestSetting onResponse: response is null");
            return;
        }
        JSONObject settingResponse = jsonObject.optJSONObject("data");
        if (settingResponse == null) {
            logInfo("requestSetting onResponse: settingResponse is null");
            return;
        }
        Logger.debug(TAG, "requestSetting onResponse: settingResponse = " + settingResponse);
        // Only the inner object is kept and cached, which is the same shape loadSettings() parses
        // back from "setting_data".
        this.settingsJson = settingResponse;
        SharedPrefManager.getInstance().putString("setting_data", settingResponse.toString());
        updateSettingInfo(settingResponse);
    }

    /**
     * Order matters: the debug blacklist runs first, so a debug mode it switches off is already
     * off when applyTcpReceiverDomain() and applyTcpGatewayDomain() check isDebugMode(). One try
     * wraps all steps, so an exception in one skips every step after it. Each step does nothing
     * when its key is absent.
     */
    public final void updateSettingInfo(JSONObject jsonObject) {
        try{
            SettingManager.applyDebugModelBlackList(jsonObject);
            SettingManager.applyReceiverDomain(jsonObject);
            SettingManager.applyRuleDomain(jsonObject);
            SettingManager.applySdkLogDomain(jsonObject);
            SettingManager.applyTcpReceiverDomain(jsonObject);
            SettingManager.applyTcpRuleDomain(jsonObject);
            SettingManager.applyTcpGatewayDomain(jsonObject);
            SettingManager.applyGdpr(jsonObject);
            SettingManager.applyEnable2GReporting(jsonObject);
        }catch(Exception e){
            Logger.errorWithThrowable(TAG, "updateSettingInfo Exception:", e);
        }
    }

    /**
     * The value lists app version names separated by '&'. If the running app's version name equals
     * any entry, debug mode is switched off and the debug receiver path is reset; e.g.
     * "1.0.0&1.2.0" turns debug off on version 1.2.0 and changes nothing on 1.3.0. A present but
     * empty value does nothing.
     */
    public static void applyDebugModelBlackList(JSONObject jsonObject) {
        if (!jsonObject.has(SettingManager.debugModelBlackList)) {
            return;
        }
        String debugModelBlackList = jsonObject.optString(SettingManager.debugModelBlackList);
        Context context = SdkCore.getInstance().getAppContext();
        try {
            if(ObjectUtils.isNotEmpty(debugModelBlackList)){
                String[] blackListedVersions = debugModelBlackList.split("&");
                if(ObjectUtils.isNotNull(context) && blackListedVersions.length> 0){
                    String appVersion = DeviceInfo.getAppVersionName(context);
                    for (String version : blackListedVersions) {
                        if (ObjectUtils.isNotEmpty(appVersion) && version.equals(appVersion)) {
                            SdkCore.getInstance().getSdkConfig().setDebugMode(false);
                            DomainNameManager.getInstance().updatePath(DomainNameManager.TYPE_DEBUG_RECEIVER, "datareceiver/receive/v1/api");
                        }
                    }
                }
            }
        }catch(Exception e){
            Logger.errorWithThrowable(TAG, "debugModelBlackList Exception:", e);
        }
    }
    /**
     * Points the attribution, debug-receiver and deep-link HTTP domains at one host; once the key
     * exists its string is applied without an emptiness check.
     */
    public static void applyReceiverDomain(JSONObject jsonObject) {
        if (!jsonObject.has(SettingManager.receiverDomain)) {
            return;
        }
        String domainHttps = jsonObject.optString(SettingManager.receiverDomain);
        DomainNameManager.getInstance().updateHttpDomain(DomainNameManager.TYPE_ATTRIBUTION, domainHttps);
        DomainNameManager.getInstance().updateHttpDomain(DomainNameManager.TYPE_DEBUG_RECEIVER, domainHttps);
        DomainNameManager.getInstance().updateHttpDomain(DomainNameManager.TYPE_DEEPLINK,domainHttps);
    }
    /**
     * Sets only the HTTP domain of the receiver type, separately from the receiverDomain group
     * above.
     */
    public static void applySdkLogDomain(JSONObject jsonObject) {
        if (!jsonObject.has(SettingManager.receiverSDKLogDomain)) {
            return;
        }
        String receiverSDKLogDomain = jsonObject.optString(SettingManager.receiverSDKLogDomain);
        DomainNameManager.getInstance().updateHttpDomain(DomainNameManager.TYPE_RECEIVER, receiverSDKLogDomain);
    }
    /**
     * Global info and rule config share one HTTP domain.
     */
    public static void applyRuleDomain(JSONObject jsonObject) {
        if (!jsonObject.has(SettingManager.ruleDomain)) {
           return;
        }
        String domainHttps = jsonObject.optString(SettingManager.ruleDomain);
        DomainNameManager.getInstance().updateHttpDomain(DomainNameManager.TYPE_GLOBAL_INFO,domainHttps);
        DomainNameManager.getInstance().updateHttpDomain(DomainNameManager.TYPE_RULE_CONFIG, domainHttps);
    }

    /**
     * Applies only outside debug mode, where the gateway host serves the debug-receiver and
     * receiver TCP types; in debug mode those come from tcpReceiverDomain.
     */
    public static void applyTcpGatewayDomain(JSONObject jsonObject) {
        if (!jsonObject.has(SettingManager.tcpGatewayDomain)) {
            return;
        }
        String tcpGatewayDomain = jsonObject.optString(SettingManager.tcpGatewayDomain);
        if (!SdkCore.getInstance().getSdkConfig().isDebugMode()) {
            DomainNameManager.getInstance().updateTcpHost(DomainNameManager.TYPE_DEBUG_RECEIVER, tcpGatewayDomain);
            DomainNameManager.getInstance().updateTcpHost(DomainNameManager.TYPE_RECEIVER, tcpGatewayDomain);
        }
    }
    /**
     * The attribution TCP host is always set; the debug-receiver and receiver TCP hosts are set
     * only in debug mode, which is why this runs after the debug blacklist in updateSettingInfo().
     */
    public static void applyTcpReceiverDomain(JSONObject jsonObject) {
        if (!jsonObject.has(SettingManager.tcpReceiverDomain)) {
            return;
        }
        String tcpReceiverDomain = jsonObject.optString(SettingManager.tcpReceiverDomain);
        DomainNameManager.getInstance().updateTcpHost(DomainNameManager.TYPE_ATTRIBUTION, tcpReceiverDomain);
        if (SdkCore.getInstance().getSdkConfig().isDebugMode()) {
            DomainNameManager.getInstance().updateTcpHost(DomainNameManager.TYPE_DEBUG_RECEIVER, tcpReceiverDomain);
            DomainNameManager.getInstance().updateTcpHost(DomainNameManager.TYPE_RECEIVER, tcpReceiverDomain);
        }
    }
    /**
     * Global info and rule config share one TCP host.
     */
    public static void applyTcpRuleDomain(JSONObject jsonObject) {
        if (!jsonObject.has(SettingManager.tcpRuleDomain)) {
            return;
        }
        String tcpRuleDomain = jsonObject.optString(SettingManager.tcpRuleDomain);
        DomainNameManager.getInstance().updateTcpHost(DomainNameManager.TYPE_GLOBAL_INFO, tcpRuleDomain);
        DomainNameManager.getInstance().updateTcpHost(DomainNameManager.TYPE_RULE_CONFIG, tcpRuleDomain);
    }
    // 更新gdpr状态
    public static void applyGdpr(JSONObject jsonObject) {
        if (!jsonObject.has(SettingManager.isGDPR)) {
            return;
        }

        // Any nonzero value means a GDPR area; a value that is not an integer reads as 0.
        int isGdpr = jsonObject.optInt(SettingManager.isGDPR, 0);
        // The old state is read before it is overwritten so the change can be detected.
        boolean originGdpr = SdkCore.getInstance().isGdprArea();
        SdkCore.getInstance().getSdkConfig().setGdprArea(isGdpr != 0);

        // 如果原来为gdpr地区，现在需要上报数据，那么就重新检查ids
        if (originGdpr && isGdpr == 0) {
            // Only the change from GDPR to non-GDPR triggers this; entering a GDPR area or
            // repeating the same value does not.
            SdkCore.getInstance().reCheckIds();
        }
    }

    public static void applyEnable2GReporting(JSONObject jsonObject) {
        if (!jsonObject.has(SettingManager.isEnable2GReporting)) {
            return;
        }
        // Only the value 1 enables 2G reporting: 0 or 2 disable it, and a value that is not an
        // integer falls back to 1 and enables it.
        int is2GReporting = jsonObject.optInt(SettingManager.isEnable2GReporting, 1);
        SdkCore.getInstance().getSdkConfig().setEnable2GReporting(is2GReporting == 1);
    }

    /**
     * Returns the field itself; a caller keeps the old object after saveSettings() replaces it,
     * until it calls again.
     */
    public synchronized JSONObject getSettingsJson() {
        return settingsJson;
    }


    /**
     * Typed getters follow one rule: defVal while no settings are loaded, and defVal again when
     * the key is missing or cannot be converted; e.g. getInt("settingTimeout", 60) returns 60
     * before settings arrive.
     */
    public synchronized int getInt(String key, int defVal) {
        if (this.settingsJson == null) {
            return defVal;
        }
        return this.settingsJson.optInt(key, defVal);
    }

    public synchronized String getString(String key, String defVal) {
        if (this.settingsJson == null) {
            return defVal;
        }
        return this.settingsJson.optString(key, defVal);
    }

    public synchronized long getLong(String key, long defVal) {
        if (this.settingsJson == null) {
            return defVal;
        }
        return this.settingsJson.optLong(key, defVal);
    }

    public synchronized boolean getBoolean(String key, boolean defVal) {
        if (this.settingsJson == null) {
            return defVal;
        }
        return this.settingsJson.optBoolean(key, defVal);
    }

    /**
     * Keys inside the settings "data" object. updateSettingInfo() applies the blacklist, domain,
     * GDPR and 2G keys, and all values are reachable through the typed getters, as SettingRequest
     * does with settingTimeout and tcpTimeout.
     */
    public static final String debugModelBlackList = "debugModelBlackList";  // debug模式的app_version黑名单

    public static final String receiverDomain = "receiverDomain";// 上传数据的域名
    public static final String ruleDomain = "ruleDomain";// 规则请求的域名
    public static final String receiverSDKLogDomain = "receiverSDKLogDomain"; // 上传SDK日志的domain

    public static final String tcpReceiverDomain = "tcpReceiverDomain";// 上传数据的tcp域名
    public static final String tcpRuleDomain = "tcpRuleDomain";// 规则请求的tcp域名
    public static final String tcpGatewayDomain = "tcpGatewayDomain";// 网关的tcp域名

    /**
     * Seconds between server requests, read by isSettingExpired().
     */
    public static final String settingInterval = "settingInterval";
    public static final String enableTcp = "enableTcp";
    public static final String settingTimeout = "settingTimeout";

    public static final String gaidTimeout = "gaidTimeout";
    public static final String gaidRetryTimes = "gaidRetryTimes";
    public static final String oaidTimeout = "oaidTimeout";
    public static final String oaidRetryTimes = "oaidRetryTimes";

    public static final String eventPollingInterval = "eventPollingInterval";

    public static final String allowLogEventStorage = "allowLogEventStorage";
    public static final String disableRecordLog = "disableRecordLog";

    public static final String ruleTimeout = "ruleTimeout";
    public static final String ruleInterval = "ruleInterval";
    public static final String rulePolingMinRange = "rulePolingMinRange";
    public static final String rulePolingMaxRange = "rulePolingMaxRange";

    public static final String flushBulkSize = "flushBulkSize";

    public static final String isEnable2GReporting = "isEnable2GReporting";

    public static final String receiverTimeout = "receiverTimeout";
    public static final String tcpTimeout = "tcpTimeout";

    public static final String attValidity = "attValidity";
    public static final String attRetryLimit = "attRetryLimit";
    public static final String attTimeout = "attTimeout";

    public static final String disableReportEvent = "disableReportEvent";

    // 是否为GDPR地区
    public final static String isGDPR = "isGDPR";


}
