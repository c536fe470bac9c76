/*
 * Public facade over the analytics core: it logs each call through ApiLogger, turns away null or
 * empty input with a warning, and hands the work to AutoTrackManager (view and activity
 * auto-tracking), to SdkCore (identity, config, super properties, callbacks) or to EventFactory
 * plus the AppTracker (events). Two gates decide when work runs: setters wait on privacy consent
 * through addPendingRunnable, and event work waits on initialization through addDeferredRunnable
 * or goes straight to the tracker or common executor. The game and ad "track" methods take two
 * hops, common executor then tracker executor, while their WithStrategy twins send the model to
 * PartnerManager instead. Timing state lives outside this class, in ElapsedTimer keyed by event
 * name and in AdDurationManager keyed by ad unique id, so a start call has to come before its
 * finish call.
 */
package app.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import java.util.List;

import analytics.events.AchieveLevelEventModel;
import analytics.events.AdButtonClickEventModel;
import analytics.events.AdClickEventModel;
import analytics.events.AdImpressionEventModel;
import analytics.events.AdInfoModel;
import analytics.events.AdShowEndEventModel;
import analytics.events.AdShowStartEventModel;
import analytics.events.AppLifecycleType;
import analytics.events.AttrEventModel;
import analytics.events.CostCoinsEventModel;
import analytics.events.CustomEventModel;
import analytics.events.EndPlayModel;
import analytics.events.GameInitInfoModel;
import analytics.events.GetCoinsModel;
import analytics.events.LoginEventModel;
import analytics.events.OrderEventModel;
import analytics.events.PurchaseEventModel;
import analytics.events.RegisterEventModel;
import analytics.events.StartPlayModel;
import analytics.events.UpdateLevelModel;
import analytics.events.ViewEventModel;
import analytics.events.ViewScreenEventModel;

import app.track.DeleteMode;
import app.track.TrackEvent;
import app.track.TrackEventType;

import app.tracking2.ApiLogger;
import app.tracking2.ExecutorManager;
import app.tracking2.Logger;
import app.tracking2.SolarEngineUtils;

import app.tracking3.AdDurationManager;
import app.tracking3.ElapsedTimer;
import app.tracking3.EventFactory;
import app.tracking3.SdkCore;

import autotrack.AutoTrackManager;

import org.json.JSONArray;
import org.json.JSONObject;

import sdk.event.GameResult;
import sdk.event.PartnerManager;
import sdk.event.StrategyBuilder;

import util.H5BridgeUtil;

/**
 * Holds no instance fields, so its state is what SdkCore, AutoTrackManager, ElapsedTimer,
 * AdDurationManager and PartnerManager keep; a second instance made through the public constructor
 * acts on that same shared state.
 */
public final class SolarEngine {
    /**
     * Log tag passed to every ApiLogger and Logger call in this class.
     */
    public static final String TAG = "SolarEngine";

    public SolarEngine() {
        // Runs once per constructed instance, so the singleton logs this banner once; an extra
        // instance built with new logs it again. The version and package type are fixed literals,
        // not read from the build.
        Log.d("SolarEngineSDK", "--------------- SDK version: " + "1.3.1.1" + " SDK package type: " + "vg" + " ---------------");
    }

    /**
     * Delegates to the holder idiom: the JVM initializes SingletonHolder on its first use and runs
     * class initialization once, so concurrent first calls get the same object without locking
     * here.
     */
    public static SolarEngine getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Nested holder whose static field is created when the class is first loaded, not when the
     * outer class loads.
     */
    public static final class SingletonHolder {
        public static final SolarEngine INSTANCE = new SolarEngine();

        public static SolarEngine getInstance() {
            return INSTANCE;
        }
    }


    /**
     * A null view is turned away, but viewId is passed on unchecked, so null or empty ids reach
     * AutoTrackManager.setViewElementPath as given.
     */
    public void setViewId(View visibleView, String viewId) {
        ApiLogger.logApiInvokedWithParams(TAG, "setViewId", new ApiLogger.ParamBuilder().append("view", visibleView).append("viewId", viewId));

        if (visibleView == null) {
            Logger.warn(TAG, "view is null, setViewId will not work.");
            return;
        }

        AutoTrackManager.getInstance().setViewElementPath(visibleView, viewId);
    }

    public void disableAutoTrack() {
        // Has no privacy or initialization gate; the switch in AutoTrackManager flips at the
        // moment of the call, before or after init.
        ApiLogger.logApiInvoked(TAG, "disableAutoTrack");
        AutoTrackManager.getInstance().disableAll();
    }

    public void enableAutoTrack() {
        // Opposite of disableAutoTrack and just as ungated; the last of the two calls decides the
        // state held in AutoTrackManager.
        ApiLogger.logApiInvoked(TAG, "enableAutoTrack");
        AutoTrackManager.getInstance().enableAll();
    }

    public void enableAutoTrackApViewScreen() {
        // Toggles automatic screen-view tracking alone; click tracking is left as it was.
        ApiLogger.logApiInvoked(TAG, "enableAutoTrackApViewScreen");
        AutoTrackManager.getInstance().enableViewScreen();
    }

    public void disableAutoTrackApViewScreen() {
        ApiLogger.logApiInvoked(TAG, "disableAutoTrackApViewScreen");
        AutoTrackManager.getInstance().disableViewScreen();
    }

    public void enableAutoTrackAppClickEvents() {
        // Logged under a shorter API name than the method name, which matters when searching the
        // API log.
        ApiLogger.logApiInvoked(TAG, "enableAutoTrackAppClick");
        AutoTrackManager.getInstance().enableClick();
    }

    public void disableAutoTrackAppClick() {
        ApiLogger.logApiInvoked(TAG, "disableAutoTrackAppClick");
        AutoTrackManager.getInstance().disableClick();
    }

    public void setViewProperties(View view, JSONObject properties) {
        // Only the view is checked; a null properties object is forwarded to setViewExtraJson as
        // is.
        ApiLogger.logApiInvokedWithParams(TAG, "setViewProperties", new ApiLogger.ParamBuilder().append("view", view).append("customProperties", properties));

        if (view == null) {
            Logger.warn(TAG, "view is null, setViewProperties will not work.");
            return;
        }

        AutoTrackManager.getInstance().setViewExtraJson(view, properties);
    }

    public void ignoreAutoTrackActivity(Class<?> activity) {
        // Adds one activity class to AutoTrackManager's ignore set; restoreAutoTrackActivity
        // undoes it.
        ApiLogger.logApiInvokedWithParams(TAG, "ignoreAutoTrackActivity", new ApiLogger.ParamBuilder().append("ignoredActivity", activity));

        if (activity == null) {
            Logger.warn(TAG, "ignoredActivity is null, ignoreAutoTrackActivity will not work.");
            return;
        }

        AutoTrackManager.getInstance().ignoreActivity(activity);
    }

    public void ignoreAutoTrackActivities(List<Class<?>> activities) {
        // A null list and an empty list both give the same warning text and return before
        // AutoTrackManager is touched.
        ApiLogger.logApiInvokedWithParams(TAG, "ignoreAutoTrackActivities", new ApiLogger.ParamBuilder().append("ignoredActivities", activities));

        if (activities == null || activities.isEmpty()) {
            Logger.warn(TAG, "ignoredActivities is null, ignoreAutoTrackActivities will not work.");
            return;
        }

        AutoTrackManager.getInstance().ignoreActivities(activities);
    }


    public void restoreAutoTrackActivity(Class<?> activity) {
        // Reverses ignoreAutoTrackActivity for one class through AutoTrackManager.
        ApiLogger.logApiInvokedWithParams(TAG, "restoreAutoTrackActivity", new ApiLogger.ParamBuilder().append("restoredActivity", activity));

        if (activity == null) {
            Logger.warn(TAG, "restoredActivity is null, restoreAutoTrackActivity will not work.");
            return;
        }

        AutoTrackManager.getInstance().restoreAutoTrackActivity(activity);
    }

    public void restoreAutoTrackActivities(List<Class<?>> activities) {
        // Same null-or-empty guard as ignoreAutoTrackActivities, so an empty list changes nothing.
        ApiLogger.logApiInvokedWithParams(TAG, "restoreAutoTrackActivities", new ApiLogger.ParamBuilder().append("restoredActivities", activities));

        if (activities == null || activities.isEmpty()) {
            Logger.warn(TAG, "restoredActivities is null, restoreAutoTrackActivities will not work.");
            return;
        }

        AutoTrackManager.getInstance().restoreAutoTrackActivities(activities);
    }

    public void ignoreView(View view) {
        // Works on one view instance; ignoreViewType covers a whole class of views.
        ApiLogger.logApiInvokedWithParams(TAG, "ignoreView", new ApiLogger.ParamBuilder().append("ignoredView", view));

        if (view == null) {
            Logger.warn(TAG, "ignoredView is null, ignoreView will not work.");
            return;
        }

        AutoTrackManager.getInstance().ignoreView(view);
    }

    public void restoreView(View view) {
        // Counterpart of ignoreView; maps to restoreViewTracking in AutoTrackManager.
        ApiLogger.logApiInvokedWithParams(TAG, "restoreView", new ApiLogger.ParamBuilder().append("restoredView", view));

        if (view == null) {
            Logger.warn(TAG, "restoredView is null, restoreView will not work.");
            return;
        }

        AutoTrackManager.getInstance().restoreViewTracking(view);
    }

    public void ignoreViewType(Class<?> viewType) {
        // Ignores by view class, passed to AutoTrackManager.ignoreViewClass.
        ApiLogger.logApiInvokedWithParams(TAG, "ignoreViewType", new ApiLogger.ParamBuilder().append("ignoredViewType", viewType));

        if (viewType == null) {
            Logger.warn(TAG, "ignoredViewType is null, ignoreViewType will not work.");
            return;
        }

        AutoTrackManager.getInstance().ignoreViewClass(viewType);
    }

    public void restoreViewType(Class<?> viewType) {
        // Counterpart of ignoreViewType through restoreViewClass.
        ApiLogger.logApiInvokedWithParams(TAG, "restoreViewType", new ApiLogger.ParamBuilder().append("restoredViewType", viewType));

        if (viewType == null) {
            Logger.warn(TAG, "restoredViewType is null, restoreViewType will not work.");
            return;
        }

        AutoTrackManager.getInstance().restoreViewClass(viewType);
    }

    /**
     * 获取SE Distinct ID。
     *
     * @return distinct ID
     */
    public String getDistinctId() {
        ApiLogger.logApiInvoked(TAG, "getDistinctId");
        // Unlike getVisitorId and getAccountId, this read does not check privacy consent; it reads
        // straight from SdkCore's device id cache.
        return SdkCore.getInstance().getDeviceIdCache().getDistinctId();
    }

    /**
     * 获取SE的visitor ID。
     *
     * @return 返回SE visitor ID。如果用户未同意隐私政策，返回为空
     */
    public String getVisitorId() {
        ApiLogger.logApiInvoked(TAG, "getVisitorID");
        // With consent missing it returns the empty string without touching SdkCore's id; with
        // consent, getVisitorIdOrCreate may create the id on this call.
        return SdkCore.getInstance().isPrivacyAgreed() ? SdkCore.getInstance().getVisitorIdOrCreate() : "";
    }

    /**
     * 预初始化SDK。
     *
     * @param app    Applications的Application对象
     * @param appKey 项目创建后可获得，不同项目对应不同的key
     */
    public void startSdk(Context app, String appKey) {
        // Logged under the name "initialize", though it only runs SdkCore.preInit and does not go
        // through initializeInternal.
        ApiLogger.logApiInvokedWithParams(TAG, "initialize", new ApiLogger.ParamBuilder().append("appKey", appKey));
        SdkCore.getInstance().preInit(app, appKey);

    }

    /**
     * 初始化SDK，使用默认配置。
     *
     * @param app    Applications的Application对象
     * @param appKey 项目创建后可获得，不同项目对应不同的key
     * @deprecated
     */
    @Deprecated
    public void initialize(Context app, String appKey) {
        ApiLogger.logApiInvokedWithParams(TAG, "initialize", new ApiLogger.ParamBuilder().append("appKey", appKey));
        // Deprecated path: no user id, default config, no listener.
        initializeInternal(app, appKey, "", null, null);
    }

    /**
     * 初始化SDK，使用默认配置。
     *
     * @param app    Applications的Application对象
     * @param appKey 项目创建后可获得，不同项目对应不同的key
     * @param userId 用户标识
     * @deprecated
     */
    @Deprecated
    public void initializeWithUserId(Context app, String appKey, String userId) {
        ApiLogger.logApiInvokedWithParams(TAG, "initialize", new ApiLogger.ParamBuilder().append("appKey", appKey).append("userId", userId));
        // Deprecated path with a user id; config and listener are left null, so initializeInternal
        // builds the default config.
        initializeInternal(app, appKey, userId, null, null);
    }

    /**
     * 使用指定配置初始化SDK。
     *
     * @param app      Applications的Application对象
     * @param appKey   项目创建后可获得，不同项目对应不同的key
     * @param seConfig 配置对象，为空时使用默认配置
     * @deprecated
     */
    @Deprecated
    public void initializeWithConfig(Context app, String appKey, SolarEngineConfig seConfig) {
        ApiLogger.logApiInvokedWithParams(TAG, "initialize", new ApiLogger.ParamBuilder().append("appKey", appKey).append("config", seConfig));
        // Deprecated path with caller config; passes an empty user id and no listener.
        initializeInternal(app, appKey, "", seConfig, null);
    }


    /**
     * 使用指定配置初始化SDK。
     *
     * @param app      Applications的Application对象
     * @param appKey   项目创建后可获得，不同项目对应不同的key
     * @param userId   用户标识
     * @param seConfig 配置对象，为空时使用默认配置
     * @deprecated
     */
    @Deprecated
    public void initializeWithUserIdAndConfig(Context app, String appKey, String userId, SolarEngineConfig seConfig) {
        ApiLogger.logApiInvokedWithParams(TAG, "initialize", new ApiLogger.ParamBuilder().append("appKey", appKey).append("userId", userId).append("config", seConfig));
        // Deprecated path with user id and config but no status listener.
        initializeInternal(app, appKey, userId, seConfig, null);
    }

    /**
     * 使用指定配置和回调初始化SDK。
     *
     * @param app            Applications的Application对象
     * @param appKey         项目创建后可获得，不同项目对应不同的key
     * @param userId         用户标识
     * @param seConfig       配置对象，为空时使用默认配置
     * @param statusListener 初始化回调
     */
    public void initializeWithCallback(Context app, String appKey, String userId, SolarEngineConfig seConfig, StatusListener statusListener) {
        ApiLogger.logApiInvokedWithParams(TAG, "initialize", new ApiLogger.ParamBuilder().append("appKey", appKey).append("userId", userId).append("config", seConfig).append("onInitializationCallback", statusListener));
        // Non-deprecated full form; every argument goes to initializeInternal unchanged.
        initializeInternal(app, appKey, userId, seConfig, statusListener);
    }

    /**
     * 使用默认配置和回调初始化SDK。
     *
     * @param app            Applications的Application对象
     * @param appKey         项目创建后可获得，不同项目对应不同的key
     * @param statusListener SDK 初始化回调
     * @deprecated
     */
    @Deprecated
    public void initializeWithUserCallback(Context app, String appKey, StatusListener statusListener) {
        ApiLogger.logApiInvokedWithParams(TAG, "initialize", new ApiLogger.ParamBuilder().append("appKey", appKey).append("onInitializationCallback", statusListener));
        // Deprecated path with a listener but no user id or config.
        initializeInternal(app, appKey, "", null, statusListener);
    }

    /**
     * 使用指定配置和回调初始化SDK。
     *
     * @param app            Applications的Application对象
     * @param appKey         项目创建后可获得，不同项目对应不同的key
     * @param seConfig       配置对象，为空时使用默认配置
     * @param statusListener SDK 初始化回调
     */
    public void initializeWithConfigAndCallback(Context app, String appKey, SolarEngineConfig seConfig, StatusListener statusListener) {
        ApiLogger.logApiInvokedWithParams(TAG, "initialize", new ApiLogger.ParamBuilder().append("appKey", appKey).append("config", seConfig).append("onInitializationCallback", statusListener));
        // Non-deprecated form with config and listener; the user id is fixed to the empty string.
        initializeInternal(app, appKey, "", seConfig, statusListener);

    }

    /**
     * Common sink for every initialize overload; the userId argument does not appear in the call
     * to SdkCore.initSdk.
     */
    public final void initializeInternal(Context context, String appKey, String userId, SolarEngineConfig seConfig, StatusListener seInitializationCallback) {
        // A null config is replaced with a freshly built default SolarEngineConfig on each call,
        // so initSdk receives a non-null config; the listener may still be null.
        SdkCore.getInstance().initSdk(context, appKey, seConfig == null ? new SolarEngineConfig.SolarEngineConfigBuilder().build() : seConfig, seInitializationCallback);
    }

    /**
     * 设置账号 ID。
     *
     * @param accountId accountId
     */
    public void login(String accountId) {
        ApiLogger.logApiInvokedWithParams(TAG, "login", new ApiLogger.ParamBuilder().append("accountID", accountId));
        // Privacy gate: with consent the id is set now; without it the lambda holds the accountId
        // value from this call and is handed to SdkCore's pending list.
        if (SdkCore.getInstance().isPrivacyAgreed()) {
            SdkCore.getInstance().setAccountId(accountId);
        } else {
            SdkCore.getInstance().addPendingRunnable(() -> SdkCore.getInstance().setAccountId(accountId));
        }
    }

    /**
     * 调用此方法清除账号 ID
     */
    public void logout() {
        ApiLogger.logApiInvoked(TAG, "logout");
        if (SdkCore.getInstance().isPrivacyAgreed()) {
            SdkCore.getInstance().clearAccountId();
        } else {
            // The method reference binds SdkCore.getInstance() when it is evaluated here, so the
            // queued runnable clears the account id on the instance fetched at call time.
            SdkCore.getInstance().addPendingRunnable(SdkCore.getInstance()::clearAccountId);
        }
    }

    /**
     * 用于A/B测试分流上报
     *
     * @param experimentId      实验Id
     * @param experimentGroupId 组Id
     * @param experimentStatus  实验状态
     */
    public void trackAbTestShunt(String experimentId, String experimentGroupId, int experimentStatus) {
        ApiLogger.logApiInvokedWithParams(TAG, "trackABtestShunt", new ApiLogger.ParamBuilder().append("experimentId", experimentId).append("experimentGroupId", experimentGroupId).append("experimentStatus", experimentStatus));
        // Goes through the initialization gate, not the privacy gate; the event is built inside
        // the runnable, so EventFactory runs when the runnable runs, not at this call.
        runWhenInitialized(() -> {
            SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createAbTestShuntEvent(experimentId, experimentGroupId, experimentStatus));
        });
    }

    /**
     * 上报用户属性（累加）
     *
     * @param userProperties 用户自定义属性
     */
    public void userAdd(JSONObject userProperties) {
        ApiLogger.logApiInvokedWithParams(TAG, "userAdd", new ApiLogger.ParamBuilder().append("properties", userProperties));
        // User-property events use trackUserEvent rather than trackEvent; properties are not
        // checked for null here.
        runWhenInitializedOrQueued(() -> {
            SdkCore.getInstance().getAppTracker().trackUserEvent(EventFactory.createUserAddEvent(userProperties));
        });
    }

    /**
     * 上报用户属性（追加）
     *
     * @param userProperties 用户自定义属性
     */
    public void userAppend(JSONObject userProperties) {
        ApiLogger.logApiInvokedWithParams(TAG, "userAppend", new ApiLogger.ParamBuilder().append("properties", userProperties));
        // Same path as userAdd, differing only in the EventFactory method that builds the event.
        runWhenInitializedOrQueued(() -> {
            SdkCore.getInstance().getAppTracker().trackUserEvent(EventFactory.createUserAppendEvent(userProperties));
        });
    }

    /**
     * 初始化用户属性
     *
     * @param userProperties 用户自定义属性
     */
    public void userInit(JSONObject userProperties) {
        ApiLogger.logApiInvokedWithParams(TAG, "userInit", new ApiLogger.ParamBuilder().append("properties", userProperties));
        // Same routing as userAdd; a null properties object reaches createUserInitEvent.
        runWhenInitializedOrQueued(() -> {
            SdkCore.getInstance().getAppTracker().trackUserEvent(EventFactory.createUserInitEvent(userProperties));
        });
    }

    /**
     * 更新用户属性
     *
     * @param userProperties 用户自定义属性
     */
    public void userUpdate(JSONObject userProperties) {
        ApiLogger.logApiInvokedWithParams(TAG, "userUpdate", new ApiLogger.ParamBuilder().append("properties", userProperties));
        // Same routing as userAdd through createUserUpdateEvent.
        runWhenInitializedOrQueued(() -> {
            SdkCore.getInstance().getAppTracker().trackUserEvent(EventFactory.createUserUpdateEvent(userProperties));
        });
    }

    /**
     * 删除用户属性
     *
     * @param seUserDeleteType 用户删除属性的类型
     */
    public void userDelete(DeleteMode seUserDeleteType) {
        ApiLogger.logApiInvokedWithParams(TAG, "userDelete", new ApiLogger.ParamBuilder().append("seUserDeleteType", seUserDeleteType));
        // Unlike the other user* methods this one guards its argument, and returns before anything
        // is queued.
        if (seUserDeleteType == null) {
            Logger.warn(TAG, "seUserDeleteType is null, [userDelete] event will not be tracked.");
            return;
        }
        runWhenInitializedOrQueued(() -> {
            SdkCore.getInstance().getAppTracker().trackUserEvent(EventFactory.createUserDeleteEvent(seUserDeleteType));
        });
    }

    /**
     * 设置用户的用户特征ID(visitor id)
     *
     * @param visitorId visitor id
     */
    public void setVisitorId(String visitorId) {
        ApiLogger.logApiInvokedWithParams(TAG, "setVisitorID", new ApiLogger.ParamBuilder().append("visitorID", visitorId));
        // Privacy gate like login; a queued call keeps the visitorId passed here even if a later
        // call changes it first.
        if (SdkCore.getInstance().isPrivacyAgreed()) {
            SdkCore.getInstance().setVisitorId(visitorId);
        } else {
            SdkCore.getInstance().addPendingRunnable(() -> SdkCore.getInstance().setVisitorId(visitorId));
        }
    }

    /**
     * 获取{@link #login(String)}设置的AccountId。如果用户未同意隐私政策，则返回空字符串
     */
    public String getAccountId() {
        ApiLogger.logApiInvoked(TAG, "getAccountID");
        // Empty string when consent is missing, matching getVisitorId; otherwise whatever login
        // stored in SdkCore.
        return SdkCore.getInstance().isPrivacyAgreed() ? SdkCore.getInstance().getAccountId() : "";
    }


    /**
     * 用户属性删除方法，传入key的列表
     *
     * @param keys 用户属性的Key值
     */
    public void userUnset(String... keys) {
        ApiLogger.logApiInvokedWithParams(TAG, "userUnset", new ApiLogger.ParamBuilder().append("keys", keys));
        // The varargs array is passed unchecked: calling with no keys gives an empty array, and an
        // explicit null array reaches createUserUnsetEvent as null.
        runWhenInitializedOrQueued(() -> {
            SdkCore.getInstance().getAppTracker().trackUserEvent(EventFactory.createUserUnsetEvent(keys));
        });
    }

    /**
     * 获取预置属性
     *
     * @return 预置属性集合
     */
    public JSONObject getPresetProperties() {
        ApiLogger.logApiInvoked(TAG, "getPresetProperties");
        // Not gated by privacy or initialization; it returns the object SdkCore hands out from
        // getUserProfile.
        return SdkCore.getInstance().getUserProfile();
    }

    /**
     * 获取Attribution返回参数
     */
    public JSONObject getAttribution() {
        ApiLogger.logApiInvoked(TAG, "getAttribution");
        // Reads the attribution data held by SdkCore's attribution manager at the moment of the
        // call, without waiting for init.
        return SdkCore.getInstance().getAttributionManager().getAttributionData();
    }


    /**
     * 用户设置渠道名称
     *
     * @param channel 渠道名称
     */
    public void setChannel(String channel) {
        ApiLogger.logApiInvokedWithParams(TAG, "setChannel", new ApiLogger.ParamBuilder().append("channel", channel));

        // Applied at once with no gate and no null check on the channel name.
        SdkCore.getInstance().setChannel(channel);
    }

    public void setSeSdkSource(SdkSource seSdkSource) {
        ApiLogger.logApiInvokedWithParams(TAG, "setSeSdkSource", new ApiLogger.ParamBuilder().append("seSdkSource", seSdkSource));
        // Ungated setter; the value goes straight to SdkCore.
        SdkCore.getInstance().setSdkSource(seSdkSource);
    }

    /**
     * 清除所有公共属性
     *
     * @param context 应用上下文
     */
    public void clearSuperProperties(Context context) {
        ApiLogger.logApiInvoked(TAG, "clearSuperProperties");
        // Privacy gate: with consent the super-property store is cleared now; otherwise the clear
        // is queued and runs in the order it was added among the pending work.
        if (SdkCore.getInstance().isPrivacyAgreed()) {
            SdkCore.getInstance().getSuperPropertyTracker().clear();
        } else {
            SdkCore.getInstance().addPendingRunnable(() -> SdkCore.getInstance().getSuperPropertyTracker().clear());
        }
    }

    /**
     * 取消设置公共属性
     *
     * @param context     应用上下文
     * @param key         属性名称
     */
    public void unsetSuperProperty(Context context, String key) {
        ApiLogger.logApiInvokedWithParams(TAG, "unsetSuperProperty", new ApiLogger.ParamBuilder().append("key", key));
        // Removes one key from the super properties; the key is not checked for null or empty.
        if (SdkCore.getInstance().isPrivacyAgreed()) {
            SdkCore.getInstance().getSuperPropertyTracker().unset(key);
        } else {
            SdkCore.getInstance().addPendingRunnable(() -> SdkCore.getInstance().getSuperPropertyTracker().unset(key));
        }
    }

    /**
     * 设置公共属性，值为{@link org.json.JSONObject}对象
     *
     * @param context 上下文
     * @param key     属性名称
     * @param value   属性值
     */
    public void setSuperJsonObject(Context context, String key, JSONObject value) {
        ApiLogger.logApiInvokedWithParams(TAG, "setSuperProperties", new ApiLogger.ParamBuilder().append("key", key).append("value", value));
        // Sets a JSON object value; the value reference is what gets queued, so changes made to it
        // before the pending runnable runs are seen then.
        if (SdkCore.getInstance().isPrivacyAgreed()) {
            SdkCore.getInstance().getSuperPropertyTracker().setJsonObject(key, value);
        } else {
            SdkCore.getInstance().addPendingRunnable(() -> SdkCore.getInstance().getSuperPropertyTracker().setJsonObject(key, value));
        }
    }

    /**
     * 设置公共属性，值为{@link org.json.JSONArray}
     *
     * @param context 上下文
     * @param key     属性名称
     * @param value   属性值
     */
    public void setSuperJsonArray(Context context, String key, JSONArray value) {
        ApiLogger.logApiInvokedWithParams(TAG, "setSuperProperties", new ApiLogger.ParamBuilder().append("key", key).append("value", value));
        // Same gate as setSuperJsonObject; the JSONArray reference is held, not copied, by the
        // lambda.
        if (SdkCore.getInstance().isPrivacyAgreed()) {
            SdkCore.getInstance().getSuperPropertyTracker().setJsonArray(key, value);
        } else {
            SdkCore.getInstance().addPendingRunnable(() -> SdkCore.getInstance().getSuperPropertyTracker().setJsonArray(key, value));
        }
    }

    /**
     * 设置公共属性，值为{@link String}对象
     *
     * @param context 上下文
     * @param key     属性名称
     * @param value   属性值
     */

    public void setSuperString(Context context, String key, String value) {
        ApiLogger.logApiInvokedWithParams(TAG, "setSuperProperties", new ApiLogger.ParamBuilder().append("key", key).append("value", value));
        // String variant of the super-property setters; null key or value is passed on unchanged.
        if (SdkCore.getInstance().isPrivacyAgreed()) {
            SdkCore.getInstance().getSuperPropertyTracker().setString(key, value);
        } else {
            SdkCore.getInstance().addPendingRunnable(() -> SdkCore.getInstance().getSuperPropertyTracker().setString(key, value));
        }
    }

    /**
     * 设置公共属性，值为long
     *
     * @param context 上下文
     * @param key     属性名称
     * @param value   属性值
     */
    public void setSuperLong(Context context, String key, long value) {
        ApiLogger.logApiInvokedWithParams(TAG, "setSuperProperties", new ApiLogger.ParamBuilder().append("key", key).append("value", value));
        // Primitive variants capture the value at call time, so a queued setLong writes the number
        // given here.
        if (SdkCore.getInstance().isPrivacyAgreed()) {
            SdkCore.getInstance().getSuperPropertyTracker().setLong(key, value);
        } else {
            SdkCore.getInstance().addPendingRunnable(() -> SdkCore.getInstance().getSuperPropertyTracker().setLong(key, value));
        }
    }

    /**
     * 设置公共属性，值为float
     *
     * @param context 上下文
     * @param key     属性名称
     * @param value   属性值
     */
    public void setSuperFloat(Context context, String key, float value) {
        ApiLogger.logApiInvokedWithParams(TAG, "setSuperProperties", new ApiLogger.ParamBuilder().append("key", key).append("value", value));
        // Float variant, routed to SuperPropertyTracker.setFloat.
        if (SdkCore.getInstance().isPrivacyAgreed()) {
            SdkCore.getInstance().getSuperPropertyTracker().setFloat(key, value);
        } else {
            SdkCore.getInstance().addPendingRunnable(() -> SdkCore.getInstance().getSuperPropertyTracker().setFloat(key, value));
        }
    }

    /**
     * 设置公共属性，值为double
     *
     * @param context 上下文
     * @param key     属性名称
     * @param value   属性值
     */
    public void setSuperDouble(Context context, String key, double value) {
        ApiLogger.logApiInvokedWithParams(TAG, "setSuperProperties", new ApiLogger.ParamBuilder().append("key", key).append("value", value));
        // Double variant, routed to SuperPropertyTracker.setDouble.
        if (SdkCore.getInstance().isPrivacyAgreed()) {
            SdkCore.getInstance().getSuperPropertyTracker().setDouble(key, value);
        } else {
            SdkCore.getInstance().addPendingRunnable(() -> SdkCore.getInstance().getSuperPropertyTracker().setDouble(key, value));
        }
    }

    /**
     * 设置公共属性，值为boolean
     *
     * @param context 上下文
     * @param key     属性名称
     * @param value   属性值
     */

    public void setSuperBoolean(Context context, String key, boolean value) {
        ApiLogger.logApiInvokedWithParams(TAG, "setSuperProperties", new ApiLogger.ParamBuilder().append("key", key).append("value", value));
        // Boolean variant, routed to SuperPropertyTracker.setBoolean.
        if (SdkCore.getInstance().isPrivacyAgreed()) {
            SdkCore.getInstance().getSuperPropertyTracker().setBoolean(key, value);
        } else {
            SdkCore.getInstance().addPendingRunnable(() -> SdkCore.getInstance().getSuperPropertyTracker().setBoolean(key, value));
        }
    }

    /**
     * 设置公共属性，值为int
     *
     * @param context 上下文
     * @param key     属性名称
     * @param value   属性值
     */
    public void setSuperInt(Context context, String key, int value) {
        ApiLogger.logApiInvokedWithParams(TAG, "setSuperProperties", new ApiLogger.ParamBuilder().append("key", key).append("value", value));
        // Int variant, routed to SuperPropertyTracker.setInt.
        if (SdkCore.getInstance().isPrivacyAgreed()) {
            SdkCore.getInstance().getSuperPropertyTracker().setInt(key, value);
        } else {
            SdkCore.getInstance().addPendingRunnable(() -> SdkCore.getInstance().getSuperPropertyTracker().setInt(key, value));
        }
    }

    /**
     * js 桥接（x5 WebView）
     *
     * @param x5WebView x5 WebView 对象
     */

    public void setX5JsBridge(Object x5WebView) {
        // The parameter is typed Object, so any non-null object reaches
        // H5BridgeUtil.injectX5Bridge; only null is turned away here.
        ApiLogger.logApiInvokedWithParams(TAG, "setJsBridge", new ApiLogger.ParamBuilder().append("x5WebView", x5WebView));
        if (x5WebView == null) {
            Logger.warn(TAG, "x5WebView is null, setJsBridge will not work.");
            return;
        }

        H5BridgeUtil.injectX5Bridge(x5WebView);
    }

    public void setJsBridge(WebView webView) {
        // Logged under the same API name as setX5JsBridge; the log parameter name tells the two
        // apart.
        ApiLogger.logApiInvokedWithParams(TAG, "setJsBridge", new ApiLogger.ParamBuilder().append("webView", webView));
        if (webView == null) {
            Logger.warn(TAG, "webView is null, setJsBridge will not work.");
            return;
        }

        H5BridgeUtil.injectBridge(webView);
    }

    /**
     * 设置GDPR参数
     *
     * @param isGDPRArea 如果用户来自GDPR区域，则为true;反之为false
     */

    public void setGdprArea(boolean isGDPRArea) {
        ApiLogger.logApiInvokedWithParams(TAG, "setGDPRArea", new ApiLogger.ParamBuilder().append("isGDPRArea", isGDPRArea));
        // The warning shows only when debug mode is on and the flag is true; it does not stop the
        // value from being stored.
        if (SolarEngineUtils.isDebugMode() && isGDPRArea) {
            Logger.warn(TAG, "isGDPRArea is true, CN invalid configuration");
        }
        // Written to SdkCore's config right away, with no privacy or init gate, so it can be set
        // before initialization.
        SdkCore.getInstance().getSdkConfig().setGdprArea(isGDPRArea);
    }

    /**
     * 设置Android端GAID
     *
     * @param gaid GAID
     */
    public void setGaid(String gaid) {
        ApiLogger.logApiInvokedWithParams(TAG, "setGaid", new ApiLogger.ParamBuilder().append("gaid", gaid));
        // Ungated setter; a null or empty GAID reaches SdkCore unchanged.
        SdkCore.getInstance().setGaid(gaid);
    }

    /**
     * 设置需要预置的事件属性
     *
     * @param type         预置事件的类型 参考{@link AppLifecycleType}
     * @param properties   需要预置的事件属性
     */
    public void setPresetEventProperties(AppLifecycleType type, JSONObject properties) {
        ApiLogger.logApiInvokedWithParams(TAG, "setPresetEventProperties", new ApiLogger.ParamBuilder().append("presetEventType", type).append("customProperties", properties));
        // A null type is rejected before queuing. A null properties is passed through.
        if (type == null) {
            Logger.warn(TAG, "presetEventType is null, [setPresetEventProperties] event will not be tracked.");
            return;
        }
        // Privacy gate: the page tracker receives the properties now with consent, or through
        // SdkCore's pending list without it.
        if (SdkCore.getInstance().isPrivacyAgreed()) {
            SdkCore.getInstance().getPageTracker().setPresetEventProperties(type, properties);
        } else {
            SdkCore.getInstance().addPendingRunnable(() -> SdkCore.getInstance().getPageTracker().setPresetEventProperties(type, properties));
        }
    }

    /**
     * 跟踪用户在应用内购买行为
     *
     * @param orderId          商品订单 id
     * @param payAmount        支付金额
     * @param currencyType     货币代码
     * @param payType          支付类型
     * @param productId        购买的商品 id
     * @param productName      购买的商品名称
     * @param productNum       购买的商品数量
     * @param status           订单状态
     * @param failReason       订单失败原因
     * @param customProperties 业务自定义属性
     */
    public void trackPurchaseDetailed(String orderId
            , double payAmount
            , String currencyType
            , String payType
            , String productId
            , String productName
            , int productNum
            , int status
            , String failReason
            , JSONObject customProperties) {
        // Logs under the generic "track" name; sendPurchaseEvent then logs a second time under
        // "trackPurchase", so one call leaves two log lines.
        ApiLogger.logApiInvokedWithParams(TAG, "track", new ApiLogger.ParamBuilder().append("orderId", orderId).append("payAmount", payAmount).append("currencyType", currencyType).append("payType", payType).append("productId", productId).append("productName", productName).append("productNum", productNum).append("payStatus", status).append("failReason", failReason).append("customProperties", customProperties));
        // The model built here is non-null, so the null guard in sendPurchaseEvent passes and the
        // event is queued or posted.
        sendPurchaseEvent(new PurchaseEventModel(orderId, payAmount, currencyType, payType, productId, productName, productNum, status, failReason, customProperties));
    }

    /**
     * 收入订单上报
     *
     * @param orderId          商品订单 id
     * @param payAmount        支付金额
     * @param currencyType     货币代码
     * @param payType          支付类型
     * @param orderStatus      订单状态
     * @param customProperties 业务自定义属性
     */
    public void trackOrder(String orderId
            , double payAmount
            , String currencyType
            , String payType
            , String orderStatus
            , JSONObject customProperties) {
        // The order status is a String here, unlike the int status in trackPurchaseDetailed.
        ApiLogger.logApiInvokedWithParams(TAG, "track", new ApiLogger.ParamBuilder().append("orderId", orderId).append("payAmount", payAmount).append("currencyType", currencyType).append("payType", payType).append("status", orderStatus).append("customProperties", customProperties));
        // Like trackPurchaseDetailed, this wraps the arguments and defers to the model-based
        // method, which logs again.
        sendOrderEvent(new OrderEventModel(orderId, payAmount, currencyType, payType, orderStatus, customProperties));
    }

    /**
     * 用户跟踪自己的自定义事件。
     *
     * @param trackEvent 事件对象 参考{@link TrackEvent}
     * @deprecated
     */
    @Deprecated
    public void trackEvent(TrackEvent trackEvent) {
        // Takes the app.track TrackEvent, not the analytics.events TrackEvent that trackFirstEvent
        // uses.
        ApiLogger.logApiInvokedWithParams(TAG, "track", new ApiLogger.ParamBuilder().append("trackEvent", trackEvent));
        if (trackEvent == null) {
            Logger.warn(TAG, "trackEvent is null, [track] event will not be tracked.");
            return;
        }
        runWhenInitialized(() -> {
            // The event is wrapped by createTrackEvent inside the runnable, so a deferred call
            // builds it after init.
            SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createTrackEvent(trackEvent));
        });
    }

    /**
     * 设置延迟深度链接回调
     */
    public void setAdCallback(RequestListener requestListener) {
        ApiLogger.logApiInvokedWithParams(TAG, "setDeferredDeepLinkCallback", new ApiLogger.ParamBuilder().append("callback", requestListener));
        // Logged as setDeferredDeepLinkCallback; the listener is stored on SdkCore with no gate.
        SdkCore.getInstance().setAdCallback(requestListener);
    }

    public void setDeepLinkCallback(AdLoadCallback callback) {
        ApiLogger.logApiInvokedWithParams(TAG, "setDeepLinkCallback", new ApiLogger.ParamBuilder().append("callback", callback));
        // Stores the deep-link callback on SdkCore right away; a null callback is passed through.
        SdkCore.getInstance().setDeepLinkCallback(callback);
    }

    @Deprecated
    public void setDelayDeepLinkCallback(ResponseListener callback) {
        ApiLogger.logApiInvokedWithParams(TAG, "setDelayDeepLinkCallback", new ApiLogger.ParamBuilder().append("callback", callback));
        // Deprecated variant stored through a separate SdkCore setter.
        SdkCore.getInstance().setDelayDeepLinkCallback(callback);
    }

    /**
     * 通知服务器上传数据。SDK未初始化时不做处理。
     */
    public void reportEventImmediately() {
        ApiLogger.logApiInvoked(TAG, "reportEventImmediately");
        // Without initialization nothing is queued: the flush request is dropped and only an error
        // is logged.
        if (SdkCore.getInstance().isInitialized()) {
            SdkCore.getInstance().flushEvents();
        } else {
            Logger.error(TAG, "SolarEngine SDK init is false");
        }
    }

    /**
     * Starts the timer through eventStart and returns an event shell the caller can later hand to
     * trackTimerEvent. TextUtils.isEmpty treats null and "" alike, so either gives a null return
     * and starts no timer.
     */
    public TrackEvent createTimerEvent(String eventNameKey, JSONObject preEventData) {
        ApiLogger.logApiInvokedWithParams(TAG, "createTimerEvent", new ApiLogger.ParamBuilder().append("eventName", eventNameKey).append("eventData", preEventData));
        if (TextUtils.isEmpty(eventNameKey)) {
            Logger.warn(TAG, "eventName is null, [createTimerEvent] event will not be tracked.");
            return null;
        }
        eventStart(eventNameKey);
        // The returned event has no duration yet; trackTimerEvent sets it from ElapsedTimer using
        // the same name.
        return new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_TIMER_EVENT, eventNameKey, null, null, preEventData);
    }

    /**
     * 调用此方法开始一个事件计时。
     * <p>
     * 在需要结束的地方调用{@link #eventFinish(String, JSONObject)}，传入eventNameKey作为参数，即可上报一个时长事件。
     * SDK未初始化时，计时会延后到初始化后开始。
     *
     * @param eventNameKey 事件名（eventName传null或空字符串时不进行处理）
     */
    public void eventStart(String eventNameKey) {
        ApiLogger.logApiInvokedWithParams(TAG, "eventStart", new ApiLogger.ParamBuilder().append("eventName", eventNameKey));
        if (TextUtils.isEmpty(eventNameKey)) {
            Logger.warn(TAG, "eventName is null, [eventStart] event will not be tracked.");
            return;
        }
        // Before init the mark itself is deferred, so the measured span starts when the deferred
        // runnable runs, not at this call.
        if (SdkCore.getInstance().isInitialized()) {
            ElapsedTimer.markTime(eventNameKey);
        } else {
            SdkCore.getInstance().addDeferredRunnable(() -> ElapsedTimer.markTime(eventNameKey));
        }
    }

    /**
     * 结束一个事件计时
     * <p>
     * 请与{@link #eventStart(String)}配合使用
     *
     * @param eventNameKey 事件名
     * @param preEventData 自定义属性(非必选)
     */
    public void eventFinish(String eventNameKey, JSONObject preEventData) {
        ApiLogger.logApiInvokedWithParams(TAG, "eventFinish", new ApiLogger.ParamBuilder().append("eventName", eventNameKey).append("customProperties", preEventData));
        if (TextUtils.isEmpty(eventNameKey)) {
            Logger.warn(TAG, "eventName is null, [eventFinish] event will not be tracked.");
            return;
        }
        // The TrackEvent is built with the timer type and the name as custom event name; the two
        // nulls are the constructor's middle arguments left unset.
        TrackEvent event = new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_TIMER_EVENT, eventNameKey, null, null, preEventData);
        // The elapsed time is read now, before the track is possibly deferred, so a queued event
        // keeps the span ending at this call. For example, eventStart("load") then
        // eventFinish("load", p) some time later records the gap between the two calls.
        event.setDuration(ElapsedTimer.elapsedSince(eventNameKey));
        runWhenInitialized(() -> {
            SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createTimerEvent(event));
        });
    }

    /**
     * 结束一个事件计时
     * <p>
     * 请与{@link #eventStart(String)}配合使用
     *
     * @param event 事件对象 参考{@link TrackEvent}
     * @deprecated
     */

    @Deprecated
    public void trackTimerEvent(TrackEvent event) {
        // Deprecated counterpart of eventFinish that works on an event from createTimerEvent; it
        // writes the duration into the caller's object.
        ApiLogger.logApiInvokedWithParams(TAG, "trackTimerEvent", new ApiLogger.ParamBuilder().append("trackEvent", event));
        if (event == null) {
            Logger.warn(TAG, "trackEvent is null, [trackTimerEvent] event will not be tracked.");
            return;
        }
        String key = event.getCustomEventName();
        if (TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "eventName is null, [trackTimerEvent] event will not be tracked.");
            return;
        }
        // The timer is looked up by the event's custom name, so it has to match the name given to
        // eventStart or createTimerEvent.
        event.setDuration(ElapsedTimer.elapsedSince(key));
        runWhenInitialized(() -> {
            SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createTimerEvent(event));
        });
    }

    /**
     * Shared dispatch for event work: once SdkCore reports initialized, the runnable goes to the
     * tracker executor; before that it is handed to SdkCore's deferred list.
     */
    public final void runWhenInitialized(Runnable r) {
        if (SdkCore.getInstance().isInitialized()) {
            ExecutorManager.postTracker(r);
        } else {
            SdkCore.getInstance().addDeferredRunnable(r);
        }
    }

    /**
     * Same two branches as runWhenInitialized: tracker executor after init, deferred list before;
     * the user* property methods call this one.
     */
    public final void runWhenInitializedOrQueued(Runnable r) {
        if (SdkCore.getInstance().isInitialized()) {
            ExecutorManager.postTracker(r);
        } else {
            SdkCore.getInstance().addDeferredRunnable(r);
        }
    }

    /**
     * 发送自定义事件
     *
     * @param customEventName 事件名称
     * @param properties      附加属性
     */
    public void trackCustomEvent(String customEventName, JSONObject properties) {
        ApiLogger.logApiInvokedWithParams(TAG, "track", new ApiLogger.ParamBuilder().append("customEventName", customEventName).append("customEventData", properties));
        // Custom events built here carry no preset data; the model is non-null, so the guard in
        // trackCustomEventModel passes.
        CustomEventModel seCustomEventModel = new CustomEventModel(
                customEventName,
                null,
                properties
        );
        trackCustomEventModel(seCustomEventModel);
    }

    /**
     * 发送自定义事件
     *
     * @param customEventName 事件名称
     * @param properties      附加属性
     * @param staticProps     预置属性
     */
    public void trackCustomEventWithPreData(String customEventName, JSONObject properties, JSONObject staticProps) {
        // Note the order swap: the model takes name, preset data, then properties, while this
        // method takes properties before preset data.
        ApiLogger.logApiInvokedWithParams(TAG, "track", new ApiLogger.ParamBuilder().append("customEventName", customEventName).append("customEventData", properties).append("preEventData", staticProps));
        CustomEventModel seCustomEventModel = new CustomEventModel(
                customEventName,
                staticProps,
                properties
        );
        trackCustomEventModel(seCustomEventModel);
    }

    /**
     * 上报自定义事件
     */
    public void trackCustomEventModel(CustomEventModel seCustomEventModel) {
        ApiLogger.logApiInvokedWithParams(TAG, "track", new ApiLogger.ParamBuilder().append("seCustomEventModel", seCustomEventModel));
        // The only check is for a null model; the event name inside it is not checked here.
        if (seCustomEventModel == null) {
            Logger.warn(TAG, "seCustomEventModel is null, [CustomEvent] event will not be tracked.");
            return;
        }

        // The event is built by createCustomEvent on the tracker executor, or after init when
        // deferred.
        runWhenInitialized(() -> SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createCustomEvent(seCustomEventModel)));
    }

    /**
     * start event
     *
     * @see StartPlayModel
     */

    public void trackAppStartPlay(StartPlayModel seStartPlayModel) {
        // Game-event track method: after the null check the model takes two hops, the common
        // executor then the tracker executor.
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppStartPlay", new ApiLogger.ParamBuilder().append("appStartPlayModel", seStartPlayModel));

        if (seStartPlayModel == null) {
            Logger.warn(TAG, "appStartPlayModel is null, [trackAppStartPlay] event will not be tracked.");
            return;
        }
        Runnable r = () -> {
            sendAppStartPlay(seStartPlayModel);
        };
        // If not initialized the runnable is deferred; when it later runs, sendAppStartPlay checks
        // init again through runWhenInitialized.
        if (SdkCore.getInstance().isInitialized()) {
            ExecutorManager.postCommon(r);
        } else {
            SdkCore.getInstance().addDeferredRunnable(r);
        }
    }

    /**
     * Second hop of trackAppStartPlay: it posts again through runWhenInitialized, so the event is
     * built on the tracker executor.
     */
    public final void sendAppStartPlay(StartPlayModel seStartPlayModel) {
        runWhenInitialized(() -> SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createStartPlayEvent(seStartPlayModel)));
    }

    /**
     * Sends the model to PartnerManager with the strategy instead of building an internal event;
     * the strategy is not checked and may be null.
     */
    public void trackAppStartPlayWithStrategy(StartPlayModel seStartPlayModel, StrategyBuilder strategy) {
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppStartPlay", new ApiLogger.ParamBuilder().append("appStartPlayModel", seStartPlayModel).append("strategy", strategy));
        if (seStartPlayModel == null) {
            Logger.warn(TAG, "appStartPlayModel is null, [trackAppStartPlay] event will not be tracked.");
            return;
        }
        Runnable r = () -> {
            PartnerManager.getInstance().reportStartPlay(seStartPlayModel, strategy);
        };
        if (SdkCore.getInstance().isInitialized()) {
            ExecutorManager.postCommon(r);
        } else {
            SdkCore.getInstance().addDeferredRunnable(r);
        }

    }

    /**
     * end event
     *
     * @see EndPlayModel
     */

    public void trackAppEndPlay(EndPlayModel seEndPlayModel) {
        // Same two-hop shape as trackAppStartPlay, for the end-of-play model.
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppEndPlay", new ApiLogger.ParamBuilder().append("appEndPlayModel", seEndPlayModel));
        if (seEndPlayModel == null) {
            Logger.warn(TAG, "appEndPlayModel is null, [trackAppEndPlay] event will not be tracked.");
            return;
        }
        Runnable r = () -> {
            sendAppEndPlay(seEndPlayModel);
        };
        if (SdkCore.getInstance().isInitialized()) {
            ExecutorManager.postCommon(r);
        } else {
            SdkCore.getInstance().addDeferredRunnable(r);
        }
    }

    /**
     * Second hop for end-of-play events, through createEndPlayEvent on the tracker executor.
     */
    public final void sendAppEndPlay(EndPlayModel seEndPlayModel) {
        runWhenInitialized(() -> SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createEndPlayEvent(seEndPlayModel)));
    }

    /**
     * Partner route for end-of-play; the strategy is passed unchecked to
     * PartnerManager.reportEndPlay.
     */
    public void trackAppEndPlayWithStrategy(EndPlayModel seEndPlayModel, StrategyBuilder strategy) {
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppEndPlay", new ApiLogger.ParamBuilder().append("appEndPlayModel", seEndPlayModel).append("strategy", strategy));
        if (seEndPlayModel == null) {
            Logger.warn(TAG, "appEndPlayModel is null, [trackAppEndPlay] event will not be tracked.");
            return;
        }
        Runnable r = () -> {
            PartnerManager.getInstance().reportEndPlay(seEndPlayModel, strategy);
        };
        if (SdkCore.getInstance().isInitialized()) {
            ExecutorManager.postCommon(r);
        } else {
            SdkCore.getInstance().addDeferredRunnable(r);
        }

    }


    /**
     * order event
     *
     * @see OrderEventModel
     */

    public void sendOrderEvent(OrderEventModel seOrderEventModel) {
        // Logs under "trackOrder" and takes one hop through runWhenInitialized, unlike the two-hop
        // game events.
        ApiLogger.logApiInvokedWithParams(TAG, "trackOrder", new ApiLogger.ParamBuilder().append("seOrderEventModel", seOrderEventModel));
        if (seOrderEventModel == null) {
            Logger.warn(TAG, "seOrderEventModel is null, [trackOrder] event will not be tracked.");
            return;
        }
        runWhenInitialized(() -> SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createOrderEvent(seOrderEventModel)));
    }

    /**
     * purchase event
     *
     * @see PurchaseEventModel
     */

    public void sendPurchaseEvent(PurchaseEventModel sePurchaseEventModel) {
        // One-hop path for purchase models; trackPurchaseDetailed lands here after building the
        // model.
        ApiLogger.logApiInvokedWithParams(TAG, "trackPurchase", new ApiLogger.ParamBuilder().append("sePurchaseEventModel", sePurchaseEventModel));
        if (sePurchaseEventModel == null) {
            Logger.warn(TAG, "sePurchaseEventModel is null, [trackPurchase] event will not be tracked.");
            return;
        }
        runWhenInitialized(() -> SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createPurchaseEvent(sePurchaseEventModel)));
    }

    /**
     * update level event
     *
     * @see UpdateLevelModel
     */

    public void trackAppUpdateLevel(UpdateLevelModel seUpdateLevelModel) {
        // Two-hop path: common executor, then sendAppUpdateLevel posts to the tracker executor.
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppUpdateLevel", new ApiLogger.ParamBuilder().append("appUpdateLevelModel", seUpdateLevelModel));
        if (seUpdateLevelModel == null) {
            Logger.warn(TAG, "appUpdateLevelModel is null, [trackAppUpdateLevel] event will not be tracked.");
            return;
        }
        Runnable r = () -> {
            sendAppUpdateLevel(seUpdateLevelModel);
        };
        if (SdkCore.getInstance().isInitialized()) {
            ExecutorManager.postCommon(r);
        } else {
            SdkCore.getInstance().addDeferredRunnable(r);
        }
    }

    /**
     * Builds the level-update event on the tracker executor via createUpdateLevelEvent.
     */
    public final void sendAppUpdateLevel(UpdateLevelModel seUpdateLevelModel) {
        runWhenInitialized(() -> SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createUpdateLevelEvent(seUpdateLevelModel)));
    }

    /**
     * Partner route through reportLevelUp; the strategy is not checked.
     */
    public void trackAppUpdateLevelWithStrategy(UpdateLevelModel seUpdateLevelModel, StrategyBuilder strategy) {
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppUpdateLevel", new ApiLogger.ParamBuilder().append("appUpdateLevelModel", seUpdateLevelModel).append("strategy", strategy));
        if (seUpdateLevelModel == null) {
            Logger.warn(TAG, "appUpdateLevelModel is null, [trackAppUpdateLevel] event will not be tracked.");
            return;
        }
        Runnable r = () -> {
            PartnerManager.getInstance().reportLevelUp(seUpdateLevelModel, strategy);
        };
        if (SdkCore.getInstance().isInitialized()) {
            ExecutorManager.postCommon(r);
        } else {
            SdkCore.getInstance().addDeferredRunnable(r);
        }


    }

    /**
     * achieve level event
     *
     * @see AchieveLevelEventModel
     */
    public void trackAppAchieveLevel(AchieveLevelEventModel seAchieveLevelModel) {
        // Two-hop path like the other game events; this one has no WithStrategy twin.
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppAchieveLevel", new ApiLogger.ParamBuilder().append("appAchieveLevelModel", seAchieveLevelModel));
        if (seAchieveLevelModel == null) {
            Logger.warn(TAG, "appAchieveLevelModel is null, [trackAppAchieveLevel] event will not be tracked.");
            return;
        }
        Runnable r = () -> {
            sendAppAchieveLevel(seAchieveLevelModel);
        };
        if (SdkCore.getInstance().isInitialized()) {
            ExecutorManager.postCommon(r);
        } else {
            SdkCore.getInstance().addDeferredRunnable(r);
        }
    }

    /**
     * Second hop for achieve-level events through createAchieveLevelEvent.
     */
    public final void sendAppAchieveLevel(AchieveLevelEventModel seAchieveLevelModel) {
        runWhenInitialized(() -> SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createAchieveLevelEvent(seAchieveLevelModel)));
    }

    /**
     * attr event
     *
     * @see AttrEventModel
     */

    public void trackAttrDetailed(String adNetwork, String subChannel, String adAccountId, String adAccountName,
                                  String adCampaignId, String adCampaignName, String adOfferId, String adOfferName,
                                  String adCreativeId, String adCreativeName, String attributionPlatform,
                                  JSONObject customProperties) {
        // Logged under the generic "track" name; sendAttrEvent logs again as "trackAttr".
        ApiLogger.logApiInvokedWithParams(TAG, "track", new ApiLogger.ParamBuilder().append("adNetwork", adNetwork).append("subChannel", subChannel).append("adAccountId", adAccountId).append("adAccountName", adAccountName).append("adCampaignId", adCampaignId).append("adCampaignName", adCampaignName).append("adOfferId", adOfferId).append("adOfferName", adOfferName).append("adCreativeId", adCreativeId).append("adCreativeName", adCreativeName).append("attributionPlatform", attributionPlatform).append("customProperties", customProperties));
        // Wraps the twelve arguments in an AttrEventModel in declared order; none of the strings
        // are checked here.
        sendAttrEvent(new AttrEventModel(adNetwork, subChannel, adAccountId, adAccountName, adCampaignId, adCampaignName, adOfferId, adOfferName, adCreativeId, adCreativeName, attributionPlatform, customProperties));
    }

    /**
     * One-hop path through runWhenInitialized; a null model is turned away before queuing.
     */
    public void sendAttrEvent(AttrEventModel seAttrEventModel) {
        ApiLogger.logApiInvokedWithParams(TAG, "trackAttr", new ApiLogger.ParamBuilder().append("seAttrEventModel", seAttrEventModel));
        if (seAttrEventModel == null) {
            Logger.warn(TAG, "seAttrEventModel is null, [trackAttr] event will not be tracked.");
            return;
        }
        runWhenInitialized(() -> SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createAttrEvent(seAttrEventModel)));
    }

    /**
     * first event
     *
     * @see analytics.events.TrackEvent
     */

    public void trackFirstEvent(analytics.events.TrackEvent seBaseFirstEventModel) {
        // Takes the analytics.events TrackEvent, written out in full because app.track.TrackEvent
        // is the imported TrackEvent in this class.
        ApiLogger.logApiInvokedWithParams(TAG, "trackFirstEvent", new ApiLogger.ParamBuilder().append("seBaseFirstEventModel", seBaseFirstEventModel));
        if (seBaseFirstEventModel == null) {
            Logger.warn(TAG, "seBaseFirstEventModel is null, [trackFirstEvent] event will not be tracked.");
            return;
        }
        // Built by createFirstEvent on the tracker executor; this class keeps no record of whether
        // a first event was already sent.
        runWhenInitialized(() -> SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createFirstEvent(seBaseFirstEventModel)));
    }

    /**
     * get coins event
     *
     * @see GetCoinsModel
     */

    public void trackAppGetCoins(GetCoinsModel seGetCoinsModel) {
        // Two-hop path for coin gains, like trackAppStartPlay.
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppGetCoins", new ApiLogger.ParamBuilder().append("appGetCoinsModel", seGetCoinsModel));

        if (seGetCoinsModel == null) {
            Logger.warn(TAG, "appGetCoinsModel is null, [trackAppGetCoins] event will not be tracked.");
            return;
        }
        Runnable r = () -> {
            sendAppGetCoins(seGetCoinsModel);
        };
        if (SdkCore.getInstance().isInitialized()) {
            ExecutorManager.postCommon(r);
        } else {
            SdkCore.getInstance().addDeferredRunnable(r);
        }
    }

    /**
     * Partner route for coin gains; the strategy goes unchecked to reportGetCoins.
     */
    public void trackAppGetCoinsWithStrategy(GetCoinsModel seGetCoinsModel, StrategyBuilder strategy) {
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppGetCoins", new ApiLogger.ParamBuilder().append("appGetCoinsModel", seGetCoinsModel).append("strategy", strategy));

        if (seGetCoinsModel == null) {
            Logger.warn(TAG, "appGetCoinsModel is null, [trackAppGetCoins] event will not be tracked.");
            return;
        }

        Runnable r = () -> {
            PartnerManager.getInstance().reportGetCoins(seGetCoinsModel, strategy);
        };

        // 检查 SDK 是否初始化，并根据结果决定如何处理
        if (SdkCore.getInstance().isInitialized()) {
            ExecutorManager.postCommon(r);
        } else {
            SdkCore.getInstance().addDeferredRunnable(r);
        }
    }

    /**
     * Second hop for coin gains through createGetCoinsEvent.
     */
    public final void sendAppGetCoins(GetCoinsModel seGetCoinsModel) {
        runWhenInitialized(() -> SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createGetCoinsEvent(seGetCoinsModel)));
    }

    /**
     * cost coins event
     *
     * @see CostCoinsEventModel
     */

    public void trackAppCostCoins(CostCoinsEventModel seCostCoinsModel) {
        // Two-hop path for coin spending.
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppCostCoins", new ApiLogger.ParamBuilder().append("appCostCoinsModel", seCostCoinsModel));

        if (seCostCoinsModel == null) {
            Logger.warn(TAG, "appCostCoinsModel is null, [trackAppCostCoins] event will not be tracked.");
            return;
        }
        Runnable r = () -> {
            sendAppCostCoins(seCostCoinsModel);
        };
        if (SdkCore.getInstance().isInitialized()) {
            ExecutorManager.postCommon(r);
        } else {
            SdkCore.getInstance().addDeferredRunnable(r);
        }
    }

    /**
     * Partner route for coin spending through reportCostCoins.
     */
    public void trackAppCostCoinsWithStrategy(CostCoinsEventModel seCostCoinsModel, StrategyBuilder strategy) {
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppCostCoins", new ApiLogger.ParamBuilder().append("appCostCoinsModel", seCostCoinsModel).append("strategy", strategy));

        if (seCostCoinsModel == null) {
            Logger.warn(TAG, "appCostCoinsModel is null, [trackAppCostCoins] event will not be tracked.");
            return;
        }

        Runnable r = () -> {
            PartnerManager.getInstance().reportCostCoins(seCostCoinsModel, strategy);
        };

        // 检查 SDK 是否初始化，并根据结果决定如何处理
        if (SdkCore.getInstance().isInitialized()) {
            ExecutorManager.postCommon(r);
        } else {
            SdkCore.getInstance().addDeferredRunnable(r);
        }
    }

    /**
     * Second hop for coin spending through createCostCoinsEvent.
     */
    public final void sendAppCostCoins(CostCoinsEventModel seCostCoinsModel) {
        runWhenInitialized(() -> SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createCostCoinsEvent(seCostCoinsModel)));
    }

    /**
     * ad impression event
     *
     * @see AdImpressionEventModel
     */

    public void trackAdImpressionDetailed(String adNetworkPlatform, String mediationPlatform, int adType,
                                          String adNetworkAppId, String adNetworkAdId, double ecpm,
                                          String currencyType, boolean isRenderSuccess, JSONObject customProperties) {
        // Logged under "track"; trackAdImpression then logs again under its own name.
        ApiLogger.logApiInvokedWithParams(TAG, "track", new ApiLogger.ParamBuilder().append("adNetworkPlatform", adNetworkPlatform).append("mediationPlatform", mediationPlatform).append("adType", adType).append("adNetworkAppID", adNetworkAppId).append("adNetworkADID", adNetworkAdId).append("ecpm", ecpm).append("currencyType", currencyType).append("isRenderSuccess", isRenderSuccess).append("customProperties", customProperties));
        // The ecpm and the render flag go into the model as given; no range or sign check is made
        // here.
        trackAdImpression(new AdImpressionEventModel(adNetworkPlatform, mediationPlatform, adType, adNetworkAppId, adNetworkAdId, ecpm, currencyType, isRenderSuccess, customProperties));
    }

    /**
     * One-hop path through runWhenInitialized for ad impressions.
     */
    public void trackAdImpression(AdImpressionEventModel seAdImpEventModel) {
        ApiLogger.logApiInvokedWithParams(TAG, "trackAdImpression", new ApiLogger.ParamBuilder().append("seAdImpEventModel", seAdImpEventModel));
        if (seAdImpEventModel == null) {
            Logger.warn(TAG, "seAdImpEventModel is null, [trackAdImpression] event will not be tracked.");
            return;
        }
        runWhenInitialized(() -> SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createAdImpressionEvent(seAdImpEventModel)));
    }

    /**
     * ad click event
     *
     * @see AdClickEventModel
     */

    public void trackAdClickDetailed(String adPlatform, String mediationPlatform, int adType, String adNetworkAdId,
                                     JSONObject customProperties) {
        // Builds an AdClickEventModel from five arguments and forwards it; logged under "track".
        ApiLogger.logApiInvokedWithParams(TAG, "track", new ApiLogger.ParamBuilder().append("adPlatform", adPlatform).append("mediationPlatform", mediationPlatform).append("adType", adType).append("adNetworkADID", adNetworkAdId).append("customProperties", customProperties));
        trackAdClick(new AdClickEventModel(adPlatform, mediationPlatform, adType, adNetworkAdId, customProperties));
    }

    /**
     * One-hop path for ad clicks.
     */
    public void trackAdClick(AdClickEventModel seAdClickEventModel) {
        ApiLogger.logApiInvokedWithParams(TAG, "trackAdClick", new ApiLogger.ParamBuilder().append("seAdClickEventModel", seAdClickEventModel));
        if (seAdClickEventModel == null) {
            Logger.warn(TAG, "seAdClickEventModel is null, [trackAdClick] event will not be tracked.");
            return;
        }
        runWhenInitialized(() -> SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createAdClickEvent(seAdClickEventModel)));
    }

    /**
     * ad show start event
     *
     * @param seAppAdShowStartModel AD show start event model
     */
    public void trackAppAdShowStart(AdShowStartEventModel seAppAdShowStartModel) {
        // Besides tracking, this method stamps a show start in AdDurationManager so that
        // trackAppAdShowEnd can work out the duration.
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppAdShowStart", new ApiLogger.ParamBuilder().append("appAdShowStartModel", seAppAdShowStartModel));

        if (seAppAdShowStartModel == null) {
            Logger.warn(TAG, "appAdShowStartModel is null, [trackAppAdShowStart] event will not be tracked.");
            return;
        }

        // Record ad show start time
        String adUniqueId = seAppAdShowStartModel.getProperties().optString("_ad_unique_id", "");
        // The start is recorded at call time, even before init, so the span measured later starts
        // here. A missing "_ad_unique_id" gives the empty string, which is passed on unchanged as
        // the key.
        AdDurationManager.getInstance().recordShowStart(adUniqueId);

        // Tracking then takes the usual two hops: common executor, then sendAppAdShowStart onto
        // the tracker executor.
        Runnable r = () -> {
            sendAppAdShowStart(seAppAdShowStartModel);
        };
        if (SdkCore.getInstance().isInitialized()) {
            ExecutorManager.postCommon(r);
        } else {
            SdkCore.getInstance().addDeferredRunnable(r);
        }
    }

    /**
     * Second hop for ad show starts through createAppAdShowStartEvent.
     */
    public final void sendAppAdShowStart(AdShowStartEventModel seAppAdShowStartModel) {
        runWhenInitialized(() -> SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createAppAdShowStartEvent(seAppAdShowStartModel)));
    }

    /**
     * Partner route; unlike trackAppAdShowStart it records no show start in AdDurationManager.
     */
    public void trackAppAdShowStartWithStrategy(AdShowStartEventModel seAppAdShowStartModel, StrategyBuilder strategy) {
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppAdShowStart", new ApiLogger.ParamBuilder().append("appAdShowStartModel", seAppAdShowStartModel).append("strategy", strategy));
        if (seAppAdShowStartModel == null) {
            Logger.warn(TAG, "appAdShowStartModel is null, [trackAppAdShowStart] event will not be tracked.");
            return;
        }
        Runnable r = () -> {
            PartnerManager.getInstance().reportAdShow(seAppAdShowStartModel, strategy);
        };
        if (SdkCore.getInstance().isInitialized()) {
            ExecutorManager.postCommon(r);
        } else {
            SdkCore.getInstance().addDeferredRunnable(r);
        }

    }

    /**
     * ad show end event
     *
     * @param seAppAdShowEndModel AD show end event model
     */
    public void trackAppAdShowEnd(AdShowEndEventModel seAppAdShowEndModel) {
        // Works out the show duration from the start stamped by trackAppAdShowStart under the same
        // "_ad_unique_id" before tracking.
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppAdShowEnd", new ApiLogger.ParamBuilder().append("appAdShowEndModel", seAppAdShowEndModel));

        if (seAppAdShowEndModel == null) {
            Logger.warn(TAG, "appAdShowEndModel is null, [trackAppAdShowEnd] event will not be tracked.");
            return;
        }

        // Calculate ad show duration
        JSONObject props = seAppAdShowEndModel.getProperties();
        String adUniqueId = props.optString("_ad_unique_id", "");
        // Looked up at call time, so the span ends when the app calls this method, not when the
        // event is sent.
        long calculatedDuration = AdDurationManager.getInstance().calculateDuration(adUniqueId);

        // Update ad show time if we calculated it
        if (calculatedDuration > 0) {
            try {
                // A missing "_result" gives the empty string, which GameResult.fromString parses
                // like any other value.
                String resultStr = props.optString("_result", "");
                GameResult result = GameResult.fromString(resultStr);

                // The rebuilt model takes ad type (0 if missing), position type, position, parsed
                // result, the computed duration and the original custom properties. For example,
                // if calculateDuration returns 3200, the event carries 3200 as its show time in
                // place of the caller's.
                seAppAdShowEndModel = new AdShowEndEventModel.AdShowEndEventBuilder()
                        .setAdType(props.optInt("_ad_type", 0))
                        .setAdPositionType(props.optString("_ad_position_type", ""))
                        .setAdPosition(props.optString("_ad_position", ""))
                        .setGameResult(result)
                        .setAdShowTime(calculatedDuration)
                        .setCustomProperties(seAppAdShowEndModel.getCustomProperties())
                        .build();
            } catch (IllegalArgumentException e) {
                // Catches IllegalArgumentException from anywhere in the try block, parsing or
                // builder alike, and rebuilds with GameResult.SUCCESS and the same computed
                // duration.
                Logger.warn(TAG, "Invalid result string, using default result: " + e.getMessage());
                // 如果值无效，使用默认值重新构造
                seAppAdShowEndModel = new AdShowEndEventModel.AdShowEndEventBuilder()
                        .setAdType(props.optInt("_ad_type", 0))
                        .setAdPositionType(props.optString("_ad_position_type", ""))
                        .setAdPosition(props.optString("_ad_position", ""))
                        .setGameResult(GameResult.SUCCESS)
                        .setAdShowTime(calculatedDuration)
                        .setCustomProperties(seAppAdShowEndModel.getCustomProperties())
                        .build();
            }
        }

        // The lambda needs an effectively final variable, and seAppAdShowEndModel may have been
        // reassigned above, so this copy is what gets captured.
        final AdShowEndEventModel finalModel = seAppAdShowEndModel;
        // Same two-hop dispatch as the other game events, carrying the model chosen above.
        Runnable r = () -> {
            sendAppAdShowEnd(finalModel);
        };
        if (SdkCore.getInstance().isInitialized()) {
            ExecutorManager.postCommon(r);
        } else {
            SdkCore.getInstance().addDeferredRunnable(r);
        }
    }

    /**
     * Second hop for ad show ends through createAppAdShowEndEvent.
     */
    public final void sendAppAdShowEnd(AdShowEndEventModel seAppAdShowEndModel) {
        runWhenInitialized(() -> SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createAppAdShowEndEvent(seAppAdShowEndModel)));
    }

    /**
     * Partner route; it sends the caller's model to PartnerManager without the duration step of
     * trackAppAdShowEnd.
     */
    public void trackAppAdShowEndWithStrategy(AdShowEndEventModel seAppAdShowEndModel, StrategyBuilder strategy) {
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppAdShowEnd", new ApiLogger.ParamBuilder().append("appAdShowEndModel", seAppAdShowEndModel).append("strategy", strategy));
        if (seAppAdShowEndModel == null) {
            Logger.warn(TAG, "appAdShowEndModel is null, [trackAppAdShowEnd] event will not be tracked.");
            return;
        }
        Runnable r = () -> {
            PartnerManager.getInstance().reportAdShowEnd(seAppAdShowEndModel, strategy);
        };
        if (SdkCore.getInstance().isInitialized()) {
            ExecutorManager.postCommon(r);
        } else {
            SdkCore.getInstance().addDeferredRunnable(r);
        }

    }

    /**
     * ad button click event
     *
     * @param seAppAdButtonClickModel AD button click event model
     */
    public void trackAppAdButtonClick(AdButtonClickEventModel seAppAdButtonClickModel) {
        // Two-hop path for ad button clicks.
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppAdButtonClick", new ApiLogger.ParamBuilder().append("appAdButtonClickModel", seAppAdButtonClickModel));
        if (seAppAdButtonClickModel == null) {
            Logger.warn(TAG, "appAdButtonClickModel is null, [trackAppAdButtonClick] event will not be tracked.");
            return;
        }
        Runnable r = () -> {
            sendAppAdButtonClick(seAppAdButtonClickModel);
        };
        if (SdkCore.getInstance().isInitialized()) {
            ExecutorManager.postCommon(r);
        } else {
            SdkCore.getInstance().addDeferredRunnable(r);
        }
    }


    /**
     * Second hop through createAppAdButtonClickEvent on the tracker executor.
     */
    public final void sendAppAdButtonClick(AdButtonClickEventModel seAppAdButtonClickModel) {
        runWhenInitialized(() -> SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createAppAdButtonClickEvent(seAppAdButtonClickModel)));
    }

    /**
     * Partner route through reportAdButtonClick; the strategy is not checked.
     */
    public void trackAppAdButtonClickWithStrategy(AdButtonClickEventModel seAppAdButtonClickModel, StrategyBuilder strategy) {
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppAdButtonClick", new ApiLogger.ParamBuilder().append("appAdButtonClickModel", seAppAdButtonClickModel).append("strategy", strategy));
        if (seAppAdButtonClickModel == null) {
            Logger.warn(TAG, "appAdButtonClickModel is null, [trackAppAdButtonClick] event will not be tracked.");
            return;
        }
        Runnable r = () -> {
            PartnerManager.getInstance().reportAdButtonClick(seAppAdButtonClickModel, strategy);
        };
        if (SdkCore.getInstance().isInitialized()) {
            ExecutorManager.postCommon(r);
        } else {
            SdkCore.getInstance().addDeferredRunnable(r);
        }
    }

    /**
     * ad reengagement event
     *
     * @see AdInfoModel
     */

    public void trackAppReEngagement(AdInfoModel seAppReEngagementModel) {
        // One-hop path through runWhenInitialized, built by createReEngagementEvent.
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppReEngagement", new ApiLogger.ParamBuilder().append("seAppReEngagementModel", seAppReEngagementModel));
        if (seAppReEngagementModel == null) {
            Logger.warn(TAG, "seAppReEngagementModel is null, [trackAppReEngagement] event will not be tracked.");
            return;
        }
        runWhenInitialized(() -> SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createReEngagementEvent(seAppReEngagementModel)));
    }

    /**
     * game initialization event
     *
     * @see GameInitInfoModel
     */
    public void trackAppGameInitInfo(GameInitInfoModel seAppGameInitInfoModel) {
        // Two-hop path for the game init event.
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppGameInitInfo", new ApiLogger.ParamBuilder().append("appGameInitInfoModel", seAppGameInitInfoModel));

        if (seAppGameInitInfoModel == null) {
            Logger.warn(TAG, "appGameInitInfoModel is null, [trackAppGameInitInfo] event will not be tracked.");
            return;
        }

        Runnable r = () -> {
            sendAppGameInitInfo(seAppGameInitInfoModel);
        };
        if (SdkCore.getInstance().isInitialized()) {
            ExecutorManager.postCommon(r);
        } else {
            SdkCore.getInstance().addDeferredRunnable(r);
        }
    }

    /**
     * Second hop through createGameInitInfoEvent.
     */
    public final void sendAppGameInitInfo(GameInitInfoModel seAppGameInitInfoModel) {
        runWhenInitialized(() -> SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createGameInitInfoEvent(seAppGameInitInfoModel)));
    }

    /**
     * Partner route through reportGameInitInfo.
     */
    public void trackAppGameInitInfoWithStrategy(GameInitInfoModel seAppGameInitInfoModel, StrategyBuilder strategy) {
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppGameInitInfo", new ApiLogger.ParamBuilder().append("appGameInitInfoModel", seAppGameInitInfoModel).append("strategy", strategy));
        if (seAppGameInitInfoModel == null) {
            Logger.warn(TAG, "appGameInitInfoModel is null, [trackAppGameInitInfo] event will not be tracked.");
            return;
        }
        Runnable r = () -> {
            PartnerManager.getInstance().reportGameInitInfo(seAppGameInitInfoModel, strategy);
        };
        if (SdkCore.getInstance().isInitialized()) {
            ExecutorManager.postCommon(r);
        } else {
            SdkCore.getInstance().addDeferredRunnable(r);
        }

    }

    /**
     * login event
     *
     * @param type   登录类型
     * @param status 登录状态
     * @param customProperties 自定义属性
     * @deprecated
     */
    @Deprecated
    public void trackAppLogin(String type, String status, JSONObject customProperties) {
        // Deprecated wrapper: builds a LoginEventModel from type, status and properties and
        // forwards it; this sends an event and does not set the account id the way login does.
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppLogin", new ApiLogger.ParamBuilder().append("loginType", type).append("status", status).append("customProperties", customProperties));
        sendLoginEvent(new LoginEventModel(type, status, customProperties));
    }

    /**
     * One-hop path; logs a second line under the same "trackAppLogin" name as the wrapper.
     */
    public void sendLoginEvent(LoginEventModel seLoginEventModel) {
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppLogin", new ApiLogger.ParamBuilder().append("seLoginEventModel", seLoginEventModel));
        if (seLoginEventModel == null) {
            Logger.warn(TAG, "seLoginEventModel is null, [trackAppLogin] event will not be tracked.");
            return;
        }
        runWhenInitialized(() -> SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createLoginEvent(seLoginEventModel)));
    }

    /**
     * register event
     *
     * @param type   注册类型
     * @param status 注册状态
     * @param customProperties 自定义属性
     * @deprecated
     */
    @Deprecated
    public void trackAppRegister(String type, String status, JSONObject customProperties) {
        // Deprecated wrapper that builds a RegisterEventModel from its three arguments.
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppRegister", new ApiLogger.ParamBuilder().append("regType", type).append("status", status).append("customProperties", customProperties));

        sendRegisterEvent(new RegisterEventModel(type, status, customProperties));
    }

    /**
     * One-hop path for register events through runWhenInitialized.
     */
    public void sendRegisterEvent(RegisterEventModel seRegisterEventModel) {
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppRegister", new ApiLogger.ParamBuilder().append("seRegisterEventModel", seRegisterEventModel));
        if (seRegisterEventModel == null) {
            Logger.warn(TAG, "seRegisterEventModel is null, [trackAppRegister] event will not be tracked.");
            return;
        }
        runWhenInitialized(() -> SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createRegisterEvent(seRegisterEventModel)));
    }

    /**
     * viewscreen
     *
     * @param activity   当前页面
     * @param properties 自定义属性
     */

    public void trackAppViewScreen(Activity activity, JSONObject properties) {
        // The activity is not checked for null; it goes into the ViewScreenEventModel as given.
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppViewScreen", new ApiLogger.ParamBuilder().append("activity", activity).append("customProperties", properties));
        sendViewScreenEvent(new ViewScreenEventModel(activity, properties));
    }

    public void sendViewScreenEvent(ViewScreenEventModel seViewScreenModel) {
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppViewScreen", new ApiLogger.ParamBuilder().append("seViewScreenModel", seViewScreenModel));
        if (seViewScreenModel == null) {
            Logger.warn(TAG, "seViewScreenModel is null, [trackAppViewScreen] event will not be tracked.");
            return;
        }
        // On this manual path the second argument to createViewScreenEvent is false.
        runWhenInitialized(() -> SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createViewScreenEvent(seViewScreenModel, false)));
    }

    /**
     * click event
     *
     * @param view       被点击的控件
     * @param properties 自定义属性
     */

    public void trackAppClick(View view, JSONObject properties) {
        // The view is not null-checked here, unlike setViewId and ignoreView; it is wrapped in a
        // ViewEventModel as given.
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppClick", new ApiLogger.ParamBuilder().append("view", view).append("customProperties", properties));
        sendAppClickEvent(new ViewEventModel(view, properties));
    }

    public void sendAppClickEvent(ViewEventModel seAppClickModel) {
        ApiLogger.logApiInvokedWithParams(TAG, "trackAppClick", new ApiLogger.ParamBuilder().append("seAppClickModel", seAppClickModel));
        if (seAppClickModel == null) {
            Logger.warn(TAG, "seAppClickModel is null, [trackAppClick] event will not be tracked.");
            return;
        }
        // Manual click events pass false as the second argument to createAppClickEvent.
        runWhenInitialized(() -> SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createAppClickEvent(seAppClickModel, false)));
    }

    /**
     * deeplink event
     *
     * @param uri 打开应用的 URI
     */

    public void handleDeeplink(Uri uri) {
        ApiLogger.logApiInvokedWithParams(TAG, "appDeeplinkOpenURI", new ApiLogger.ParamBuilder().append("uri", uri));
        // The uri is not checked here and reaches SdkCore.notifyDeepLinkStatus as given. This takes a
        // single hop, on the common executor.
        Runnable r = () -> {
            SdkCore.getInstance().notifyDeepLinkStatus(uri);
        };

        if (SdkCore.getInstance().isInitialized()) {
            ExecutorManager.postCommon(r);
        } else {
            // Before init the deep-link notice is deferred, so SdkCore sees the uri only after
            // initialization.
            SdkCore.getInstance().addDeferredRunnable(r);
        }

    }
}
