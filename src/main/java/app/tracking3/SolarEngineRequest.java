/*
 * Sends a JSON object as a request body and turns the reply bytes back into a JSON object for a
 * listener. Callers set headers and params before the request runs. getBody encodes the body on
 * first use and keeps the bytes. parseNetworkResponse makes either a success or a ParseError
 * result, and deliverResponse passes a parsed object, with this request, to the success listener.
 */
package app.tracking3;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

import app.network.NetworkRequest;
import app.network.NetworkResult;

import org.json.JSONObject;

/**
 * A request whose body is a JSON object and whose reply is parsed as one. Subclasses give the
 * stacks and the retry policy.
 */
public abstract class SolarEngineRequest extends NetworkRequest<JSONObject> {

    private final JSONObject requestBody;
    private final NetworkResult.Listener<JSONObject> listener;
    /**
     * Stays null until setHeaders runs, and getHeaders then returns null.
     */
    private Map<String, String> headers;
    private Map<String, String> params;
    private byte[] bodyBytes;

    public SolarEngineRequest(JSONObject requestBody, NetworkResult.ErrorListener errorListener,
                              NetworkResult.Listener<JSONObject> listener) {
        super(errorListener);
        this.requestBody = requestBody;
        this.listener = listener;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public byte[] getBody() {
        // Encoded once, so every attempt sends the same bytes.
        if (bodyBytes == null && requestBody != null) {
            // getBytes() with no argument uses the platform's default charset, while the reply
            // side falls back to utf-8.
            bodyBytes = requestBody.toString().getBytes();
        }
        return bodyBytes;
    }

    @Override
    public NetworkResult<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type header; with none declared it is
            // utf-8.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // The cache entry is built from the response's HTTP caching headers.
            return NetworkResult.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return NetworkResult.error(new ParseError(e));
        }
    }

    @Override
    public void deliverResponse(JSONObject response) {
        // With no listener the parsed object is dropped without notice.
        if (listener != null) {
            listener.onResponse(response, this);
        }
    }
}
