package app.tracking3;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import app.tracking2.Logger;
import app.tracking2.ObjectUtils;

import oaid.OaidManager;

import org.json.JSONObject;

public class AttributionBodyBuilder {

    /**
     * Returns the request body and its HMAC-MD5 hex signature. Only _appkey, _distinct_id,
     * _distinct_id_type and _ts are signed, in that order and joined by "&", for example
     * "_appkey=K&_distinct_id=D&_distinct_id_type=1&_ts=T". _package_type and the device IDs added
     * later are not covered. On an exception the body holds whatever was added so far, and the
     * signature may still be "".
     */
    public static Pair<JSONObject, String> buildBody() {
        JSONObject requestBody = new JSONObject();
        String signature = "";
        try {
            // Initialize a StringBuilder for constructing the string to sign
            StringBuilder stringBuilder = new StringBuilder();

            // Retrieve the SdkCore instance
            SdkCore sdkCore = SdkCore.getInstance();

            // Get the app context and key from the SDK core
            Context appContext = sdkCore.getAppContext();
            String appKey = sdkCore.getAppKey();

            // Add basic information to the JSON object and StringBuilder
            requestBody.put("_appkey", appKey);
            requestBody.put("_package_type", 2);
            stringBuilder.append("_appkey").append("=").append(appKey).append("&");

            // Retrieve the distinct ID and its type from the SdkCore instance
            String distinctId = SdkCore.getInstance().getDeviceIdCache().getDistinctId();
            int distinctIdType = SdkCore.getInstance().getDeviceIdCache().getIdType();
            if (!TextUtils.isEmpty(distinctId)) {
                requestBody.put("_distinct_id", distinctId);
                // The signed string uses the trimmed distinct id while the body keeps it
                // untrimmed, so the two differ when the id has surrounding spaces.
                stringBuilder.append("_distinct_id").append("=").append(distinctId.trim()).append("&");
                requestBody.put("_distinct_id_type", String.valueOf(distinctIdType));
                stringBuilder.append("_distinct_id_type").append("=").append(distinctIdType).append("&");
            }

            // Add the current timestamp to the JSON object and StringBuilder
            long timestamp = System.currentTimeMillis();
            requestBody.put("_ts", String.valueOf(timestamp));
            stringBuilder.append("_ts").append("=").append(timestamp);

            // Sign the query string with the salt
            signature = SecurityUtils.hmacMd5Hex(new String(stringBuilder), SecurityUtils.getSaltA());

            // Check if the SDK can report IDs
            if (SdkCore.getInstance().canReportIds()) {
                // Retrieve the GAID (Google Advertising ID)
                String gaid = SdkCore.getInstance().getGaidManager().getGaid();
                // Add the GAID to the JSON object if it's not empty
                if (ObjectUtils.isNotEmpty(gaid)) {
                    requestBody.put("_gaid", gaid);
                }
                // Retrieve the Android ID from the SdkCore instance
                String androidId = SdkCore.getInstance().getIdProvider().getAndroidId(appContext);
                // Add the Android ID to the JSON object if it's not empty
                if (ObjectUtils.isNotEmpty(androidId)) {
                    requestBody.put("_android_id", androidId);
                }

                // Retrieve the OAID (Open Advertising ID) from the OaidManager
                String oaid = OaidManager.getInstance().resolveOaid();
                // Add the OAID to the JSON object if it's not empty
                if (ObjectUtils.isNotEmpty(oaid)) {
                    requestBody.put("_oaid", oaid);
                }

                // Retrieve the IMEI (International Mobile Equipment Identity) if specified
                if (!TextUtils.isEmpty("")) {
                    String imei = SdkCore.getInstance().getIdProvider().getImei(SdkCore.getInstance().getAppContext());
                    if (!TextUtils.isEmpty(imei)) {
                        requestBody.put("", imei);
                    }
                }

                // Retrieve the second IMEI if specified
                if (!TextUtils.isEmpty("")) {
                    String imei2 = SdkCore.getInstance().getIdProvider().getOaid(SdkCore.getInstance().getAppContext());
                    if (!TextUtils.isEmpty(imei2)) {
                        requestBody.put("imei2", imei2);
                    }
                }
            }
        } catch (Exception e) {
            // Log any exceptions that occur during the process
            Logger.errorWithThrowable("Attribution", "composeBody Exception:", e);
        }
        // Return the JSON object and the signature
        return new Pair<>(requestBody, signature);
    }
}
