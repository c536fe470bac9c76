/*
 * Asks the server once for a deferred deeplink and races that request against a one-second timer
 * that shares the request's id. The request's success and error listeners lead to handleResponse
 * and handleError. Each of these first cancels the timer, then returns quietly if the timeout
 * already fired or the request was canceled, and otherwise sets resultCode and reports to the
 * Callback. onTimeout sets timeoutFlag, cancels queued requests carrying the id, and reports a
 * timeout failure if the request was indeed canceled. resultCode and turlId stay on the singleton
 * for later reads through the getters.
 */
package app.tracking3;

import android.text.TextUtils;
import android.util.Pair;

import app.network.RequestQueue;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import app.tracking2.Logger;
import app.tracking2.ObjectUtils;
import app.tracking2.SolarEngineUtils;

import app.network.NetworkRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class DeferredDeeplinkManager {
    public static final String TAG = "DeferredDeeplinkManager";
    /**
     * Delay of the timeout timer, in milliseconds.
     */
    public static final long TIMEOUT_MS = 1000;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built manager.
     */
    public static volatile DeferredDeeplinkManager instance;

    /**
     * Fixed for the singleton's life, so every request and timer it starts share this id; both the
     * timer cancel and the queue cancel match on it.
     */
    public final String requestId = UUID.randomUUID().toString();
    /**
     * Set only by onTimeout and cleared at the start of each request; the two handlers check it so
     * a late response adds no second callback after a timeout.
     */
    public final AtomicBoolean timeoutFlag = new AtomicBoolean(false);

    /**
     * -1 after an error or exception, -2 after a timeout, otherwise the network time of the
     * successful response cast to int.
     */
    public int resultCode;
    /**
     * Written only when a successful response carries a non-empty turl_id.
     */
    public String turlId;

    public static DeferredDeeplinkManager getInstance() {
        if (instance == null) {
            synchronized (DeferredDeeplinkManager.class) {
                if (instance == null) {
                    instance = new DeferredDeeplinkManager();
                }
            }
        }
        return instance;
    }

    public interface Callback {
        void onSuccess(int code, JSONObject json);
        void onFailure(int code, int errorCode);
    }

    public void requestDeferredDeeplink(Callback callback) {
        Logger.debug(TAG, "request deferred deeplink");

        Map<String, String> headers = SolarEngineUtils.buildCommonParams();
        // The pair's first element is sent as the JSON body and its second as the Sig header.
        Pair< JSONObject, String> bodyAndSig = SolarEngineUtils.composeBody();
        headers.put("Sig",bodyAndSig.second);

        DeferredDeeplinkRequest request = buildRequest(headers, bodyAndSig.first, callback);

        Logger.debug(TAG, "start request: body = " + bodyAndSig.first.toString());
        Logger.debug(TAG, "start request: si = " + bodyAndSig.second);

        // Cleared before queueing, so a timeout left over from an earlier request does not silence
        // this one's result.
        timeoutFlag.set(false);

        // The tag lets the cancelAll predicate in onTimeout find this request.
        request.setTag(requestId);
        RequestQueue.getInstance().add(request);

        // The handler calls SdkCore's timer scheduler to cancel this id, so the timeout runs only
        // if no result arrives within TIMEOUT_MS.
        SdkCore.getInstance().getTimerScheduler().scheduleOnceWithId(requestId, TIMEOUT_MS, tag -> {
            onTimeout(request, callback, tag);
        });
    }

    public final DeferredDeeplinkRequest buildRequest(Map<String, String> headers, JSONObject requestBody, Callback callback) {
        DeferredDeeplinkRequest request = new DeferredDeeplinkRequest(
                requestBody,
                (error, requestInstance) -> onRequestError(callback, error, requestInstance),
                (response, requestInstance) -> onRequestSuccess(callback, response, requestInstance)
        );
        // Caching and retrying are both switched on; the retry count comes from the request's own
        // retry policy.
        request.setShouldCache(true);
        request.setShouldRetry(true);
        request.setHeaders(headers);
        request.setParams(Collections.emptyMap());
        return request;
    }

    public final void onRequestError(Callback callback, VolleyError error, NetworkRequest<?> requestInstance) {
        handleError(error, callback, requestInstance);
    }

    public final void onRequestSuccess(Callback callback, JSONObject response, NetworkRequest<?> requestInstance) {
        handleResponse(response, callback, requestInstance);
    }

    public final void onTimeout(DeferredDeeplinkRequest request, Callback callback, String tag) {
        timeoutFlag.set(true);
        Logger.error(TAG, "deferredDeeplink error: timeout");
        // Cancels every queued request whose tag, as a string, equals the timer's tag, which is
        // the shared requestId.
        RequestQueue.getInstance().cancelAll(req -> TextUtils.equals(tag, String.valueOf(req.getTag())));
        // The -2/1102 failure is reported only if the cancel took effect; the handlers then find
        // timeoutFlag set and stay silent.
        if (request.isCanceled()) {
            resultCode = -2;
            callback.onFailure(-2, 1102);
        }
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getTurlId() {
        return turlId;
    }

    public final void handleError(VolleyError error, Callback callback, NetworkRequest<?> requestInstance) {
        try {
            // Cancel the timer before anything else, so it cannot fire and report a timeout after
            // this result.
            SdkCore.getInstance().getTimerScheduler().cancel(requestId);

            if (timeoutFlag.get()) {
                Logger.debug(TAG, "handlerError break: timeout");
                return;
            }
            if (requestInstance.isCanceled()) {
                Logger.debug(TAG, "handlerError break: canceled");
                return;
            }

            // Logs the raw response bytes when the server answered, or else the error object
            // itself.
            Logger.error(TAG, "deferredDeeplink error: msg = " + (error.networkResponse == null
                    ? error
                    : Arrays.toString(error.networkResponse.data)));

            if (error.networkResponse != null) {
                int networkResponseCode = error.networkResponse.statusCode;
                Logger.error(TAG, "deferredDeeplink error: data = "+Arrays.toString(error.networkResponse.data));
                Logger.error(TAG, "deferredDeeplink error: code = " + networkResponseCode);
            }

            // A parse error maps to 1101 and any other error to 1104; both set resultCode to -1.
            if (error instanceof ParseError) {
                resultCode = -1;
                callback.onFailure(-1, 1101);
                return;
            }

            resultCode = -1;
            callback.onFailure(-1, 1104);

        } catch (Exception e) {
            resultCode = -1;
            callback.onFailure(-1, 1101);

            Logger.error(TAG, "onErrorResponse Exception: " + e);
        }
    }

    public final void handleResponse(JSONObject response, Callback callback, NetworkRequest<?> requestInstance) {
        try {
            SdkCore.getInstance().getTimerScheduler().cancel(requestId);

            if (timeoutFlag.get()) {
                Logger.debug(TAG, "handlerResponse break: timeout");
                return;
            }

            if (requestInstance.isCanceled()) {
                Logger.debug(TAG, "handlerResponse break: canceled");
                return;
            }

            // On success the result code is the measured network time, so a 250 ms round trip
            // passes 250 to the callback.
            resultCode = (int) requestInstance.getNetworkTime();
            Logger.debug(TAG, "handlerResponse duration: " + resultCode);
            Logger.debug(TAG, "handlerResponse success: " + response.toString());
            // optInt yields 0 for a missing status, so only an explicit non-zero value fails: 100
            // gives 1105 and any other value gives 1104.
            int status = response.optInt("status");
            if (status != 0) {
                if (status == 100) {
                    callback.onFailure(resultCode, 1105);
                } else {
                    callback.onFailure(resultCode, 1104);
                }
                return;
            }
            // A missing or false sedp_status fails with 1106, as does a missing data object below.
            boolean sedpStatus = response.optBoolean("sedp_status");
            if (!sedpStatus) {
                callback.onFailure(resultCode, 1106);
                return;
            }
            JSONObject data = response.optJSONObject("data");
            if (ObjectUtils.isNull(data)) {
                callback.onFailure(resultCode, 1106);
                return;
            }
            // getString throws if any of the three keys is absent; the catch then resets
            // resultCode to -1 and reports 1101.
            String sedpLink = data.getString("sedp_link");
            String tulrId = data.getString("turl_id");
            String sedpUrlScheme = data.getString("sedp_urlscheme");
            // The result object carries only the non-empty fields, so a response with an empty
            // sedp_urlscheme leaves that key out.
            JSONObject deeplinkResult = new JSONObject();
            if (ObjectUtils.isNotEmpty(sedpLink)) {
                deeplinkResult.put("sedp_link", sedpLink);
            }
            if (ObjectUtils.isNotEmpty(tulrId)) {
                // Kept on the singleton so getTurlId can return it after the callback.
                turlId = tulrId;
                deeplinkResult.put("turl_id", tulrId);
            }
            if (ObjectUtils.isNotEmpty(sedpUrlScheme)) {
                deeplinkResult.put("sedp_urlscheme", sedpUrlScheme);
            }
            callback.onSuccess(resultCode, deeplinkResult);

        } catch (Exception e) {
            resultCode = -1;
            callback.onFailure(-1, 1101);
            Logger.error(TAG, "onResponse Exception: " + e);
        }
    }

}
