/*
 * Sends one batch of events through a request queue and turns the result into a callback on the
 * listener. report() stores the batch and then builds a ReportRequest, whose error and response
 * callbacks are bound to that batch. It then enqueues the request. Later, onReportError or
 * onReportResponse calls onReportSuccess or onReportFailure. Every failure passes code 0 and a
 * text message. Both handlers read the listener field when they run, so the listener set at that
 * moment is the one that is told.
 */
package app.tracking;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import app.network.NetworkRequest;
import app.network.RequestQueue;

import org.json.JSONArray;
import org.json.JSONObject;

import app.tracking2.Logger;

public class ReportRequester {
    public static final String TAG = "ReportManager";
    /**
     * The batch of the latest report() call. Each request's callbacks keep the batch it was built
     * with, so a later call does not change whose result they report.
     */
    public ReportCallback listener;
    public ReportBatch task;

    /** 上报错误回调，通知监听器上报失败 */
    public final void onReportError(VolleyError error, NetworkRequest request, ReportBatch task) {
        // Arrays.toString shows the body here as a list of byte numbers. The failure text built
        // below turns the same bytes into a string instead.
        Logger.debug(TAG, "report error: " + "error name = " + error.getClass().getSimpleName()
                + " ,statusCode = " + (error.networkResponse == null ? "null" :
                error.networkResponse.statusCode) + " ,message = " + error.getMessage() + " " +
                ",response = " + (error.networkResponse == null ? "null" : Arrays.toString
                (error.networkResponse.data)));

        // A network type of 2 is labelled http and any other type socket. A null network info
        // gives unKnown.
        String requestType = request.getNetworkStack() == null ? "unKnown" : (request
                .getNetworkStack()
                .getType() == 2 ? "http" : "socket");
        String log = "error type = " + error.getClass().getSimpleName() + " ,request type = " + requestType;
        NetworkResponse response = error.networkResponse;
        // With no network response, the failure text has only the error class and the request
        // type.
        if (response != null) {
            Map<String, String> headers = response.headers;
            // Null headers become an empty map, so the entrySet call below has something to read.
            if (headers == null) {
                headers = Collections.emptyMap();
            }

            int statusCode = response.statusCode;

            byte[] data = response.data;
            // A null body is logged as empty. new String uses the platform default charset.
            if (data == null) {
                data = "".getBytes();
            }
            String s = new String(data);
            // For example, a 500 with one header and the body "x" adds " ,statusCode = 500
            // ,headers = [k=v] ,response = x".
            log += " ,statusCode = " + statusCode + " ,headers = " + Arrays.toString(headers.entrySet().toArray()) + " ,response = " + s;

        }
        if (listener != null){
            // The error code is always 0. Details travel only in the log text.
            listener.onReportFailure(task, 0, log);
        }
    }

    /**
     * 网络数据响应成功后，调用此方法处理响应结果
     *
     * <p>若响应中包含 status 字段，通知监听器上报成功；否则通知监听器上报失败
     *
     * @param data 响应数据
     */
    public final void onReportResponse(JSONObject data, NetworkRequest request, ReportBatch task) {
        // The whole response object goes into the debug log before it is checked.
        Logger.debug(TAG, "report response: " + data.toString());
        // Success depends only on the presence of the status key, not its value. For example,
        // {"status":"fail"} still counts as success.
        if (data.has("status")) {
            Logger.debug(TAG, "report response status: " + data.optString("status", "unKnown status"));
            if (listener != null) {
                listener.onReportSuccess(task);
            }
        } else {
            Logger.debug(TAG, "response status is not found, report failed");
            // This uses the same transport labelling as the error path, so the failure message
            // names http, socket or unKnown.
            String requestType = request.getNetworkStack() == null ? "unKnown" : (request
                    .getNetworkStack().
                    getType() == 2 ? "http" : "socket");
            if (listener != null){
                listener.onReportFailure(task, 0, "response status is not found by " + requestType);
            }
        }
    }

    /**
     * Retry, cache and send are all enabled for every report request.
     */
    public final ReportRequest buildRequest(Map<String, String> params, Map<String, String> headers, JSONArray requestBody) {
        // buildRequest reads the task field, so it must run after the field is set, as report()
        // does. The lambdas use this local so the batch stays fixed for the request.
        final ReportBatch batch = task;
        ReportRequest reportRequest = new ReportRequest(requestBody, (error, request) -> onReportError(error, request, batch),
                (data, request) -> onReportResponse(data, request, batch));
        // Retry, cache and send are turned on here, before headers and params are set.
        reportRequest.setShouldRetry(true);
        reportRequest.setShouldCache(true);
        reportRequest.setShouldSend(true);
        reportRequest.setHeaders(headers);
        reportRequest.setParams(params);
        return reportRequest;
    }


    public void report(
            RequestQueue queue,
            ReportBatch task,
            Map<String, String> params,
            Map<String, String> headers,
            JSONArray requestBody) {
        // This is set before buildRequest, which copies it into the request's callbacks.
        this.task = task;
        // Failures from building the request or queue.add are reported with code 0. The message
        // may be null.
        try {
            final ReportRequest request = buildRequest(params, headers, requestBody);
            // add only enqueues the request. The result comes back later through the callbacks
            // bound in buildRequest, not from this call.
            queue.add(request);
        } catch (Exception e) {
            if (CursorUtils.isNotNull(listener)){
                listener.onReportFailure(task, 0, e.getMessage());
            }
        }
    }


    /**
     * The listener can be swapped at any time. Requests already in flight report to whichever
     * listener is set when their callback runs.
     */
    public void setListener(ReportCallback listener) {
        this.listener = listener;
    }
}
