/*
 * Fetches attribution data from the server once, retries on failure, caches the result and reports
 * success or failure to registered listeners. registerListener restores any cached result, and
 * requestAttribution builds the body and signature that every later request reuses. Responses
 * arrive in onResponse or onError, which either store the data through handleAttribution, report
 * failure through notifyFailure, or call retryRequest to schedule another sendRequest on the
 * shared timer. The retryCount, polling, inBackground and notified fields are shared across these
 * calls, and release and resumeRetry pause and restart retrying as the app changes visibility.
 */
package app.tracking3;

import android.text.TextUtils;
import android.util.Pair;

import com.android.volley.VolleyError;

import app.network2.NetworkStackManager;
import app.network.RequestQueue;
import app.tracking2.Logger;
import app.tracking2.ObjectUtils;
import app.tracking2.SharedPrefManager;
import app.tracking2.SolarEngineUtils;
import app.tracking2.TimerScheduler;
import app.network.NetworkRequest;
import settings.SettingManager;
import common.AppUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AttributionManager {

    /**
     * Set by release and cleared by resumeRetry; while true, sendRequest sends nothing and
     * retryRequest schedules nothing.
     */
    public volatile boolean inBackground = false;
    public static final String TAG = "AttributionManager";
    public String signature;
    public JSONObject requestBody;
    /**
     * Counts requests sent, raised by both requestAttribution and sendRequest, and compared with
     * retryLimit before each retry.
     */
    public int retryCount = 0;
    /**
     * Stays 0 until requestAttribution reads it, so a retry before then reports failure 1002 at
     * once.
     */
    public int retryLimit;
    public boolean polling;
    public JSONObject attributionData;
    /**
     * Once true, no further success or failure callbacks are delivered, except from
     * requestAttribution when data already exists.
     */
    public boolean notified;
    public final List<AttributionListener> listeners = new ArrayList<>();
    /**
     * Key of the scheduled retry on the timer; release cancels it and sets it to null, and
     * retryRequest makes a new one when it is empty.
     */
    public String requestId;
    public long lastRequestTime = 0;

    public interface AttributionListener {
        void onSuccess(JSONObject data);
        void onFailure(int code);
    }

    public AttributionManager() {
        requestId = UUID.randomUUID().toString();
    }

    //call if app going foreground
    public void resumeRetry() {
        if(notified) return;
        if(attributionData != null) return;
        if(!inBackground) return;
        // inBackground is cleared before retryRequest, because retryRequest stops while the app is
        // in the background.
        if(polling) {
            inBackground = false;
            retryRequest(true, buildRequest());
        }
        inBackground = false;
    }

    //call if app going background
    public void release() {
        inBackground = true;
        if(requestId != null) {
            SdkCore.getInstance().getTimerScheduler().cancel(requestId);
            requestId = null;
        }
    }

    public final void sendRequest(boolean polling, String requestId) {
        if (inBackground) return;
        retryCount++;
        AttributionRequest request = buildRequest();
        request.setRequestOptions(buildRetryPolicy(polling));
        RequestQueue.getInstance().add(request);
    }

    /**
     * Retrieves the attribution data.
     * If attribution data is already available, it is immediately passed to the listener.
     * If not, the listener is added to the listeners list to be notified once the data is retrieved.
     *
     * @param listener The AttributionListener to be notified of the attribution data retrieval.
     */
    public void fetchAttribution(AttributionListener listener) {
        if (attributionData != null) {
            listener.onSuccess(attributionData);
        } else {
            if (listener != null) {
                listeners.add(listener);
            }
        }
    }

    // retry with a delay until the retry limit is reached, then report failure
    public final void retryRequest(boolean polling, NetworkRequest<?> request) {
        // With the default limit of 15, the first request makes retryCount 1, and each sendRequest
        // adds one. Retries scheduled at counts 1 to 6 wait 2000 ms and those at 7 to 14 wait
        // 10000 ms. The failed request at count 15 reports 1002, for 15 requests in total.
        if (retryCount < retryLimit) {
            // Checks the field set by requestAttribution, not the parameter. Without polling no
            // retry is scheduled and no failure is reported.
            if (!this.polling) return;
            if (inBackground) {
                Logger.error(TAG, "checkAndRetry is App In Background, stop task");
                return;
            }
            lastRequestTime = System.currentTimeMillis();
            if (ObjectUtils.isEmpty(requestId)) {
                requestId = UUID.randomUUID().toString();
            }
            TimerScheduler scheduler = SdkCore.getInstance().getTimerScheduler();
            int duration = retryCount < 7 ? 2000 : 10000;
            // The lambda passes the polling parameter on, so retries after onError use true and
            // skip TCP, while retries after a bad response use false.
            scheduler.scheduleOnceWithId(requestId, duration, taskId -> {
                AttributionManager.this.sendRequest(polling, taskId);
            });
        } else {
            notifyFailure(1002, request);
        }
    }

    public final AttributionRequest buildRequest() {
        // Reuses requestBody and signature, so requestAttribution must have filled them before any
        // request is built.
        AttributionRequest request = new AttributionRequest(requestBody, this::onError, this::onResponse);
        Map<String, String> headers = SolarEngineUtils.buildCommonParams();
        headers.put("Sig", signature);
        request.setHeaders(headers);
        request.setParams(new HashMap<>());
        request.setShouldCompress(true);
        request.setShouldEncrypt(true);
        request.setShouldSign(true);
        return request;
    }

    public final NetworkStackManager buildRetryPolicy(boolean polling) {
        // 定时轮询不使用TCP
        boolean supportSocket = SolarEngineUtils.isTcpEnabled() && !polling;
        String socketDomain = DomainNameManager.getInstance().getConfig(DomainNameManager.TYPE_ATTRIBUTION).getTcpHost();
        // TCP is chosen only when it is enabled, the request is not polling and a TCP host is
        // configured, otherwise HTTP.
        boolean useSocket = supportSocket && !ObjectUtils.isEmpty(socketDomain);
        NetworkStackManager manager;
        if (useSocket) {
            // Settings are in seconds. A value of 0 or below gives 0 or a negative number here and
            // falls back to 30000 ms, and the HTTP branch falls back to 60000 ms.
            int time = SettingManager.getInstance().getInt("tcpTimeout", 30) * 1000;
            if (time <= 0) {
                time = 30000;
            }
            manager = new NetworkStackManager.Builder()
                    .addNetworkStack(
                            SolarEngineUtils.createTcpStack(DomainNameManager.TYPE_ATTRIBUTION, time), true)
                    .setMaxRetryCount(1)
                    .build();
        } else {
            int time = SettingManager.getInstance().getInt("attTimeout", 60) * 1000;
            if (time <= 0) {
                time = 60000;
            }
            manager = new NetworkStackManager.Builder()
                    .addNetworkStack(
                            SolarEngineUtils.createHttpStack(DomainNameManager.TYPE_ATTRIBUTION, time), true)
                    .setMaxRetryCount(1)
                    .build();
        }
        return manager;
    }


    public JSONObject getAttributionData() {
        return attributionData;
    }

    public final void notifyFailure(int code, NetworkRequest<?> request) {
        // notified is set only when a non-null listener received the call, so with no listeners a
        // later success can still be delivered.
        if (notified) return;
        for (AttributionListener listener : listeners) {
            if (listener != null) {
                listener.onFailure(code);
                notified = true;
            }
        }
        logFailure(code, request);
    }

    public final void handleAttribution(JSONObject data) {
        // Stored under the key that registerListener reads back on a later start.
        SharedPrefManager.getInstance().putString("attribution_cache", data.toString());
        this.attributionData = data;
        if (!notified) {
            for (AttributionListener listener : listeners) {
                if (listener != null) {
                    listener.onSuccess(data);
                    notified = true;
                }
            }
        }
    }


    public final void onError(VolleyError error, NetworkRequest<?> request) {
        try {
            Logger.debug(TAG, "attribution error: type = " + error.getClass().getSimpleName()
                    + " statusCode = " + (error.networkResponse == null ? "null" : error.networkResponse.statusCode)
                    + " response = " + (error.networkResponse == null ? "null" : Arrays.toString(error.networkResponse.data)));
            retryRequest(true, request); // 轮询, 不使用TCP
            // A failed request is logged with a duration of -1.
            logRequestDuration(request, true);
        } catch (Exception ex) {
            Logger.errorWithThrowable(TAG, "handlerError exception", ex);
        }
    }

    public final void onResponse(JSONObject response, NetworkRequest<?> request) {
        Logger.debug(TAG, "attribution response: " + response);
        logRequestDuration(request, false);
        if (response == null || !response.has("status")) {
            retryRequest(false, request);
            return;
        }
        int statusCode = response.optInt("status");
        String codeStr = String.valueOf(statusCode);
        // Any status whose decimal text starts with 1 or 2, such as 1002 or 200, ends the attempt
        // as a failure. A negative status or one starting with 3 to 9 falls through and is retried
        // unless it is 0 with data.
        if (codeStr.startsWith("1") || codeStr.startsWith("2")) {
            notifyFailure(statusCode, request);
            return;
        }

        if (response.has("data")) {
            JSONObject data = response.optJSONObject("data");
            if (data != null && data.length() != 0) {
                // Only status 0 with a non-empty data object is accepted, and only if
                // extractUserData returns a non-null result.
                if (codeStr.equals("0")) {
                    data = AppUtil.extractUserData(data);
                    if (data == null) {
                        retryRequest(false, request);
                    } else {
                        this.handleAttribution(data);
                    }
                } else {
                    retryRequest(false, request);
                }
            } else {
                retryRequest(false, request);
            }
        } else {
            retryRequest(false, request);
        }
    }

    /**
     * Adds the listener and restores any cached attribution data.
     *
     * @param listener The AttributionListener to be notified of the attribution data retrieval.
     */
    public void registerListener(AttributionListener listener) {
        // Null listeners are also added; every notify loop skips null entries.
        listeners.add(listener);
        String cache = SharedPrefManager.getInstance().getString("attribution_cache", "");
        // Cached data is loaded but not delivered here; requestAttribution later hands it to every
        // listener without sending a request.
        if (!TextUtils.isEmpty(cache)) {
            try {
                attributionData = new JSONObject(cache);
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "AttributionManager init error", e);
            }
        }
    }

    public final void logRequestDuration(NetworkRequest<?> request, boolean isFailed) {
        if (request != null) {
            try {
                EventRecord.create(20023)
                        .putString("request_type", request.getNetworkStack().getType() == 2 ? "http" : "socket")
                        .putString("user_domain", request.getNetworkStack().getBaseUrl())
                        .putLong("api_request_duration", isFailed ? -1L : request.getNetworkTime())
                        .putString("function_name", "requestAttribution()")
                        .report();
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "logRecordConsume", e);
            }
        }
    }

    public final void logFailure(int code, NetworkRequest<?> request) {
        try {
            String requestType = "socket";
            // When the request or its stack is missing, as with failure 1004 whose request is
            // null, the type falls back to http.
            if (ObjectUtils.isNull(request) || ObjectUtils.isNull(request.getNetworkStackManager()) || ObjectUtils.isNull(request.getNetworkStack()) ||
                    request.getNetworkStack().getType() == 2) {
                requestType = "http";
            }
            EventRecord.create(20009)
                    .putString("request_type", requestType)
                    .putString("record_msg", "get attribution failed,errorCode:" + code)
                    .putString("class_name", "AttributionManager")
                    .putString("function_name", "AttributionFailed()")
                    .report();
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "logRecordFailed", e);
        }
    }

    // Request for attribution data from the server
    public void requestAttribution(boolean polling) {
        Logger.debug(TAG, "Attribution: " + (attributionData == null ? "not exist" : attributionData) + ",polling:" + polling);
        if (attributionData != null) {
            // These calls do not check or set notified, so each call with stored data delivers it
            // again to every listener.
            for (AttributionListener listener : listeners) {
                if (listener != null) {
                    listener.onSuccess(attributionData);
                }
            }
            return;
        }
        int timeout = SettingManager.getInstance().getInt("attValidity", 15);
        long firstRequestTime = SharedPrefManager.getInstance().getLong("first_request_attr_time", 0L);
        // The validity setting is in days. With the default of 15, failure 1004 is reported once
        // more than 15 × 86,400,000 = 1,296,000,000 ms have passed since the first request. The
        // 24L keeps the product in long arithmetic.
        if (firstRequestTime > 0 && System.currentTimeMillis() - firstRequestTime > timeout * 24L * 60 * 60 * 1000) {
            Logger.debug(TAG, "requestAttribution exceed attValidity: " + timeout);
            notifyFailure(1004, null);
            return;
        }
        try {
            this.polling = polling;
            retryCount++;
            retryLimit = SettingManager.getInstance().getInt("attRetryLimit", 15);
            Pair<JSONObject, String> pair = AttributionBodyBuilder.buildBody();
            requestBody = pair.first;
            signature = pair.second;
            Logger.debug(TAG, "requestAttribution body: " + (requestBody == null ? "null" : requestBody.toString()) + " si: " + signature);
            AttributionRequest request = buildRequest();
            // The first request passes false, so it may use TCP.
            request.setRequestOptions(buildRetryPolicy(false));
            RequestQueue.getInstance().add(request);
            // 存储第一次请求获取归因的时间
            if (firstRequestTime <= 0) {
                SharedPrefManager.getInstance().putLong("first_request_attr_time", System.currentTimeMillis());
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "AttributionManager requestAttribution error", e);
        }
    }
}
