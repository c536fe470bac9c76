/*
 * Fetches remote config values over the network and answers a callback with one value, or all
 * values for the key se_param_key_fetch_all, reporting timing data with each answer. fetchAsync
 * and fetchWithListener queue work on a single thread. That work creates a fresh ErrorRecord,
 * stamps the start and sent times and adds a JsonConfigRequest to the shared queue. The request's
 * lambdas route a reply to handleResponse or handleTypedResponse, and an error to fallbackOnError
 * or fallbackOnTypedError. A reply with a non-empty _combination_id stores the params and raw
 * data, rebuilds the group id lists from the stored copy, and resolves the key from the fresh
 * params before falling back to the RemoteConfigFast cache. The report and timing fields are
 * instance state, so each new request replaces the values of the one before it.
 */
package configservice;

import android.os.SystemClock;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.tracking2.Logger;
import app.tracking2.ObjectUtils;
import app.tracking2.SharedPrefManager;

import app.remoteconfig.ExperimentUtils;
import app.remoteconfig.RemoteConfigDataUtils;

import model.ConfigParam;
import model.ErrorRecord;

import app.network.NetworkRequest;
import app.network.RequestQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import remoteconfig.RemoteConfigFast;
import remoteconfig.RemoteConfigGlobal;
import remoteconfig.ResultListener;
import remoteconfig.ValueCallback;

import store.ParamStore;


import common.AppUtil;

/**
 * 远程配置服务
 */
public final class RemoteConfigService {
    public static final String TAG = "RemoteConfigService";
    /**
     * Null until ensureQueue fills it with the shared RequestQueue instance.
     */
    public RequestQueue requestQueue;

    /** 后面重试次数 */
    public volatile int retryCount = 0;
    /** 开始时间 */
    public long startTime = 0;
    /** 请求发出时间 */
    public long requestSentTime = 0;
    /** 请求响应时间 */
    public long responseTime = 0;
    /** 回调时间 */
    public long callbackTime = 0;
    /** 上报错误信息 */
    public String errorMessage = "";
    /** 上报统计对象 */
    public ErrorRecord report;
    /** 单线程线程池 */
    public final ExecutorService executor;

    /**
     * One named thread means fetch calls build and queue their requests one at a time, in
     * submission order.
     */
    public RemoteConfigService() {
        //创建一个单线程的启动器
        this.executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "SE_REMOTE_CONFIG_REPORT"));
    }

    /**
     * The callback time is stamped before the record is filled, so the total duration runs up to
     * the moment of delivery. If report is null, fillReportRecord skips filling but
     * reportErrorRecord is still called.
     */
    public void recordAndReport(String key, Object value) {
        callbackTime = SystemClock.elapsedRealtime();
        fillReportRecord(key, value);
        ExperimentUtils.reportErrorRecord(report);
    }

    /**
     * With a null listener or an empty key nothing is reported and no callback fires. Otherwise
     * the listener may receive null when the cache lacks the key.
     */
    public void fallbackFromCache(ResultListener listener, String key) {
        if (ObjectUtils.isNull(listener) || ObjectUtils.isEmpty(key)) {
            return;
        }
        Object result = RemoteConfigFast.getInstance().getValueOrNull(key);
        recordAndReport(key, result);
        listener.onResult(result);
    }

    public <V> void callbackWithResult(ValueCallback<V> callback, String key, V defaultValue) {
        if (ObjectUtils.isNull(callback) || ObjectUtils.isEmpty(key)) {
            return;
        }
        Object result;
        // The special key asks for the whole cached set. If reading it throws, the callback still
        // fires, with null.
        if (key.equals("se_param_key_fetch_all")) {
            try {
                result = RemoteConfigFast.getInstance().getAllRemoteConfigValues();
            } catch (Exception exception) {
                Logger.errorWithThrowable(TAG, "setCallBack exception:", exception);
                result = null;
            }
        } else {
            result = RemoteConfigFast.getInstance().getValueIfPresent(key, defaultValue);
        }
        recordAndReport(key, result);
        // The cast is unchecked, so a stored value of another type surfaces only where the caller
        // uses it as V.
        callback.onResult((V) result);
    }

    /**
     * Types other than 1 and 2 are ignored, and each list keeps one entry per group id. For
     * example, params a(1), a(1), b(2), c(3) store group_id_list "a" and experiments_group_id_list
     * "b". Both keys are always written, with an empty string when nothing qualifies, so ids from
     * an earlier response do not linger.
     */
    public void saveGroupIds(List<ConfigParam> configParamList) {
        List<String> groupIdList = new ArrayList<>();
        List<String> experimentsGroupIdList = new ArrayList<>();
        for (ConfigParam configParam : configParamList) {
            if (!ObjectUtils.isNotNull(configParam))
                continue;
            // 类型 1 为分组，2 为实验
            if (configParam.type == 1) {
                if (!groupIdList.contains(configParam.groupId)) {
                    groupIdList.add(configParam.groupId);
                }
            } else if (configParam.type == 2) {
                if (!experimentsGroupIdList.contains(configParam.groupId)) {
                    experimentsGroupIdList.add(configParam.groupId);
                }
            }
        }
        //写group_id到SharedPrefManager
        if (!groupIdList.isEmpty()) {
            List<String> groupRecords = ExperimentUtils.removeDuplicates(groupIdList);
            if (ObjectUtils.isNotNull(groupRecords) && !groupRecords.isEmpty()) {
                // Entries are joined with commas, so ids x and y are stored as "x,y".
                String groupIdStr = AppUtil.joinList(groupRecords, ',');
                SharedPrefManager.getInstance().putString("group_id_list", groupIdStr);
            } else {
                SharedPrefManager.getInstance().putString("group_id_list", "");
            }
        } else {
            SharedPrefManager.getInstance().putString("group_id_list", "");
        }
        //写experiments_group到SharedPrefManager
        if (!experimentsGroupIdList.isEmpty()) {
            List<String> experimentRecords = ExperimentUtils.removeDuplicates(experimentsGroupIdList);
            if (ObjectUtils.isNotNull(experimentRecords) && !experimentRecords.isEmpty()) {
                String groupIdStr = AppUtil.joinList(experimentRecords, ',');
                SharedPrefManager.getInstance().putString("experiments_group_id_list", groupIdStr);
            } else {
                SharedPrefManager.getInstance().putString("experiments_group_id_list", "");
            }
        } else {
            SharedPrefManager.getInstance().putString("experiments_group_id_list", "");
        }
    }

    /**
     * Does nothing until a request has created report. All times are elapsedRealtime milliseconds,
     * and code is always -1 here. For example, start 1000, sent 1005, response 1300 and
     * callback 1310 give request 5, response 295, callback 10 and total 310.
     */
    public void fillReportRecord(String key, Object value) {
        if (!ObjectUtils.isNotNull(report)) {
            return;
        }
        report.code = -1;
        report.errorMessage = errorMessage;
        report.appKey = RemoteConfigGlobal.getInstance().getAppId();
        // retryCount 0 reports 0 and any other value reports one less. For example, 3 reports 2.
        report.retryCount = (retryCount == 0) ? 0 : retryCount - 1;
        report.buildRequestBodyDuration = (requestSentTime == 0) ? 0 : requestSentTime - startTime;
        report.apiRequestDuration = (responseTime == 0) ? 0 : responseTime - requestSentTime;
        // When no response time was recorded, the whole span counts as data processing. For
        // example, start 1000 and callback 1310 with responseTime 0 give 310.
        report.dataProcessDuration = (responseTime == 0) ? callbackTime - startTime : callbackTime - responseTime;
        report.apiTotalDuration = callbackTime - startTime;
        report.paramKey = key;
        report.value = value;
    }

    /**
     * 请求远程配置
     */
    public void sendRequest(final String key, final ResultListener listener) {
        // Each request gets a fresh record. startTime and requestSentTime bracket composeBody and
        // its logging, which is what buildRequestBodyDuration measures.
        this.report = new ErrorRecord();
        this.startTime = SystemClock.elapsedRealtime();
        final JSONObject body = RemoteConfigDataUtils.composeBody();
        Logger.debug(TAG, "body:" + body);
        this.requestSentTime = SystemClock.elapsedRealtime();
        ensureQueue();
        final Map<String, String> headers = new HashMap<>();
        // The headers map is empty but not null, so the request's getHeaders returns an empty map.
        this.requestQueue.add(buildRequest(headers, body, listener, key));
    }

    /**
     * 请求远程配置
     */
    public <V> void sendTypedRequest(final String key, final V defaultValue, final ValueCallback<V> callback) {
        this.report = new ErrorRecord();
        this.startTime = SystemClock.elapsedRealtime();
        final JSONObject body = RemoteConfigDataUtils.composeBody();
        Logger.debug(TAG, "body:" + body);
        this.requestSentTime = SystemClock.elapsedRealtime();
        ensureQueue();
        final Map<String, String> headers = new HashMap<>();
        this.requestQueue.add(buildTypedRequest(headers, body, callback, key, defaultValue));
    }

    public void ensureQueue() {
        if (requestQueue != null)
            return;
        this.requestQueue = RequestQueue.getInstance();
    }

    /**
     * Binds key and listener into the request's lambdas. An error goes to fallbackOnError and a
     * parsed reply goes to handleResponse. Params are set to an empty map.
     */
    public JsonConfigRequest buildRequest(Map<String, String> headers, JSONObject body,
                                          ResultListener listener, String key) {
        JsonConfigRequest request = new JsonConfigRequest(body,
                (error, requestObj) -> onRequestError(key, listener, error, requestObj),
                (response, requestObj) -> onUntypedResponse(listener, key, response, requestObj));
        request.setShouldCache(true);
        request.setShouldRetry(true);
        request.setShouldReport(true);
        request.setHeaders(headers);
        request.setParams(new HashMap<String, String>());
        return request;
    }

    private void onRequestError(String key, ResultListener listener,
                                VolleyError error, NetworkRequest<?> requestObj) {
        fallbackOnError(error, key, listener, requestObj);
    }

    private void onUntypedResponse(ResultListener listener, String key,
                                   JSONObject response, NetworkRequest<?> requestObj) {
        handleResponse(response, listener, key, requestObj);
    }

    /**
     * The typed counterpart of buildRequest. It also carries defaultValue so both the error path
     * and the reply path can fall back to it.
     */
    public <V> JsonConfigRequest buildTypedRequest(Map<String, String> headers, JSONObject body,
                                                   ValueCallback<V> callback, String key, V defaultValue) {
        JsonConfigRequest request = new JsonConfigRequest(body,
                (error, requestObj) -> onTypedRequestError(key, callback, defaultValue, error, requestObj),
                (response, requestObj) -> onTypedResponse(callback, key, defaultValue, response, requestObj));
        request.setShouldCache(true);
        request.setShouldRetry(true);
        request.setShouldReport(true);
        request.setHeaders(headers);
        request.setParams(new HashMap<String, String>());
        return request;
    }

    private <V> void onTypedRequestError(String key, ValueCallback<V> callback,
                                         V defaultValue, VolleyError error,
                                         NetworkRequest<?> requestObj) {
        fallbackOnTypedError(error, key, callback, defaultValue, requestObj);
    }

    private <V> void onTypedResponse(ValueCallback<V> callback, String key, V defaultValue,
                                     JSONObject response, NetworkRequest<?> requestObj) {
        handleTypedResponse(response, callback, key, defaultValue, requestObj);
    }

    /**
     * 网络请求返回解析后的数据，获取指定参数
     *
     * @param defaultValue 默认值
     */
    public <V> void fetchAsync(String key, V defaultValue, final ValueCallback<V> callback) {
        // Returns at once. The request is built on the executor thread, and the callback fires
        // later from the reply or error path.
        if (ObjectUtils.isNotNull(executor)) {
            executor.execute(() -> fetchTyped(key, defaultValue, callback));
        }
    }

    private <V> void fetchTyped(String key, V defaultValue, final ValueCallback<V> callback) {
        sendTypedRequest(key, defaultValue, callback);
    }

    /**
     * No network request is made. The value comes straight from the cache and is reported under
     * the fetch-all key.
     */
    public <V> void fetchAllParams(V defaultValue, ValueCallback<V> callback) {
        if (ObjectUtils.isNull(callback))
            return;
        Object result = RemoteConfigFast.getInstance().getAllRemoteConfigValuesAs(defaultValue);
        recordAndReport("se_param_key_fetch_all", result);
        callback.onResult((V) result);
    }

    /**
     * 网络请求返回解析后的数据，获取指定参数
     */
    public void fetchWithListener(String key, ResultListener listener) {
        if (ObjectUtils.isNotNull(executor)) {
            executor.execute(() -> fetchUntyped(key, listener));
        }
    }

    private void fetchUntyped(String key, ResultListener listener) {
        sendRequest(key, listener);
    }

    /**
     * 根据返回结果单独获取某个值
     *
     * @param key          key
     * @param listener     回调结果
     * @param configParams 分组实验数据
     */
    public void resolveParamUntyped(String key, ResultListener listener, List<ConfigParam> configParams) {
        // The first param whose name equals key supplies the value. When that value is non-null it
        // is reported and delivered. When no param matches, or the match yields null, the cached
        // value from getValueOrNull is used instead. Any exception, such as a param with a null
        // name, is only logged, and the listener is not called.
        try {
            if (!configParams.isEmpty()) {
                Object result = null;
                for (ConfigParam configParam : configParams) {
                    if (!ObjectUtils.isNotNull(configParam))
                        continue;
                    if (configParam.name.equals(key)) {
                        result = RemoteConfigFast.getInstance().getValueFromInfo(configParam);
                        if (ObjectUtils.isNotNull(result)) {
                            recordAndReport(key, result);
                            if (ObjectUtils.isNotNull(listener)) {
                                listener.onResult(result);
                            }
                        }
                        // Only the first matching param counts, and later params with the same
                        // name are ignored.
                        break;
                    }
                }
                // A null result covers both no match and a match that yielded null. The earlier
                // branch reported nothing in either case, so the key is reported exactly once
                // here.
                if (ObjectUtils.isNull(result)) {
                    result = RemoteConfigFast.getInstance().getValueOrNull(key);
                    recordAndReport(key, result);
                    if (ObjectUtils.isNotNull(listener)) {
                        listener.onResult(result);
                    }
                }
            } else {
                Object result = RemoteConfigFast.getInstance().getValueOrNull(key);
                recordAndReport(key, result);
                if (ObjectUtils.isNotNull(listener)) {
                    listener.onResult(result);
                }
            }
        } catch (Exception exception) {
            Logger.error(TAG, exception.toString());
        }
    }

    /**
     * 失败fallback
     *
     * @param error      失败原因
     * @param key        key
     * @param listener   回调
     * @param requestObj 请求
     */
    public void fallbackOnError(VolleyError error, String key, ResultListener listener, NetworkRequest<?> requestObj) {
        // recordHost stamps the response time before the error is reported with the request's
        // host. The listener is then answered from the cache.
        try {
            String host = recordHost(requestObj);
            String errorMessage = buildErrorMessage(error);
            ExperimentUtils.reportRecordMessage(errorMessage, host, key);
            fallbackFromCache(listener, key);
            Logger.error(TAG, "data object is null");
        } catch (Exception exception) {
            Logger.error(TAG, "RemoteConfig Exception = " + exception);
        }
    }

    /**
     * 构建失败信息
     *
     * @param error 失败原因
     * @return 失败信息
     */
    public String buildErrorMessage(VolleyError error) {
        // The errorMessage field keeps only the raw message for the report. The returned string
        // adds status and body, so message "timeout", status 500 and body "oops" give
        // "timeout,statusCode:500,data:oops". A null message becomes the text "null".
        errorMessage = error.getMessage();
        String baseMessage = error.getMessage();
        Logger.error(TAG, "RemoteConfig error: type = " + error.getClass().getSimpleName()
                + " ,message = " + errorMessage
                + " ,responseCode = "
                + (error.networkResponse == null ? "null" : error.networkResponse.statusCode)
                + " ,response = "
                + (error.networkResponse == null ? "null" : Arrays.toString(error.networkResponse.data)));
        NetworkResponse networkResponse = error.networkResponse;
        if (ObjectUtils.isNotNull(networkResponse)) {
            byte[] bytesArray = networkResponse.data;
            // A response without data is treated as an empty body.
            if (bytesArray == null) {
                bytesArray = "".getBytes();
            }
            String dataString = new String(bytesArray);
            baseMessage += ",statusCode:" + networkResponse.statusCode
                    + ",data:" + dataString;
        }
        return baseMessage;
    }

    /**
     * 记录 host
     *
     * @param requestObj 请求
     */
    public String recordHost(NetworkRequest<?> requestObj) {
        // responseTime is stamped even when the request has no network stack, so the duration
        // fields are still computed. In that case the host is the empty string.
        responseTime = SystemClock.elapsedRealtime();
        if (requestObj == null || requestObj.getNetworkStack() == null) {
            return "";
        }
        String host = requestObj.getNetworkStack().getBaseUrl();
        report.userDomain = host;
        // Stack type 2 is reported as "https" and any other type as "tcp".
        report.requestType = requestObj.getNetworkStack().getType() == 2 ? "https" : "tcp";
        return host;
    }

    /**
     * 成功fallback
     *
     * @param jsonObject 请求结果
     * @param listener   回调
     * @param key        key
     */
    public void handleResponse(JSONObject jsonObject, ResultListener listener, String key, NetworkRequest<?> requestObj) {
        try {
            recordHost(requestObj);
            Logger.debug(TAG, "RemoteConfig response = " + jsonObject);
            // A missing "data" object or an empty _combination_id skips all storage and answers
            // from the cache.
            JSONObject dataObj = jsonObject.optJSONObject("data");
            if (!ObjectUtils.isNull(dataObj)) {
                String combinationId = dataObj.optString("_combination_id");
                if (!ObjectUtils.isEmpty(combinationId)) {
                    List<ConfigParam> configParams = ExperimentUtils.parseExperimentParams(dataObj);
                    JSONArray configParamsArray = dataObj.optJSONArray("params");
                    // The raw data is saved only when params is non-empty. A reply with no params
                    // keeps the previously stored copy, and group ids are then derived from that
                    // earlier copy.
                    if (ObjectUtils.isNotNull(configParamsArray) && configParamsArray.length() > 0) {
                        SharedPrefManager.getInstance().putString("reciever_result", dataObj.toString());
                    }
                    // The combination id is stored even when the reply carries no params.
                    SharedPrefManager.getInstance().putString("combination_id", combinationId);
                    //保存下发的参数
                    if (!configParams.isEmpty()) {
                        saveParams(configParams);
                    }
                    // Group ids are read from the stored copy rather than from dataObj, so they
                    // always match what is persisted.
                    String receiverResult = SharedPrefManager.getInstance().getString("reciever_result", "");
                    if (ObjectUtils.isNotEmpty(receiverResult)) {
                        try {
                            JSONObject storedResult = new JSONObject(receiverResult);
                            List<ConfigParam> storedParams = ExperimentUtils.parseExperimentParams(storedResult);
                            if (!storedParams.isEmpty()) {
                                saveGroupIds(storedParams);
                            }
                        } catch (JSONException exception) {
                            //解析异常清空combination_id
                            SharedPrefManager.getInstance().remove("combination_id");
                            Logger.errorWithThrowable(TAG, "RemoteConfig receiverResult exception: ", exception);
                        }
                    }
                    resolveParamUntyped(key, listener, configParams);
                } else {
                    fallbackFromCache(listener, key);
                    Logger.error(TAG, "combinationid is empty");
                }
            } else {
                fallbackFromCache(listener, key);
                Logger.error(TAG, "data object is null");
            }
        } catch (Exception exception) {
            Logger.errorWithThrowable(TAG, "RemoteConfig Exception: ", exception);
        }
    }

    /**
     * 保存参数到本地
     *
     * @param configParams 参数
     */
    public void saveParams(List<ConfigParam> configParams) {
        ParamStore.getInstance().storeParams(configParams);
    }

    /**
     * 成功fallback
     *
     * @param jsonObject   请求结果
     * @param callback     回调
     * @param key          key
     * @param defaultValue 默认值
     */
    public <V> void handleTypedResponse(JSONObject jsonObject, ValueCallback<V> callback, String key, V defaultValue, NetworkRequest<?> requestObj) {
        // Follows the same storage steps as handleResponse. Here, though, a stored copy that fails
        // to parse falls to the outer catch. The callback is then not called and combination_id is
        // kept. With an empty key or a null callback, the data is stored but nothing is delivered.
        try {
            recordHost(requestObj);
            Logger.debug(TAG, "RemoteConfig response = " + jsonObject.toString());
            JSONObject dataObj = jsonObject.optJSONObject("data");
            if (!ObjectUtils.isNull(dataObj)) {
                String combinationId = dataObj.optString("_combination_id");
                if (!ObjectUtils.isEmpty(combinationId)) {
                    List<ConfigParam> configParams = ExperimentUtils.parseExperimentParams(dataObj);
                    JSONArray configParamsArray = dataObj.optJSONArray("params");
                    if (ObjectUtils.isNotNull(configParamsArray) && configParamsArray.length() > 0) {
                        SharedPrefManager.getInstance().putString("reciever_result", dataObj.toString());
                    }
                    SharedPrefManager.getInstance().putString("combination_id", combinationId);
                    //保存下发的参数
                    if (!configParams.isEmpty()) {
                        saveParams(configParams);
                    }
                    String receiverResult = SharedPrefManager.getInstance().getString("reciever_result", "");
                    if (ObjectUtils.isNotEmpty(receiverResult)) {
                        JSONObject storedResult = new JSONObject(receiverResult);
                        List<ConfigParam> storedParams = ExperimentUtils.parseExperimentParams(storedResult);
                        if (!storedParams.isEmpty()) {
                            saveGroupIds(storedParams);
                        }
                    }
                    if (ObjectUtils.isNotEmpty(key) && ObjectUtils.isNotNull(callback)) {
                        if (key.equals("se_param_key_fetch_all")) {
                            // The fetch-all key returns every cached value, converted through
                            // defaultValue, instead of a single param.
                            Object result = RemoteConfigFast.getInstance().getAllRemoteConfigValuesAs(defaultValue);
                            recordAndReport("se_param_key_fetch_all", result);
                            callback.onResult((V) result);
                        } else {
                            resolveParam(key, defaultValue, callback, configParams);
                        }
                    }
                } else {
                    // Without a combination id the callback is answered from the cache, with
                    // defaultValue applied by getValueIfPresent.
                    callbackWithResult(callback, key, defaultValue);
                }
            } else {
                callbackWithResult(callback, key, defaultValue);
            }
        } catch (Exception exception) {
            Logger.errorWithThrowable(TAG, "RemoteConfig onResponse Exception: ", exception);
        }
    }

    /**
     * 根据返回结果单独获取某个值
     *
     * @param key          key
     * @param defaultValue 默认值
     * @param callback     回调
     * @param configParams 分组实验数据
     */
    public <V> void resolveParam(String key, V defaultValue, ValueCallback<V> callback, List<ConfigParam> configParams) {
        // Follows the same matching order as resolveParamUntyped, but it passes defaultValue to
        // both the param lookup and the cache lookup.
        try {
            if (!configParams.isEmpty()) {
                Object result = null;
                for (ConfigParam configParam : configParams) {
                    if (!ObjectUtils.isNotNull(configParam))
                        continue;
                    if (configParam.name.equals(key)) {
                        result = RemoteConfigFast.getInstance().getValueFromRemoteConfigInfo(configParam, defaultValue);
                        if (ObjectUtils.isNotNull(result)) {
                            recordAndReport(key, result);
                            if (ObjectUtils.isNotNull(callback)) {
                                callback.onResult((V) result);
                            }
                        }
                        break;
                    }
                }
                if (ObjectUtils.isNull(result)) {
                    result = RemoteConfigFast.getInstance().getValueIfPresent(key, defaultValue);
                    recordAndReport(key, result);
                    if (ObjectUtils.isNotNull(callback)) {
                        callback.onResult((V) result);
                    }
                }
            } else {
                Object result = RemoteConfigFast.getInstance().getValueIfPresent(key, defaultValue);
                recordAndReport(key, result);
                if (ObjectUtils.isNotNull(callback)) {
                    callback.onResult((V) result);
                }
            }
        } catch (Exception exception) {
            Logger.error(TAG, exception.toString());
            if (ObjectUtils.isNotNull(callback)) {
                // Any exception answers the callback with defaultValue. That answer is not
                // reported, because recordAndReport is skipped.
                callback.onResult(defaultValue);
            }
        }
    }

    /**
     * 失败fallback
     *
     * @param error        失败原因
     * @param key          key
     * @param callback     回调
     * @param defaultValue 默认值
     */
    public <V> void fallbackOnTypedError(VolleyError error, String key, ValueCallback<V> callback, V defaultValue,
                                         NetworkRequest<?> requestObj) {
        // The host sent with the error is whatever recordHost put in report.userDomain. The
        // callback is then answered from the cache, or with the full set for the fetch-all key.
        try {
            recordHost(requestObj);
            String errorMessage = buildErrorMessage(error);
            ExperimentUtils.reportRecordMessage(errorMessage, report.userDomain, key);
            callbackWithResult(callback, key, defaultValue);
        } catch (Exception exception) {
            Logger.errorWithThrowable(TAG, "RemoteConfig Exception", exception);
        }
    }
}
