/*
 * Abstract sender with one method, implemented by HttpNetworkStack; the queue calls it once per
 * attempt and passes an empty extra-header map.
 */
package app.network2;

import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.Map;

import app.network.NetworkRequest;

/**
 * Sends one attempt of a request to the request's current stack and returns the raw reply.
 */
public abstract class BaseNetworkStack {

    public abstract HttpResponse executeRequest(NetworkRequest<?> request, Map<String, String> additionalHeaders) throws IOException;
}
