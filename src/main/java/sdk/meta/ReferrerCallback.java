/*
 * Receives the outcome of a referrer fetch: either a JSON result or a failure text.
 */
package sdk.meta;

import org.json.JSONObject;

public interface ReferrerCallback {
    void onSuccess(JSONObject data);

    void onFailure(String info);
}
