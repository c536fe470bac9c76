/*
 * Volley request whose result is the response body as a String. The body is decoded with the
 * charset named in the response headers, or with the platform default if that charset is
 * unsupported, and returned with cache data parsed from the same headers. cancel clears the
 * listener under lock. deliverResponse copies the listener under the same lock and calls it
 * outside, so a response that arrives after cancel is dropped. The stack manager is null until
 * setStackManager is called.
 */
package app.network2;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import app.network.NetworkRequest;
import app.network.NetworkResult;

public class StringRequest extends NetworkRequest<String> {
    public final Object lock = new Object();
    public NetworkStackManager stackManager;
    public NetworkResult.Listener<String> listener;

    public StringRequest(NetworkResult.Listener<String> listener, NetworkResult.ErrorListener errorListener) {
        super(errorListener);
        this.listener = listener;
    }

    @Override
    public NetworkResult<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }

        return NetworkResult.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public void deliverResponse(String response) {
        NetworkResult.Listener<String> l;
        synchronized (this.lock) {
            l = this.listener;
        }

        if (l != null) {
            l.onResponse(response, this);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (this.lock) {
            this.listener = null;
        }
    }

    public void setStackManager(NetworkStackManager manager) {
        this.stackManager = manager;
    }

    @Override
    public NetworkStackManager getNetworkStackManager() {
        return this.stackManager;
    }
}
