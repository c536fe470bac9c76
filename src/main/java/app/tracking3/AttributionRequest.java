package app.tracking3;

import app.network2.NetworkStackManager;
import net.BasicRetryPolicy;
import net.RequestRetryPolicy;
import net.ResponseCallbacks;

import org.json.JSONObject;

/**
 * Carries the network stack chosen for one attempt; the manager builds a new instance per attempt,
 * so the options are not shared.
 */
public class AttributionRequest extends SolarEngineRequest {

    public NetworkStackManager requestOptions;

    public AttributionRequest(JSONObject jsonObject, ResponseCallbacks.ErrorListener errorListener, ResponseCallbacks.Listener<JSONObject> listener) {
        super(jsonObject, errorListener, listener);
    }

    public void setRequestOptions(NetworkStackManager requestOptions) {
        this.requestOptions = requestOptions;
    }

    @Override
    public NetworkStackManager getRequestOptions() {
        return requestOptions;
    }

    public RequestRetryPolicy retryPolicy;

    @Override
    public RequestRetryPolicy getRetryPolicy() {
        // Created on first use and reused for later calls on this request.
        if (retryPolicy == null) {
            retryPolicy = new BasicRetryPolicy(2500, 0, 1f);
        }
        return retryPolicy;
    }
}
