/*
 * Caches install-attribution data for the process in a lazily created singleton, backed by
 * SharedPrefManager so the values persist across restarts. fetchInstallReferrers starts the Play
 * and Meta requests through InstallReferrerHelper. Their listeners write results into the volatile
 * fields through the static setters, persist them under fixed preference keys, and stop the named
 * timer that was started on the SDK event dispatcher before each request. The getters read memory
 * first, then fall back to the stored preference and cache it, and otherwise return 0 or an empty
 * string, so they can be called before, during or after a fetch.
 */
package app.installreferrer;

import android.content.Context;

import org.json.JSONObject;

import app.tracking2.Logger;
import app.tracking2.ObjectUtils;
import app.tracking2.SharedPrefManager;

import app.tracking3.SdkCore;

/**
 * 安装来源管理类
 * 管理和缓存应用的安装来源信息，包括Google Play和Meta的安装来源
 */
public class InstallReferrerManager {

    // 日志标签
    public final static String LOG_TAG = "InstallReferrerManager";
    // 单例实例
    public static volatile InstallReferrerManager INSTANCE = null;
    // 安装来源信息
    public volatile String referrer;
    // 引用点击时间戳（秒）
    public volatile long referrerClickTimestampSeconds = Long.MIN_VALUE;
    // 安装开始时间戳（秒）
    public volatile long installBeginTimestampSeconds = Long.MIN_VALUE;
    // 服务器端引用点击时间戳（秒）
    public volatile long referrerClickTimestampServerSeconds = Long.MIN_VALUE;
    // 服务器端安装开始时间戳（秒）
    public volatile long installBeginTimestampServerSeconds = Long.MIN_VALUE;
    // 安装版本
    public volatile String installVersion;
    // Meta安装来源数据
    public volatile JSONObject metaReferrerData;


    // 获取单例实例的静态工厂方法
    public static InstallReferrerManager getInstance() {
        // 第一次检查避免同步
        if (INSTANCE == null) {
            // Double-checked locking: because INSTANCE is volatile, a thread that sees it non-null
            // outside the lock also sees a fully constructed manager.
            synchronized (InstallReferrerManager.class) {
                // 第二次检查避免竞态条件
                if (INSTANCE == null) {
                    // 创建新的InstallReferrerManager实例
                    INSTANCE = new InstallReferrerManager();
                }
            }
        }
        return INSTANCE;
    }

    // 获取安装开始时间戳（秒）的方法
    public long getInstallBeginTimestampSeconds() {
        // 如果内存中已有值，直接返回
        if (installBeginTimestampSeconds != Long.MIN_VALUE)
            return installBeginTimestampSeconds;

        // 从SharedPrefManager获取安装开始时间戳
        long storedTimestamp = SharedPrefManager.getInstance().getLong("install_begin_timestamp_seconds",
                Long.MIN_VALUE);
        // 如果获取到有效值，更新内存中的值并返回
        if (storedTimestamp != Long.MIN_VALUE) {
            // Long.MIN_VALUE marks the field as not yet loaded. Caching the stored value lets
            // later calls skip the preference read, while a value absent from preferences yields 0
            // on every call.
            installBeginTimestampSeconds = storedTimestamp;
            return installBeginTimestampSeconds;
        }
        // 否则返回0
        return 0;
    }

    // 获取服务器端安装开始时间戳（秒）的方法
    public long getInstallBeginTimestampServerSeconds() {
        // 如果内存中已有值，直接返回
        if (installBeginTimestampServerSeconds != Long.MIN_VALUE) {
            // Same memory-then-preferences lookup as above, using the key
            // install_begin_timestamp_server_seconds.
            return installBeginTimestampServerSeconds;
        }
        // 从SharedPrefManager获取服务器端安装开始时间戳
        long storedTimestamp = SharedPrefManager.getInstance().getLong("install_begin_timestamp_server_seconds",
                Long.MIN_VALUE);
        // 如果获取到有效值，更新内存中的值并返回
        if (storedTimestamp != Long.MIN_VALUE) {
            installBeginTimestampServerSeconds = storedTimestamp;
            return installBeginTimestampServerSeconds;
        }
        // 否则返回0
        return 0;
    }

    // 获取安装来源信息的方法
    public String getReferrer() {
        // 如果内存中已有值，直接返回
        if (ObjectUtils.isNotEmpty(referrer))
            return referrer;
        // 从SharedPrefManager获取安装来源信息
        String storedReferrer = SharedPrefManager.getInstance().getString("install_referrer", "");
        // 如果获取到非空值，更新内存中的值并返回
        if (ObjectUtils.isNotEmpty(storedReferrer)) {
            // An empty string counts as not loaded, both in memory and in preferences. Each call
            // therefore rereads preferences until a non-empty referrer has been stored; before any
            // fetch, every call reads install_referrer and returns "".
            referrer = storedReferrer;
            return referrer;
        }
        // 否则，返回空字符串
        return "";
    }

    // 获取安装版本的方法
    public String getInstallVersion() {
        // 如果内存中已有值，直接返回
        if (ObjectUtils.isNotEmpty(installVersion))
            return installVersion;
        // 从SharedPrefManager获取安装版本
        String storedVersion = SharedPrefManager.getInstance().getString("install_version", "");
        // 如果获取到非空值，更新内存中的值并返回
        if (ObjectUtils.isNotEmpty(storedVersion)) {
            // Same empty-means-unloaded rule as getReferrer, using the key install_version.
            installVersion = storedVersion;
            return installVersion;
        }
        // 否则，返回空字符串
        return "";
    }

    // 判断是否为Google Play即时安装的方法
    public boolean isGooglePlayInstant() {
        // 从SharedPrefManager获取Google Play即时安装标志
        return SharedPrefManager.getInstance().getBoolean("google_play_instant", false);
    }

    // 获取引用点击时间戳（秒）的方法
    public long getReferrerClickTimestampSeconds() {
        // 如果内存中已有值，直接返回
        if (referrerClickTimestampSeconds != Long.MIN_VALUE)
            return referrerClickTimestampSeconds;
        // 从SharedPrefManager获取引用点击时间戳
        long storedTimestamp = SharedPrefManager.getInstance().getLong("referrer_click_timestamp_seconds",
                Long.MIN_VALUE);
        // 如果获取到有效值，更新内存中的值并返回
        if (storedTimestamp != Long.MIN_VALUE) {
            // Same memory-then-preferences lookup, using the key referrer_click_timestamp_seconds,
            // with 0 when the value is stored nowhere.
            referrerClickTimestampSeconds = storedTimestamp;
            return referrerClickTimestampSeconds;
        }
        // 否则返回0
        return 0;
    }

    // 获取服务器端引用点击时间戳（秒）的方法
    public long getReferrerClickTimestampServerSeconds() {
        // 如果内存中已有值，直接返回
        if (referrerClickTimestampServerSeconds != Long.MIN_VALUE)
            return referrerClickTimestampServerSeconds;
        // 从SharedPrefManager获取服务器端引用点击时间戳
        long storedTimestamp = SharedPrefManager.getInstance().getLong("referrer_click_timestamp_server_seconds",
                Long.MIN_VALUE);
        // 如果获取到有效值，更新内存中的值并返回
        if (storedTimestamp != Long.MIN_VALUE) {
            referrerClickTimestampServerSeconds = storedTimestamp;
            return referrerClickTimestampServerSeconds;
        }
        // 否则返回0
        return 0;
    }

    /**
     * 设置引用来源信息
     */
    public static String setReferrer(InstallReferrerManager manager, String referrer) {
        // Each static setter writes one field of the given manager and returns the value written.
        // None of them persists anything; the fetch callbacks write preferences separately.
        manager.referrer = referrer;
        return referrer;
    }

    /**
     * 设置引用点击时间戳（秒）
     */
    public static long setReferrerClickTimestampSeconds(InstallReferrerManager manager, long timestamp) {
        manager.referrerClickTimestampSeconds = timestamp;
        return timestamp;
    }

    /**
     * 设置安装开始时间戳（秒）
     */
    public static long setInstallBeginTimestampSeconds(InstallReferrerManager manager, long timestamp) {
        manager.installBeginTimestampSeconds = timestamp;
        return timestamp;
    }

    /**
     * 设置服务器端引用点击时间戳（秒）
     */
    public static long setReferrerClickTimestampServerSeconds(InstallReferrerManager manager, long timestamp) {
        manager.referrerClickTimestampServerSeconds = timestamp;
        return timestamp;
    }

    /**
     * 设置服务器端安装开始时间戳（秒）
     */
    public static long setInstallBeginTimestampServerSeconds(InstallReferrerManager manager, long timestamp) {
        manager.installBeginTimestampServerSeconds = timestamp;
        return timestamp;
    }

    /**
     * 设置安装版本信息
     */
    public static String setInstallVersion(InstallReferrerManager manager, String version) {
        manager.installVersion = version;
        return version;
    }

    /**
     * 设置Meta安装来源数据
     */
    public static JSONObject setMetaReferrerData(InstallReferrerManager manager, JSONObject data) {
        // Accepts null, which clears the in-memory Meta data.
        manager.metaReferrerData = data;
        return data;
    }

    /**
     * 获取Google Play安装来源信息
     */
    public final void fetchGpInstallReferrer(Context context) {
        Logger.debug(LOG_TAG, "getGpInstallReferrer start get Google install referrer!");
        // With no context the request is not made, and the timer is stopped even though it was
        // never started here.
        if (ObjectUtils.isNull(context)) {
            Logger.debug(LOG_TAG, "getGpInstallReferrer failed, context is invalid!");
            SdkCore.getInstance().getEventDispatcher()
                .stopTimer("google_install_referrer");
            return;
        }
        // 开始计时Google安装来源获取
        SdkCore.getInstance().getEventDispatcher()
                .startTimer("google_install_referrer", 1000L);

        // The timer is started with 1000L just before the asynchronous request. Every listener
        // path below stops it, so it runs until the request succeeds, fails or proves empty.
        InstallReferrerHelper.connectGoogleReferrer(context,
                new InstallReferrerListener() {
            @Override
            public void onSuccess(InstallReferrerDetails details) {
                Logger.debug(LOG_TAG, "getGpInstallReferrer onGetSuccess");
                // The helper only calls onSuccess with non-null details, but this guard still
                // stops the timer and returns if null ever arrives.
                if (details == null) {
                    Logger.debug(LOG_TAG, "getGpInstallReferrer onGetSuccess info is null return");
                    SdkCore.getInstance().getEventDispatcher()
                            .stopTimer("google_install_referrer");
                    return;
                }
                // 将安装来源信息保存到内存和SharedPreferences
                synchronized (InstallReferrerManager.this) {
                    // Memory and preferences are updated in one block synchronized on the manager,
                    // the same lock the Meta callback takes. The getters read without this lock.
                    setReferrer(InstallReferrerManager.this, details.installReferrer);
                    setReferrerClickTimestampSeconds(InstallReferrerManager.this, details.referrerClickTimestampSeconds);
                    setInstallBeginTimestampSeconds(InstallReferrerManager.this, details.installBeginTimestampSeconds);
                    setReferrerClickTimestampServerSeconds(InstallReferrerManager.this, details.referrerClickTimestampServerSeconds);
                    setInstallBeginTimestampServerSeconds(InstallReferrerManager.this, details.installBeginTimestampServerSeconds);
                    setInstallVersion(InstallReferrerManager.this, details.installVersion);
                    // Preferences mirror the memory fields under the keys the getters read.
                    // google_play_instant is only persisted, because it has no memory field.
                    SharedPrefManager.getInstance().putString("install_referrer", details.installReferrer);
                    SharedPrefManager.getInstance().putLong("referrer_click_timestamp_seconds", details.referrerClickTimestampSeconds);
                    SharedPrefManager.getInstance().putLong("install_begin_timestamp_seconds", details.installBeginTimestampSeconds);
                    SharedPrefManager.getInstance().putLong("referrer_click_timestamp_server_seconds", details.referrerClickTimestampServerSeconds);
                    SharedPrefManager.getInstance().putLong("install_begin_timestamp_server_seconds", details.installBeginTimestampServerSeconds);
                    SharedPrefManager.getInstance().putString("install_version", details.installVersion);
                    SharedPrefManager.getInstance().putBoolean("google_play_instant", details.googlePlayInstant);
                }
                // 停止计时Google安装来源获取
                SdkCore.getInstance().getEventDispatcher()
                        .stopTimer("google_install_referrer");
            }

            @Override
            public void onFailed(String errMsg) {
                // A failure leaves previously cached and stored values unchanged.
                Logger.debug(LOG_TAG, "getGpInstallReferrer onGetFailed errMsg:" + errMsg);
                // 停止计时Google安装来源获取
                SdkCore.getInstance().getEventDispatcher()
                        .stopTimer("google_install_referrer");

            }
        });
    }

    /**
     * 获取Meta安装来源信息
     */
    public final void fetchMetaInstallReferrer(Context context) {
        Logger.debug(LOG_TAG, "getMetaInstallReferrer start get meta install referrer.");
        // Same null-context handling as the Play fetch: the timer is stopped and nothing is
        // requested.
        if (ObjectUtils.isNull(context)) {
            Logger.debug(LOG_TAG, "getMetaInstallReferrer failed, context is invalid!");
            SdkCore.getInstance().getEventDispatcher()
                .stopTimer("meta_install_referrer");
            return;
        }
        // The Meta app id comes from the SDK config. An empty id stops the timer and skips the
        // request.
        String fbAppId = SdkCore.getInstance().getSdkConfig().getFbAppId();
        if (ObjectUtils.isEmpty(fbAppId)) {
            Logger.debug(LOG_TAG, "getMetaInstallReferrer failed, fbAppID is invalid!");
            SdkCore.getInstance().getEventDispatcher()
                .stopTimer("meta_install_referrer");
            return;
        }
        SdkCore.getInstance().getEventDispatcher()
                .startTimer("meta_install_referrer", 1000L);
        // The timer is started only after both checks pass, and both listener paths stop it.
        InstallReferrerHelper.connectMetaReferrer(context, fbAppId, new MetaInstallReferrerListener() {
            @Override
            public void onSuccess(JSONObject data) {
                // The JSON is persisted as its string form under meta_install_referrer only when
                // non-null, while the memory field is set even for null. getMetaReferrerData reads
                // only the memory field and never this preference.
                if (null != data) {
                    SharedPrefManager.getInstance().putString("meta_install_referrer", data.toString());
                }
                Logger.debug(LOG_TAG, "getMetaInstallReferrer onGetSuccess");
                synchronized (InstallReferrerManager.this) {
                    setMetaReferrerData(InstallReferrerManager.this, data);
                }
                // 停止计时Meta安装来源获取
                SdkCore.getInstance().getEventDispatcher()
                        .stopTimer("meta_install_referrer");
            }

            @Override
            public void onFailed(String errMsg) {
                // A failure keeps whatever metaReferrerData was set earlier.
                Logger.debug(LOG_TAG, "getMetaInstallReferrer onGetFailed:" + errMsg);
                // 停止计时Meta安装来源获取
                SdkCore.getInstance().getEventDispatcher()
                        .stopTimer("meta_install_referrer");
            }
        });
    }

    /**
     * 获取Google和Meta的安装来源信息
     */
    public void fetchInstallReferrers(Context context) {
        // Starts the Play request and then the Meta request. The Play result arrives
        // asynchronously, so the Meta request does not wait for it.
        fetchGpInstallReferrer(context);
        fetchMetaInstallReferrer(context);
    }

    /**
     * 获取Meta安装来源数据
     */
    public JSONObject getMetaReferrerData() {
        // Returns only the in-memory value, which is null until a Meta fetch succeeds in this
        // process; the persisted copy is not consulted.
        return metaReferrerData;
    }
}
