/*
 * Sends a request over the socket transport instead of HTTP. The URL, headers and body are wrapped
 * in one JSON envelope and passed to SocketTransport, which connects to the stack's base URL as
 * host on its socketPort.
 */
package app.network2;

import android.text.TextUtils;

import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.NetworkRequest;
import app.tracking2.Logger;

public class SocketNetworkStack extends BaseNetworkStack {

    /**
     * Entries whose key or value is null or empty are skipped, and a null map gives an empty
     * object. A JSONException stops the loop and is only logged, so the entries already put stay.
     */
    public static JSONObject toJson(Map<String, String> map) {

        JSONObject json = new JSONObject();

        if (map != null) {
            try {
                for (Map.Entry<String, String> entry : map.entrySet()) {

                    String k = entry.getKey();
                    String v = entry.getValue();

                    if (TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) {
                        continue;
                    }

                    json.put(k, v);

                }
            } catch (JSONException e) {
                Logger.error("Volley", "create request json error");
            }
        }

        return json;

    }

    @Override
    public HttpResponse executeRequest(NetworkRequest<?> request, Map<String, String> additionalHeaders) throws IOException {
        NetworkStackManager.NetworkStack stack = request.getNetworkStack();

        String link = stack.getUrl();
        String host = stack.getBaseUrl();
        String path = stack.getPath();
        int port = stack.getSocketPort();
        Logger.debug("Volley", "executeRequest by socket host = " + host + " query = " + path + " port = " + port + " url = " + link);

        JSONObject json = new JSONObject();

        // The envelope holds URI (the full URL from getUrl), Method (always "post"), Header and
        // Data. Data is the body bytes decoded in the platform default charset. Any failure here,
        // such as a null body, becomes an IOException with a fixed message.
        try {
            byte[] body = request.getBody();
            json.put("URI", link);
            json.put("Method", "post");
            json.put("Header", toJson(request.getHeaders()));
            json.put("Data", new String(body));

        } catch (Exception e) {
            Logger.error("Volley", "create request json error: " + e.getMessage());
            throw new IOException("The JSON data is illegal");
        }

        // The stack timeout becomes the read timeout, and the envelope is sent with compression
        // requested.
        return (new SocketTransport(host, port, request.getNetworkStack().getTimeout())).send(json.toString().getBytes(), true);
    }
}
