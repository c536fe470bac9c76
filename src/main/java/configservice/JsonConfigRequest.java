/*
 * Sends a JSON request body to the rule-config endpoint and turns the reply into a JSONObject,
 * which it hands to the listener together with the request itself. The network stack set is built
 * on the first call to getNetworkStackManager and kept in httpConfig. The retry policy is created
 * on the first call to getRetryPolicy and kept in retryPolicy. The serialized body is cached the
 * same way in bodyBytes. Parsing also records the HTTP status code so getStatusCode can report it.
 */
package configservice;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

import app.tracking2.Logger;
import app.tracking2.ObjectUtils;
import app.tracking2.SolarEngineUtils;
import app.tracking3.DomainNameManager;

import app.network.DefaultRetryPolicy;
import app.network.NetworkRequest;
import app.network.NetworkResult;
import app.network.RetryPolicy;

import org.json.JSONObject;

import settings.SettingManager;

import app.network2.NetworkStackManager;

/**
 * <p>
 *     远程配置请求工具类
 */
public class JsonConfigRequest extends NetworkRequest<JSONObject> {

    /**
     * Stays null until the first getRetryPolicy call. It is volatile so the double-checked
     * creation below publishes the policy to other threads.
     */
    public volatile RetryPolicy retryPolicy;
    public final Priority priority = Priority.NORMAL;
    public final JSONObject requestBody;
    public final NetworkResult.Listener<JSONObject> listener;
    public NetworkStackManager httpConfig;
    public Map<String, String> params;
    public byte[] bodyBytes;
    public Map<String, String> headers;
    /**
     * Stays -1 until a response is parsed. It is set before the JSON is built, so a reply with a
     * valid charset but malformed JSON still leaves its real status here.
     */
    public int statusCode = -1;

    public JsonConfigRequest(JSONObject requestBody, NetworkResult.ErrorListener errorListener,
                             NetworkResult.Listener<JSONObject> listener) {
        super(errorListener);
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Override
    public NetworkResult<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type header, and utf-8 is used when
            // none is declared.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            statusCode = response.statusCode;
            return NetworkResult.success(new JSONObject(jsonString),
                                                                HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            Logger.errorWithThrowable("SERequestUtil", "parseNetworkResponse Exception", e);
            // Any failure, such as an unknown charset or malformed JSON, becomes a ParseError. The
            // error listener then runs instead of the success listener.
            return NetworkResult.error(new ParseError(e));
        }
    }

    @Override
    public void deliverResponse(JSONObject response) {
        // With a null listener the parsed response is dropped without notice.
        if (listener != null)
            listener.onResponse(response, this);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public byte[] getBody() {
        // Serialized once and cached, so a retried request sends the same bytes. Changes made to
        // requestBody after the first call are not sent.
        if (bodyBytes == null) {
            bodyBytes = requestBody == null ? null : requestBody.toString().getBytes();
        }
        return bodyBytes;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public NetworkStackManager getNetworkStackManager() {
        // Once built, the same stack set is returned on every later call and the settings are not
        // read again.
        if (ObjectUtils.isNotNull(httpConfig)) {
            return httpConfig;
        }
        //获取TCP设置
        final boolean tcpEnabled = SolarEngineUtils.isTcpEnabled();

        // The setting is in seconds. For example, ruleTimeout 10 gives 10000 ms, while 0 or a
        // negative value falls back to 60000 ms. tcpTimeout below works the same way with a 30000
        // ms default.
        final int timeoutMs = SettingManager.getInstance()
                .getInt("ruleTimeout", 60) * 1000;
        final int rulePolicyTimeoutMs = timeoutMs > 0 ? timeoutMs : 60 * 1000;
        final int tcpTimeout = SettingManager.getInstance()
                .getInt("tcpTimeout", 30) * 1000;
        final int tcpPolicyTimeoutMs = tcpTimeout > 0 ? tcpTimeout : 30 * 1000;

        NetworkStackManager.Builder builder = new NetworkStackManager.Builder();
        NetworkStackManager.NetworkStack networkStackHttp = SolarEngineUtils.createHttpStack(DomainNameManager.TYPE_RULE_CONFIG, rulePolicyTimeoutMs);
        NetworkStackManager.NetworkStack networkStackTcp = SolarEngineUtils.createTcpStack(DomainNameManager.TYPE_RULE_CONFIG, tcpPolicyTimeoutMs);
        // The HTTP stack is flagged !tcpEnabled and the TCP stack tcpEnabled, so exactly one of
        // the two is flagged. If no TCP stack could be created, only the HTTP stack is added and
        // it is flagged true.
        httpConfig = ObjectUtils.isNotNull(networkStackTcp) ?
                builder.addNetworkStack(networkStackHttp, !tcpEnabled)
                        .addNetworkStack(networkStackTcp, tcpEnabled)
                        .build()
                :
                builder.addNetworkStack(networkStackHttp, true)
                        .build();
        return httpConfig;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // Double-checked lazy creation. The lock is on the class, so it is shared by all
        // instances.
        if (retryPolicy == null) {
            synchronized (JsonConfigRequest.class) {
                if (retryPolicy == null) {
                    retryPolicy = new DefaultRetryPolicy(2500, 4, 1f);
                }
            }
        }
        return retryPolicy;
    }

}
