/*
 * Configures the network request that fetches remote settings. SettingManager creates it with a
 * JSON body and callbacks, and this class supplies the request's transport stacks, priority and
 * retry policy. Timeouts come from the current settings, converted from seconds to milliseconds.
 */
package settings;

import app.network.DefaultRetryPolicy;
import app.network.NetworkRequest;
import app.network.NetworkResult;
import app.network.RetryPolicy;

import app.network2.NetworkStackManager;

import org.json.JSONObject;

import app.tracking2.SolarEngineUtils;

import app.tracking3.DomainNameManager;
import app.tracking3.SolarEngineRequest;

public class SettingRequest extends SolarEngineRequest {
    public NetworkStackManager requestConfig;
    public RetryPolicy retryPolicy;

    public SettingRequest(JSONObject jsonRequest, NetworkResult.ErrorListener errorListener, NetworkResult.Listener<JSONObject> listener) {
        super(jsonRequest, errorListener, listener);
    }

    @Override
    public NetworkStackManager getNetworkStackManager() {
        // Built on the first call and reused, so timeout or TCP settings that change afterwards do
        // not affect this request.
        if (requestConfig == null) {
            NetworkStackManager.Builder builder = new NetworkStackManager.Builder();
            // settingTimeout is in seconds: 15 gives 15000 ms, while 0 or a negative value falls
            // back to 60000 ms.
            int fetchSettingTimeout = SettingManager.getInstance().getInt("settingTimeout", 60) * 1000;
            NetworkStackManager.NetworkStack networkStack = SolarEngineUtils.createHttpStack(
                    DomainNameManager.TYPE_GLOBAL_INFO, fetchSettingTimeout <= 0 ? 60000 : fetchSettingTimeout
            );
            // Same conversion for tcpTimeout, with 30000 ms as the fallback.
            int tcpTimeout = SettingManager.getInstance().getInt("tcpTimeout", 30) * 1000;
            NetworkStackManager.NetworkStack tcpStack = SolarEngineUtils.createTcpStack(
                    DomainNameManager.TYPE_GLOBAL_INFO,  tcpTimeout <= 0 ? 30000 : tcpTimeout);
            boolean isUseTcp = SolarEngineUtils.isTcpEnabled();
            // Both stacks target the global-info domain type; the boolean is true for the HTTP
            // stack when TCP is disabled and for the TCP stack when it is enabled, so exactly one
            // of them carries true.
            requestConfig = builder.addNetworkStack(networkStack, !isUseTcp).addNetworkStack(tcpStack, isUseTcp)
                    .build();
        }

        return requestConfig;
    }

    @Override
    public NetworkRequest.Priority getPriority() {
        return NetworkRequest.Priority.NORMAL;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // Created on the first call and returned on every later one.
        if (this.retryPolicy == null) {
            this.retryPolicy = new DefaultRetryPolicy(2500, 4, 1.0f);
        }
        return this.retryPolicy;
    }
}
