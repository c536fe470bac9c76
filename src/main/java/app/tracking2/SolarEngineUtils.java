/*
 * Static helpers for a tracking SDK: they detect the current process from the ActivityManager
 * list, set the WebView data directory suffix, wrap SQLite transactions and cursors so null or
 * failing calls are tolerated, and build HTTP and TCP network stacks from DomainNameManager
 * addresses and SettingManager timeouts. They also assemble a signed request body and common
 * parameters, copy JSON properties into a SolarEvent and collect attribution ids. Most helpers
 * catch exceptions, log them through Logger and return null, false or "" instead of throwing. The
 * process list from getRunningAppProcesses feeds isMainProcess and getProcessName, and the
 * create*Stack methods feed buildNetworkStackManager.
 */
package app.tracking2;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.network2.NetworkStackManager;
import app.sdk.SdkSource;

import app.tracking3.DomainNameManager;
import app.tracking3.SdkCore;
import app.tracking3.SecurityUtils;
import app.tracking3.SolarEvent;

import app.ipv6.IPv6Manager;
import app.network2.SocketNetworkStack;
import config.UrlConfig;
import oaid.OaidManager;
import settings.SettingManager;

import txattribution.TxAttribution;
import bdattribution.BdAttribution;

/**
 * Has no fields, so each helper depends only on its arguments and on singletons such as SdkCore,
 * SettingManager and DomainNameManager.
 */
public final class SolarEngineUtils {
    /**
     * Constant true; no setting or state is consulted.
     */
    public static boolean isEnabled() {
        return true;
    }

    // Wall-clock time at which the device booted.
    public static long getBootTimeMillis() {
        // Example: if currentTimeMillis is 1,000,000 and elapsedRealtime is 250,000, boot time is
        // 750,000; elapsedRealtime keeps counting through deep sleep, so sleep does not shift the
        // result.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    /**
     * Returns null for a null context, a missing ActivityManager or any exception; isMainProcess
     * and getProcessName treat null like an empty list.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager activityManager = null;
        try {
            // "activity" is the value of Context.ACTIVITY_SERVICE.
            activityManager = (ActivityManager) context.getSystemService("activity");
        } catch (Exception e) {
            Logger.errorWithThrowable("SolarEngineUtils", "getRunningTasks error", e);
        }
        if (activityManager == null) {
            return null;
        }
        try {
            return activityManager.getRunningAppProcesses();
        } catch (Exception e2) {
            Logger.errorWithThrowable("SolarEngineUtils", "getRunningTasks error", e2);
            return null;
        }
    }

    /**
     * An unknown or empty list counts as the main process, so the main-process path is the
     * default. A match needs both pid and name: an entry with the right pid but the name of a
     * secondary process such as "pkg:remote" gives false. An exception during iteration gives
     * false.
     */
    public static boolean isMainProcess(List<ActivityManager.RunningAppProcessInfo> list, int pid, String processName) {
        if (list == null || list.isEmpty()) {
            return true;
        }
        try {
            Iterator<ActivityManager.RunningAppProcessInfo> it = list.iterator();
            while (it.hasNext()) {
                ActivityManager.RunningAppProcessInfo next = it.next();
                if (next.pid == pid && TextUtils.equals(next.processName, processName)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Logger.errorWithThrowable("SolarEngineUtils", "isMainProcess error", e);
            return false;
        }
    }

    /**
     * Returns fallback only when the list is null or empty. When the list exists but has
     * no entry for the pid, or that entry has an empty name, it returns "" rather than the
     * fallback.
     */
    public static String getProcessName(List<ActivityManager.RunningAppProcessInfo> list, int pid, String fallback) {
        if (list == null || list.isEmpty()) {
            return fallback;
        }
        try {
            Iterator<ActivityManager.RunningAppProcessInfo> it = list.iterator();
            while (it.hasNext()) {
                ActivityManager.RunningAppProcessInfo next = it.next();
                // The first entry with a matching pid decides the result; later entries are not
                // examined.
                if (next.pid == pid) {
                    String name = next.processName;
                    return TextUtils.isEmpty(name) ? "" : name;
                }
            }
            return "";
        } catch (Exception e) {
            Logger.errorWithThrowable("SolarEngineUtils", "getProcessName error", e);
            return "";
        }
    }

    public static void setWebViewDataDirectorySuffix(boolean isMainProcess, String suffix) {
        // WebView.setDataDirectorySuffix exists only from API 28. It is skipped when isMainProcess is true.
        // Android rejects it once a WebView has been created in the process, and that exception is
        // caught below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || isMainProcess) {
            return;
        }
        try {
            // Android needs each non-main process that uses WebView to have its own suffix, since
            // processes may not share one WebView data directory.
            WebView.setDataDirectorySuffix(suffix);
        } catch (Exception e) {
            Logger.debugWithThrowable("SolarEngineUtils", "setDataDirectorySuffix  Exception: ", e);
        }
    }

    /**
     * Intended order is beginTransaction, then setTransactionSuccessful once the work succeeds,
     * then endTransaction; if the middle call is skipped, endTransaction rolls the work back.
     */
    public static void beginTransaction(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.beginTransaction();
            } catch (Exception e) {
                Logger.errorWithThrowable("DatabaseManager", "beginTransaction", e);
            }
        }
    }

    public static void setTransactionSuccessful(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.errorWithThrowable("DatabaseManager", "transactionSuccess", e);
            }
        }
    }

    public static void endTransaction(SQLiteDatabase db) {
        // The inTransaction check keeps endTransaction from being called when beginTransaction
        // failed or never ran, which SQLiteDatabase would reject.
        if (db != null && db.inTransaction()) {
            try {
                db.endTransaction();
            } catch (Exception e) {
                Logger.errorWithThrowable("DatabaseManager", "endTransaction", e);
            }
        }
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                // Skips cursors that are already closed, so calling this twice on the same cursor
                // is harmless.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.errorWithThrowable("DatabaseManager", "closeCurse", e);
            }
        }
    }

    /**
     * Constant false; no build flag or setting is read.
     */
    public static boolean isDebugMode() {
        return false;
    }

    /**
     * Returns null when the domain config has no HTTP host. The third constructor argument is
     * fixed at 1 here; createHttpStackWithFlag lets the caller choose it.
     */
    public static NetworkStackManager.NetworkStack createHttpStack(int domainType, int timeoutMs) {
        DomainNameManager.DomainConfig domainConfig = DomainNameManager.getInstance().getConfig(domainType);
        String receiverAddress = domainConfig.getHttpDomain();
        if (TextUtils.isEmpty(receiverAddress)) {
            return null;
        }
        NetworkStackManager.NetworkStack networkStack = new NetworkStackManager.NetworkStack(receiverAddress, domainConfig.getPath(), 1);
        networkStack.setTimeout(timeoutMs);
        return networkStack;
    }

    public static boolean isTcpEnabled() {
        // A missing setting defaults to 1, so TCP counts as enabled; any other stored value, such
        // as 0 or 2, disables it.
        return SettingManager.getInstance().getInt("enableTcp", 1) == 1;
    }

    /**
     * Returns null when the config has no TCP host; otherwise the stack sends through a
     * SocketNetworkStack using the config's host, path and port.
     */
    public static NetworkStackManager.NetworkStack createTcpStack(int domainType, int timeoutMs) {
        DomainNameManager.DomainConfig domainConfig = DomainNameManager.getInstance().getConfig(domainType);
        String tcpAddress = domainConfig.getTcpHost();
        if (TextUtils.isEmpty(tcpAddress)) {
            return null;
        }
        NetworkStackManager.NetworkStack networkStack = new NetworkStackManager.NetworkStack(new SocketNetworkStack(), tcpAddress, domainConfig.getPath(), domainConfig.getPort());
        networkStack.setTimeout(timeoutMs);
        return networkStack;
    }

    /**
     * Same as createHttpStack except the caller's port value goes into the third constructor
     * argument.
     */
    public static NetworkStackManager.NetworkStack createHttpStackWithFlag(int domainType, int timeoutMs, int port) {
        DomainNameManager.DomainConfig domainConfig = DomainNameManager.getInstance().getConfig(domainType);
        String receiverAddress = domainConfig.getHttpDomain();
        if (TextUtils.isEmpty(receiverAddress)) {
            return null;
        }
        NetworkStackManager.NetworkStack networkStack = new NetworkStackManager.NetworkStack(receiverAddress, domainConfig.getPath(), port);
        networkStack.setTimeout(timeoutMs);
        return networkStack;
    }

    // When only one stack is configured it is added on its own; with neither there is nothing to build.
    public static NetworkStackManager buildNetworkStackManager() {
        NetworkStackManager.Builder builder = new NetworkStackManager.Builder();
        boolean tcpEnabled = isTcpEnabled();
        // The setting is in seconds: the default 60 gives 60000 ms, and a stored 0 or negative
        // value falls back to 60000 on the next line.
        int receiverTimeout = SettingManager.getInstance().getInt("receiverTimeout", 60) * 1000;
        NetworkStackManager.NetworkStack httpStack = createHttpStack(DomainNameManager.TYPE_DEBUG_RECEIVER, receiverTimeout <= 0 ? 60000 : receiverTimeout);
        // Same conversion with a 30-second default, so 0 or negative settings become 30000 ms.
        int tcpTimeout = SettingManager.getInstance().getInt("tcpTimeout", 30) * 1000;
        NetworkStackManager.NetworkStack tcpStack = createTcpStack(DomainNameManager.TYPE_DEBUG_RECEIVER, tcpTimeout <= 0 ? 30000 : tcpTimeout);
        // Both stacks use the TYPE_DEBUG_RECEIVER config. When both exist, exactly one gets true
        // as the second argument: TCP when enableTcp is 1, HTTP otherwise.
        if (httpStack != null && tcpStack != null) {
            builder = builder.addNetworkStack(httpStack, !tcpEnabled);
            builder = builder.addNetworkStack(tcpStack, tcpEnabled);
        } else if (tcpStack != null) {
            builder = builder.addNetworkStack(tcpStack, true);
        } else if (httpStack != null) {
            builder = builder.addNetworkStack(httpStack, true);
        } else {
            return null;
        }
        return builder.build();
    }

    // Builds the common request body; the second value is the signature of the app key and timestamp.
    public static Pair<JSONObject, String> composeBody() {
        // Stays "" if an exception occurs before the HMAC is computed, so callers can receive an
        // unsigned body.
        String sign = "";
        JSONObject jSONObject = new JSONObject();
        StringBuilder sb = new StringBuilder();
        try {
            SdkCore sdkCore = SdkCore.getInstance();
            Context context = sdkCore.getAppContext();
            String appKey = sdkCore.getAppKey();
            // The signed string is "_appkey=<key>&_ts=<ts>", or only "_ts=<ts>" when the key is
            // empty; e.g. key "abc" and ts 123 give "_appkey=abc&_ts=123".
            if (ObjectUtils.isNotEmpty(appKey)) {
                jSONObject.put("_appkey", appKey);
                sb.append("_appkey=");
                sb.append(appKey);
                sb.append("&");
            }
            jSONObject.put("_package_type", 2);
            long timestamp = System.currentTimeMillis();
            // _ts goes into the JSON as a string with the same decimal digits that are signed, so
            // the receiver can rebuild the signed string from the body.
            jSONObject.put("_ts", String.valueOf(timestamp));
            sb.append("_ts=");
            sb.append(timestamp);
            // The signature covers only the app key and timestamp; identifiers added below are not
            // part of it.
            sign = SecurityUtils.hmacMd5Hex(new String(sb), SecurityUtils.getSaltB());
            // Advertising id, Android id and OAID are added only when SdkCore allows reporting
            // ids; empty GAID and Android id values are left out.
            if (SdkCore.getInstance().canReportIds()) {
                String gaid = SdkCore.getInstance().getGaidManager().getGaid();
                if (ObjectUtils.isNotEmpty(gaid)) {
                    jSONObject.put("_gaid", gaid);
                }
                String androidId = sdkCore.getIdProvider().getAndroidId(context);
                if (ObjectUtils.isNotEmpty(androidId)) {
                    jSONObject.put("_android_id", androidId);
                }
                jSONObject.put("_oaid", OaidManager.getInstance().resolveOaid());
                if (!TextUtils.isEmpty("")) {
                    String imei = SdkCore.getInstance().getIdProvider().getImei(SdkCore.getInstance().getAppContext());
                    if (!TextUtils.isEmpty(imei)) {
                        jSONObject.put("", imei);
                    }
                }
                if (!TextUtils.isEmpty("")) {
                    String imei2 = SdkCore.getInstance().getIdProvider().getOaid(SdkCore.getInstance().getAppContext());
                    if (!TextUtils.isEmpty(imei2)) {
                        jSONObject.put("imei2", imei2);
                    }
                }
            }
            if (!TextUtils.isEmpty("")) {
                String ipv6Address = IPv6Manager.getInstance().getCachedIpv6();
                if (!TextUtils.isEmpty(ipv6Address)) {
                    jSONObject.put("", ipv6Address);
                }
            }
            // The user agent is added whether or not ids may be reported.
            jSONObject.put("_ua", sdkCore.getIdProvider().getUserAgent());
        } catch (Exception e) {
            Logger.error("SolarEngineUtils", "composeBody Exception:" + e);
        }
        return new Pair<>(jSONObject, sign);
    }

    /**
     * _appkey is always put, even when SdkCore returns null for it. Without an SdkSource,
     * _sdk_type defaults to "android" and _sub_lib_version is left out.
     */
    public static Map<String, String> buildCommonParams() {
        HashMap map = new HashMap();
        map.put("_appkey", SdkCore.getInstance().getAppKey());
        map.put("_lib_version", "1.3.1.1");
        SdkSource sdkSource = SdkCore.getInstance().getSdkSource();
        if (sdkSource != null) {
            map.put("_sdk_type", sdkSource.getSdkType());
            map.put("_sub_lib_version", sdkSource.getSubLibVersion());
        } else {
            map.put("_sdk_type", "android");
        }
        return map;
    }

    public static boolean isNotWritable(SQLiteDatabase db) {
        // The null check comes first so isOpen and isReadOnly are never called on null.
        return db == null || !db.isOpen() || db.isReadOnly();
    }

    /**
     * Valid only when the config is non-null, enabled and has a non-empty base URL; the last two
     * failures are logged, a null config is not.
     */
    public static boolean isCustomDomainValid(UrlConfig urlConfig) {
        if (ObjectUtils.isNull(urlConfig)) {
            return false;
        }
        if (!urlConfig.isEnabled()) {
            Logger.error("SolarEngineUtils", "customDomain getEnable is false");
            return false;
        }
        if (!ObjectUtils.isEmpty(urlConfig.getBaseUrl())) {
            return true;
        }
        Logger.error("SolarEngineUtils", "receiverDomain not found !");
        return false;
    }

    /**
     * Dispatches on the enum ordinal: 0 calls putProperty, 1 calls putCustomProperty and 2 calls
     * putEventProperty. Empty keys are skipped. A null propertyType throws inside the try and is
     * logged. Keys already copied stay on the event if a later key fails.
     */
    public static void mergeProperties(PropertyType propertyType, SolarEvent solarEvent, JSONObject properties) {
        if (solarEvent == null || properties == null) {
            return;
        }
        try {
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                if (!TextUtils.isEmpty(next)) {
                    Object obj = properties.get(next);
                    int ordinal = propertyType.ordinal();
                    if (ordinal == 0) {
                        solarEvent.putProperty(next, obj);
                    } else if (ordinal != 1) {
                        if (ordinal != 2) {
                            Logger.error("SolarEngineUtils", "mergeJSON type error");
                            return;
                        }
                        solarEvent.putEventProperty(next, obj);
                    } else {
                        solarEvent.putCustomProperty(next, obj);
                    }
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("SolarEngineUtils", "mergeJSON error", e);
        }
    }

    /**
     * mergeProperties selects by ordinal, so reordering these constants changes which SolarEvent
     * method receives each type.
     */
    public enum PropertyType {
        PROPERTY,
        CUSTOM_PROPERTY,
        EVENT_PROPERTY;

        PropertyType() {
        }
    }

    /**
     * The two id lookups run outside the try, so exceptions they throw reach the caller. Only
     * non-empty ids are included, so the result can be an empty object; null is returned only on a
     * JSONException.
     */
    public static JSONObject buildAttributionJson(Context context) {
        String txAttributionId = TxAttribution.getAttributionId(context);
        String bdAttributionId = BdAttribution.getAttributionId(context);
        try {
            JSONObject jSONObject = new JSONObject();
            if (!TextUtils.isEmpty(txAttributionId)) {
                jSONObject.put("tx_attribution_id", txAttributionId);
            }
            if (!TextUtils.isEmpty(bdAttributionId)) {
                jSONObject.put("bd_attribution_id", bdAttributionId);
            }
            return jSONObject;
        } catch (JSONException unused) {
            return null;
        }
    }
}
