/*
 * Collects device identifiers and the user-agent string, caching each in a volatile field, and for
 * the Android ID and user agent also in shared preferences. The Android ID is read synchronously
 * and limited by an attempt counter that requestAndroidId resets. IMEI and OAID come from
 * StubIdProvider and are kept once non-null. The user agent is fetched asynchronously:
 * getUserAgent posts initUserAgent to the main looper and returns empty until the value lands.
 * Each path that settles it marks the dispatcher's user_agent dependency ready so waiting events
 * can continue.
 */
package app.tracking3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebView;

import app.tracking2.Logger;
import app.tracking2.ObjectUtils;
import app.tracking2.SharedPrefManager;
import app.tracking2.SolarEngineUtils;
import app.tracking2.StubIdProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 设备信息数据请求管理器
 * 管理 Android ID, IMEI, OAID, User Agent 等设备信息的获取和缓存
 */
public final class DeviceInfoManager {
    public static final String TAG = "DeviceInfoManager";
    /**
     * Shared by both counters. Each counter is incremented before the comparison, so at most two
     * real lookups happen per reset.
     */
    public static final int MAX_ATTEMPTS = 3;
    /**
     * Values treated as no ID. A freshly read Android ID is lower-cased with the default locale
     * before this lookup.
     */
    public static final List<String> BLACKLIST_ANDROID_IDS = new ArrayList<String>(){{
        add("9774d56d682e549c");
        add("0123456789abcdef");
        add("0000000000000000");
    }};

    public int androidIdAttempts = 0;
    public volatile String androidId;
    public volatile String imei;
    public volatile String oaid;
    public int userAgentAttempts = 0;
    public volatile String userAgent;
    /**
     * Static, so it covers one pending main-thread lookup across all instances. getUserAgent sets
     * it before posting, and initUserAgent clears it when done.
     */
    public static volatile boolean isRequesting = false;

    /**
     * Runs on the main thread through the posted runnable. It falls back to the system property
     * when the WebView gives nothing, persists the result even when it is empty, and then marks
     * user_agent ready.
     */
    public final void initUserAgent(Context context) {
        userAgent = getWebViewUserAgent(context);
        if (ObjectUtils.isEmpty(userAgent)) {
            userAgent = getSystemUserAgent();
        }
        SharedPrefManager.getInstance().putString("ua", TextUtils.isEmpty(userAgent) ? "" : userAgent);
        SdkCore.getInstance().getEventDispatcher().markReady("user_agent");
        isRequesting = false;
    }

    /**
     * 获取设备的 Android ID
     * Android ID 是设备首次启动时生成的 64 位数字
     *
     * @param context 上下文
     * @return 设备的 Android ID，如果出错则返回空字符串
     */
    @SuppressLint("HardwareIds")
    public synchronized String getAndroidId(Context context) {
        // Returns empty when the config is missing or disables the Android ID, or when
        // SolarEngineUtils is enabled and SdkCore disallows ID reporting. These checks come before
        // the caches, so a cached ID is withheld too.
        if (SdkCore.getInstance().getSdkConfig() != null && SdkCore.getInstance().getSdkConfig().isAndroidIdEnabled()) {
            if (SolarEngineUtils.isEnabled() && !SdkCore.getInstance().canReportIds()) {
                return "";
            }
            if (ObjectUtils.isNotEmpty(this.androidId)) {
                return androidId;
            }
            String cachedId = SharedPrefManager.getInstance().getString("android_id", "");
            if (ObjectUtils.isNotEmpty(cachedId)) {
                androidId = cachedId;
                return androidId;
            }
            if (ObjectUtils.isNull(context)) {
                return "";
            }
            // Example: the first and second uncached calls read the system setting (counter 1,
            // then 2). The third call sees 3, which is not below 3, and returns empty without
            // reading until requestAndroidId resets the counter.
            androidIdAttempts++;
            if (androidIdAttempts < MAX_ATTEMPTS) {
                try {
                    androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (ObjectUtils.isEmpty(androidId)) {
                        androidId = "";
                    }
                    if (BLACKLIST_ANDROID_IDS.contains(androidId.toLowerCase(Locale.getDefault()))) {
                        androidId = "";
                    }
                    // Only a real, unlisted ID is persisted, so an empty result is tried again on
                    // a later call while attempts remain.
                    if (ObjectUtils.isNotEmpty(androidId)) {
                        SharedPrefManager.getInstance().putString("android_id", androidId);
                    }
                } catch (Exception e) {
                    androidId = "";
                }
            } else {
                Logger.debug(TAG, "getAndroidID reached maximum attempts: " + MAX_ATTEMPTS);
                return "";
            }
            return androidId;
        }
        return "";
    }

    /**
     * 获取设备的国际移动设备识别码(IMEI)
     * IMEI 是用于识别设备的唯一号码
     *
     * @param context 上下文
     * @return 设备的 IMEI
     */
    public synchronized String getImei(Context context) {
        // A null from StubIdProvider is not cached, so the next call repeats the lookup. Any
        // non-null value, even an empty one, is kept.
        if (this.imei != null) {
            return this.imei;
        }
        imei = StubIdProvider.getImei(context);
        return imei;
    }

    /**
     * 获取设备的 OAID(匿名设备标识符)
     * OAID 是一种替代 IMEI 的匿名设备标识符方案
     *
     * @param context 上下文
     * @return 设备的 OAID
     */
    public synchronized String getOaid(Context context) {
        if (this.oaid != null) {
            return this.oaid;
        }
        oaid = StubIdProvider.getOaid(context);
        return oaid;
    }

    /**
     * 获取用户代理字符串
     * 未缓存时在主线程异步获取，本次返回空字符串
     *
     * @return 用户代理字符串
     */
    public synchronized String getUserAgent() {
        // Because this is a null check, a value set by initUserAgent, even an empty one, ends all
        // later lookups on this instance.
        if (this.userAgent != null) {
            return this.userAgent;
        }
        String sharedUA = SharedPrefManager.getInstance().getString("ua", "");
        if (ObjectUtils.isNotEmpty(sharedUA)) {
            userAgent = sharedUA;
            Logger.debug(TAG, "getUserAgent from SharedPreference: " + sharedUA);
            SdkCore.getInstance().getEventDispatcher().markReady("user_agent");
            return userAgent;
        }
        Context context = SdkCore.getInstance().getAppContext();
        if (ObjectUtils.isNull(context)) {
            SdkCore.getInstance().getEventDispatcher().markReady("user_agent");
            return "";
        }
        // A lookup is already posted, so the caller gets empty instead of a second WebView being
        // created.
        if (isRequesting) {
            Logger.debug(TAG, "getUserAgent is already requesting, returning empty string");
            return "";
        }
        // On the third call after a reset, no post is made and the dependency is marked ready so
        // events stop waiting.
        userAgentAttempts++;
        if (userAgentAttempts >= MAX_ATTEMPTS) {
            Logger.debug(TAG, "getUserAgent reached maximum attempts: " + MAX_ATTEMPTS);
            SdkCore.getInstance().getEventDispatcher().markReady("user_agent");
            return "";
        }
        isRequesting = true;
        // The posted runnable creates the WebView on the main looper. This call returns empty, and
        // the value arrives later through the field and preferences.
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = () -> initUserAgent(context);
        handler.post(runnable);
        return "";
    }

    /**
     * 获取系统默认的用户代理字符串
     *
     * @return 系统默认的用户代理字符串，如果出错则返回空字符串
     */
    public final String getSystemUserAgent() {
        try {
            // Null becomes empty, so callers only need to test for emptiness.
            String ua = System.getProperty("http.agent");
            Logger.debug(TAG, "getUserAgent from System property: " + ua);
            return ua == null ? "" : ua;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getUserAgent from System property failed", e);
            return "";
        }
    }

    /**
     * 通过 WebView 获取用户代理字符串
     *
     * @param context 上下文
     * @return WebView 用户代理字符串，如果出错则返回空字符串
     */
    public final String getWebViewUserAgent(Context context) {
        try {
            // Creates a throwaway WebView only to read its default user-agent string. Any
            // exception yields empty, which sends initUserAgent to the system property.
            WebView webView = new WebView(context);
            String ua = webView.getSettings().getUserAgentString();
            Logger.debug(TAG, "getUserAgent from WebView: " + ua);
            return ua == null ? "" : ua;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getUserAgent from WebView failed", e);
            return "";
        }
    }

    /**
     * 重置尝试次数并请求 Android ID
     */
    public void requestAndroidId(Context context) {
        Logger.debug(TAG, "requestAndroidID invoked");
        androidIdAttempts = 0;
        getAndroidId(context);
    }

    /**
     * 请求 IMEI 和 OAID
     */
    public void requestIds(Context context) {
        // When SolarEngineUtils is enabled, neither IMEI nor OAID is requested.
        if (SolarEngineUtils.isEnabled()) {
            return;
        }
        Logger.debug(TAG, "requestIE invoked");
        getImei(context);
        getOaid(context);
    }

    /**
     * 重置尝试次数并请求用户代理字符串
     */
    public void requestUserAgent(Context context) {
        Logger.debug(TAG, "requestUserAgent invoked");
        userAgentAttempts = 0;
        getUserAgent();
    }
}
