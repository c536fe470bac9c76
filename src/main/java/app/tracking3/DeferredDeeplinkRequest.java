/*
 * A deferred-deeplink request that builds its network stack and retry policy lazily on first use,
 * then caches and returns the same instances on later calls.
 */
package app.tracking3;

import org.json.JSONObject;

import app.network2.NetworkStackManager;

import app.network.DefaultRetryPolicy;
import app.network.NetworkResult;
import app.network.RetryPolicy;

import app.tracking2.SolarEngineUtils;

public class DeferredDeeplinkRequest extends SolarEngineRequest {
    public RetryPolicy retryPolicy;
    public NetworkStackManager requestConfig;

    public DeferredDeeplinkRequest(JSONObject requestBody, NetworkResult.ErrorListener errorListener, NetworkResult.Listener<JSONObject> successListener) {
        super(requestBody, errorListener, successListener);
    }


    @Override
    public NetworkStackManager getNetworkStackManager() {
        if (requestConfig == null) {
            // The stack is built from the deeplink domain type with a value of 1000 passed to
            // createHttpStack.
            requestConfig = new NetworkStackManager.Builder()
                    .addNetworkStack(SolarEngineUtils.createHttpStack(DomainNameManager.TYPE_DEEPLINK, 1000), true)
                    .build();
        }

        return requestConfig;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        if (retryPolicy == null) {
            // Built with 1000, 1 and 1.0f, and reused on every later call for this request.
            retryPolicy = new DefaultRetryPolicy(1000, 1, 1.0f);
        }

        return retryPolicy;
    }
}
