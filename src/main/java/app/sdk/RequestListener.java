/*
 * Callback pair: onSuccess receives a JSONObject, onError an integer error code.
 */
package app.sdk;

import org.json.JSONObject;

public interface RequestListener {
    void onSuccess(JSONObject configuration);

    void onError(int errorCode);
}
