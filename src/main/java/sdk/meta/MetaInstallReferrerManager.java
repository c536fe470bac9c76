/*
 * Reads install referrer data through a content provider and hands it to a ReferrerCallback. One
 * shared manager is held by the nested InstanceHolder class. fetchReferrer tries three provider
 * authorities in a fixed order and queries the first that resolves for the row under the given app
 * ID. It then builds a JSON object from the row's install_referrer, is_ct and actual_timestamp
 * columns. Each failure or success path reports through the callback when one is given, and the
 * cursor is closed in finally.
 */
package sdk.meta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class MetaInstallReferrerManager {
    public static final String TAG = "SESDK.MetaInstallReferrerManager";

    public static MetaInstallReferrerManager getInstance() {
        return InstanceHolder.get();
    }

    /**
     * The JVM initializes INSTANCE when this class is first used, which yields one shared instance
     * without explicit locking.
     */
    public static final class InstanceHolder {
        public static final MetaInstallReferrerManager INSTANCE = new MetaInstallReferrerManager();

        public static MetaInstallReferrerManager get() {
            return INSTANCE;
        }
    }

    /**
     * Every logDebug call in fetchReferrer is gated on isDebugPut by the caller, while logError is
     * always written.
     */
    public void logDebug(String tag, String text) {
        Log.d(tag, text);
    }

    public void logError(String tag, String text) {
        Log.e(tag, text);
    }

    // 获取 Meta 归因
    // appId: meta 应用 ID
    // isDebugPut: 是否输出调试日志
    @SuppressLint("LongLogTag")
    public void fetchReferrer(
            Context context, String appId, boolean isDebugPut, ReferrerCallback callback) {
        if (context == null) {
            logError(TAG, "getMetaInstallReferrer failed, context is invalid!");
            if (callback != null) {
                callback.onFailure("Context is null!!");
            }
            return;
        }

        Cursor cursor = null;
        try {
            if (isDebugPut) logDebug(TAG, "start resolveContentProvider!");
            String[] projection = {"install_referrer", "is_ct", "actual_timestamp"};
            Uri providerUri = null;
            if (context.getPackageManager()
                            .resolveContentProvider(
                                    "com.facebook.katana.provider.InstallReferrerProvider", 0)
                    != null) {
                providerUri =
                        Uri.parse(
                                "content://com.facebook.katana.provider.InstallReferrerProvider/"
                                        + appId);

            } else if (context.getPackageManager()
                            .resolveContentProvider(
                                    "com.instagram.contentprovider.InstallReferrerProvider", 0)
                    != null) {
                providerUri =
                        Uri.parse(
                                "content://com.instagram.contentprovider.InstallReferrerProvider/"
                                        + appId);

            } else if (context.getPackageManager()
                            .resolveContentProvider(
                                    "com.facebook.lite.provider.InstallReferrerProvider", 0)
                    != null) {
                providerUri =
                        Uri.parse(
                                "content://com.facebook.lite.provider.InstallReferrerProvider/"
                                        + appId);
            }
            // None of the three authorities resolved on this device.
            if (providerUri == null) {
                if (isDebugPut) logDebug(TAG, "resolve providerUri failed!");
                if (callback != null) {
                    callback.onFailure("Can not resolve ContentProvider!!");
                }
                return;
            }
            if (isDebugPut) logDebug(TAG, "resolve providerUri success!");
            cursor = context.getContentResolver().query(providerUri, projection, null, null, null);
            // moveToFirst also returns false for an empty result, so zero rows count as failure;
            // only the first row is read.
            if (cursor == null || !cursor.moveToFirst()) {
                logError(TAG, "resolve content resolver failed!");
                if (callback != null) {
                    callback.onFailure("Cursor is null or invalid!!");
                }
                return;
            }
            if (isDebugPut) logDebug(TAG, "resolveContentProvider success!");
            // Columns are looked up by name, so their order in projection does not matter.
            int idx_url = cursor.getColumnIndex("install_referrer");
            int idx_time = cursor.getColumnIndex("actual_timestamp");
            int idx_ct = cursor.getColumnIndex("is_ct");
            long actual_timestamp = cursor.getLong(idx_time);
            int isCt = cursor.getInt(idx_ct);
            String referrer = cursor.getString(idx_url);
            if (callback != null) {
                // A null or empty referrer is reported as a failure with the same text as a bad
                // cursor.
                if (TextUtils.isEmpty(referrer)) {
                    if (isDebugPut) logDebug(TAG, "meta install referrer is empty!");
                    callback.onFailure("Cursor is null or invalid!!");
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("is_ct", isCt);
                    jsonObject.put("actual_timestamp", actual_timestamp);
                    jsonObject.put("install_referrer", referrer);
                    if (jsonObject.length() > 0) {
                        callback.onSuccess(jsonObject);
                    } else {
                        if (isDebugPut)
                            logDebug(TAG, "meta install referrer result length < 0!!");
                        callback.onFailure("result length < 0!!");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from resolving, querying, reading or building the JSON becomes a
            // failure that carries the exception's text.
            if (callback != null) {
                callback.onFailure("Get install referrer cause exception, info:" + e);
            }
        } finally {
            // This runs on every path after the query, including the early returns, so an opened
            // cursor is always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
