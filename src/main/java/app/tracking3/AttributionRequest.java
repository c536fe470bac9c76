/*
 * Attribution request that carries its own network stack manager and builds a default retry policy
 * on demand, with arguments 2500, 0 and 1f.
 */
package app.tracking3;

import app.network.DefaultRetryPolicy;
import app.network.NetworkResult;
import app.network.RetryPolicy;
import app.network2.NetworkStackManager;

import org.json.JSONObject;

public class AttributionRequest extends SolarEngineRequest {

    public NetworkStackManager requestOptions;

    public AttributionRequest(JSONObject jsonObject, NetworkResult.ErrorListener errorListener, NetworkResult.Listener<JSONObject> listener) {
        super(jsonObject, errorListener, listener);
    }

    /**
     * Must be called before the request is queued; otherwise getNetworkStackManager returns null.
     */
    public void setRequestOptions(NetworkStackManager requestOptions) {
        this.requestOptions = requestOptions;
    }

    @Override
    public NetworkStackManager getNetworkStackManager() {
        return requestOptions;
    }

    public RetryPolicy retryPolicy;

    @Override
    public RetryPolicy getRetryPolicy() {
        // Created on the first call and reused afterward.
        if (retryPolicy == null) {
            retryPolicy = new DefaultRetryPolicy(2500, 0, 1f);
        }
        return retryPolicy;
    }
}
