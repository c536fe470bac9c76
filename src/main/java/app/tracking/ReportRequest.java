/*
 * Sends a JSON array as the body of a network request and parses the reply into a JSON object.
 * Headers and params are set after construction, the body bytes are encoded once and cached, a
 * retry policy is created on first use, and a parsed reply is handed to the response listener.
 */
package app.tracking;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;
import java.util.Map;

import app.network.DefaultRetryPolicy;
import app.network.NetworkRequest;
import app.network.NetworkResult;
import app.network.RetryPolicy;

import app.network2.NetworkStackManager;

import org.json.JSONArray;
import org.json.JSONObject;

import app.tracking3.SdkCore;

/**
 * report with http post
 *
 */
public class ReportRequest extends NetworkRequest<JSONObject> {

    public final JSONArray jsonBody;
    public final NetworkResult.Listener<JSONObject> listener;

    /**
     * Null until setParams or setHeaders is called, and the getters return them as they are.
     */
    public Map<String, String> headers;

    public Map<String, String> params;

    public byte[] body;

    public Priority priority = Priority.NORMAL;

    public volatile RetryPolicy retryPolicy;

    public ReportRequest(JSONArray jsonBody,
                         NetworkResult.ErrorListener errorListener,
                         NetworkResult.Listener<JSONObject> responseListener) {
        super(errorListener);
        this.jsonBody = jsonBody;
        this.listener = responseListener;
    }

    @Override
    public NetworkStackManager getNetworkStackManager() {
        return SdkCore.getInstance().getNetworkClient();
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Encoded once with the platform default charset and cached; a null jsonBody yields a null
     * body, which is re-checked on each call.
     */
    @Override
    public byte[] getBody() {
        if (body == null) {
            body = jsonBody == null ? null : jsonBody.toString().getBytes();
        }
        return body;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    /**
     * Double-checked creation: the volatile field publishes the policy, and the lock is shared by
     * all instances through the class object.
     */
    @Override
    public RetryPolicy getRetryPolicy() {
        if (retryPolicy == null) {
            synchronized (ReportRequest.class) {
                if (retryPolicy == null) {
                    // Built from DEFAULT_TIMEOUT_MS, 4 and DEFAULT_BACKOFF_MULT.
                    retryPolicy = new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 4, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                }
            }
        }
        return retryPolicy;
    }

    @Override
    public void deliverResponse(JSONObject response) {
        // With no listener the parsed response is dropped.
        if (listener != null) {
            listener.onResponse(response, this);
        }
    }

    @Override
    public NetworkResult<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Null data becomes a ParseError wrapping an IOException. The charset comes from the
        // response headers with utf-8 as the fallback, and any failure, such as text that is not a
        // JSON object, also becomes a ParseError; success carries the cache headers parsed from
        // the response.
        try {
            byte[] data = response.data;
            if (data == null) {
                return NetworkResult.error(
                        new ParseError(new IOException("The server returns empty data")));
            }
            String jsonText = new String(data, HttpHeaderParser.parseCharset(response.headers,
                    "utf-8"));
            return NetworkResult.success(new JSONObject(jsonText),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return NetworkResult.error(new ParseError(e));
        }
    }
}
