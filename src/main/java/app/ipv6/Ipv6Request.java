/*
 * A SolarEngineRequest for the IPv6 lookup that supplies its own network stack, retry policy and
 * normal priority. The stack and the policy are both built lazily on first use and then reused for
 * the life of the request object.
 */
package app.ipv6;

import app.network.DefaultRetryPolicy;
import app.network.NetworkRequest;
import app.network.NetworkResult;
import app.network.RetryPolicy;
import app.network2.NetworkStackManager;
import app.tracking3.SolarEngineRequest;
import app.tracking2.SolarEngineUtils;
import org.json.JSONObject;
import settings.SettingManager;

public class Ipv6Request extends SolarEngineRequest {
    private RetryPolicy retryPolicy;
    private NetworkStackManager requestConfig;

    public Ipv6Request(JSONObject body, NetworkResult.ErrorListener errorListener, NetworkResult.Listener<JSONObject> responseListener) {
        super(body, errorListener, responseListener);
    }

    @Override
    public NetworkStackManager getNetworkStackManager() {
        if (this.requestConfig == null) {
            NetworkStackManager.Builder builder = new NetworkStackManager.Builder();
            // The setting is in seconds, so the default 60 becomes 60000 ms; a stored 0 or
            // negative value falls back to 60000.
            int timeout = SettingManager.getInstance().getInt("settingTimeout", 60) * 1000;
            if (timeout <= 0) {
                timeout = 60000;
            }

            this.requestConfig = builder.addNetworkStack(SolarEngineUtils.createHttpStackWithFlag(7, timeout, 0), true).build();
        }

        return this.requestConfig;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        if (this.retryPolicy == null) {
            // Created once per request, so every retry of this request shares the same policy
            // instance.
            this.retryPolicy = new DefaultRetryPolicy(2500, 4, 1.0F);
        }

        return this.retryPolicy;
    }

    @Override
    public NetworkRequest.Priority getPriority() {
        return NetworkRequest.Priority.NORMAL;
    }
}
