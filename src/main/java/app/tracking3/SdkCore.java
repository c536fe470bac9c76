/*
 * Holds the process-wide SDK state behind one lazily created singleton and drives startup in two
 * phases. preInit stores a per-package flag in shared preferences, and initSdk refuses to continue
 * until that flag is set. initSdk checks its arguments, works out process, session and uuid data
 * on the calling thread, then initAsync runs doInit on a new thread. doInit wires up the
 * components and registers the "sdk_init" dependencies. When those dependencies are ready,
 * onDependencyReady marks the SDK initialized and drains the events that submitTask queued before
 * then. Most component getters create their object on first use under a lock on the class.
 */
package app.tracking3;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import app.advertiser.AdvertiserManager;
import app.appset.AppSetIdManager;
import autotrack.AutoTrackManager;
import app.core.GaidManager;
import sdk.init.SdkHub;
import app.installreferrer.InstallReferrerManager;
import util.JsAppInterface;
import util.H5BridgeUtil;
import app.network2.NetworkStackManager;
import app.network.RequestQueue;
import sdk.event.PartnerManager;
import app.remoteconfig.BaseHelper;
import app.sdk.AdLoadCallback;
import app.sdk.ReportListener;
import app.sdk.RequestListener;
import app.sdk.ResponseListener;
import app.sdk.SolarEngineConfig;
import app.sdk.SdkExtension;
import app.sdk.SdkSource;
import app.sdk.StatusListener;
import app.session.SessionMonitor;
import settings.SettingManager;
import app.tracking.DefaultReportDecorator;
import app.tracking.ReportEventListener;
import app.tracking.TrackConfig;
import app.tracking.TrackConstants;
import app.tracking.TrackManager;

import app.tracking2.AmazonIdManager;
import app.tracking2.DatabaseRestorer;
import app.tracking2.ExecutorManager;
import app.tracking2.Logger;
import app.tracking2.ObjectUtils;
import app.tracking2.DeviceInfo;
import app.tracking2.PresetProperties;
import app.tracking2.SharedPrefManager;
import app.tracking2.SolarEngineUtils;
import app.tracking2.TimerScheduler;

import oaid.OaidManager;

/**
 * Core SDK entry point managing initialization and component access.
 * Uses lazy initialization for singleton and delegates to component managers for tracking, networking, and device info.
 * @apiNote Initialize via initSdk() after calling preInit(); expects configuration through SdkConfig.
 */
public class SdkCore {
    /**
     * Logging tag for SDK-level operations.
     */
    public static final String TAG_SDK = "SolarEngine";
    /**
     * Logging tag for initialization operations.
     */
    public static final String TAG_INIT = "Init";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile SdkCore instance;

    public volatile DependConfigManager eventDispatcher;
    public volatile EventProperty userPropertyTracker;
    public volatile app.tracking3.TrackManager userTracker;
    public volatile PageTracker pageTracker;
    public volatile AttributionManager attributionManager;
    /**
     * Returned by getIdProvider, not by getDeviceIdCache; it supplies Android ID, IMEI, OAID and
     * user agent lookups.
     */
    public volatile DeviceInfoManager deviceIdCache;
    /**
     * Returned by getDeviceIdCache; this is the distinct-ID holder, despite the field name.
     */
    public volatile DistinctIdManager userCache;
    public volatile NetworkStackManager networkStackManager;
    public volatile TrackManager eventTracker;
    public volatile TrackManager logTracker;
    public volatile TimerScheduler timerScheduler;
    public volatile SdkHub deviceInfoCollector;
    /**
     * Tasks queued with addPendingRunnable; they run on the caller's thread once preInit or
     * initSdk has set up and restored shared preferences.
     */
    public CopyOnWriteArrayList<Runnable> pendingRunnables;
    public JsAppInterface jsAppInterface;
    /**
     * Events submitted through submitTask before initialization finishes; runDeferredTasks posts
     * them to the common executor once all dependencies are ready.
     */
    public CopyOnWriteArrayList<Runnable> deferredRunnables;
    public InitCallbackWrapper initCallbackWrapper;
    /**
     * Null until the first success or failure notification creates it; isInitialized and
     * isInitializing treat null as false.
     */
    public volatile AtomicBoolean initialized;
    public volatile AtomicBoolean initializing;
    public DependencyProxy dependencyManager;
    public BaseHelper remoteConfigHelper;
    public AdTrackerHolder remoteConfig;
    public Context appContext;
    public String processName;
    public String packageName;
    public boolean isMainProcess;
    public boolean isFirstSdkStart = false;
    public String appKey;
    public String uuid;
    public long initDuration = 0L;
    public String sessionId;
    public String accountId;
    public String visitorId;
    public String channel;
    /**
     * Null means not computed yet; isLogAllowed, isReportEventEnabled and isIpv6Enabled fill these
     * on first read and keep the value afterwards.
     */
    public Boolean recordLogEnabled;
    public Boolean reportEventEnabled;
    public Boolean ipv6Enabled;
    public SolarEngineConfig sdkConfig; // SDK initialization configuration parameters
    public SdkExtension sdkExtension;
    public SdkSource sdkSource;
    public ResponseListener callbackHolder;
    public RequestListener adCallback;
    public AdLoadCallback deepLinkCallback;
    public JSONObject preInitInfo;
    /**
     * Static, so it is shared by the whole process; a value of 0 or less makes getAppStartTime
     * read the boot time again.
     */
    public static long appStartTime;

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the second
     * check inside the lock stops two threads that raced past the first check from each creating
     * an instance.
     */
    public static SdkCore getInstance() {
        if (instance == null) {
            synchronized (SdkCore.class) {
                if (instance == null) {
                    instance = new SdkCore();
                }
            }
        }
        return instance;
    }

    public DependConfigManager getEventDispatcher() {
        if (eventDispatcher == null) {
            synchronized (SdkCore.class) {
                if (eventDispatcher == null) {
                    eventDispatcher = new DependConfigManager();
                }
            }
        }
        return eventDispatcher;
    }

    public DistinctIdManager getDeviceIdCache() {
        if (userCache == null) {
            synchronized (SdkCore.class) {
                if (userCache == null) {
                    userCache = new DistinctIdManager();
                }
            }
        }
        return userCache;
    }

    public NetworkStackManager getNetworkClient() {
        if (networkStackManager == null) {
            synchronized (SdkCore.class) {
                if (networkStackManager == null) {
                    networkStackManager = SolarEngineUtils.buildNetworkStackManager();
                }
            }
        }
        return networkStackManager;
    }

    /**
     * Returns null while event reporting is disabled. Once the tracker has been created it is
     * returned every time, because only creation depends on isReportEventEnabled.
     */
    public TrackManager getEventTracker() {
        if (eventTracker == null && isReportEventEnabled()) {
            synchronized (SdkCore.class) {
                if (eventTracker == null) {
                    // 初始化 EventTracker
                    TrackConfig trackConfig = buildEventConfig(new ReportEventListener(), RequestQueue.getInstance(), true);
                    // Built with a ReportEventListener, and the decorator flag is true, unlike the
                    // log tracker, which has no listener and passes false.
                    eventTracker = TrackManager.getInstance("se_event", appContext, trackConfig);
                }
            }
        }
        return eventTracker;
    }

    /**
     * Null unless isLogAllowed holds at the time of the call. Because that result is cached, the
     * first answer decides for the rest of the process.
     */
    public TrackManager getLogTracker() {
        if (logTracker == null && isLogAllowed()) {
            synchronized (SdkCore.class) {
                if (logTracker == null) {
                    // 初始化 LogTracker
                    TrackConfig trackConfig = buildEventConfig(null, RequestQueue.getInstance(), false);
                    logTracker = TrackManager.getInstance("se_log", appContext, trackConfig);
                }
            }
        }
        return logTracker;
    }

    /**
     * Unlike most of the getters around it, this one creates its object without taking the class
     * lock.
     */
    public app.tracking3.TrackManager getAppTracker() {
        if (userTracker == null) {
            userTracker = new app.tracking3.TrackManager();
        }
        return userTracker;
    }

    public PageTracker getPageTracker() {
        if (pageTracker == null) {
            pageTracker = new PageTracker();
        }
        return pageTracker;
    }

    public TimerScheduler getTimerScheduler() {
        if (timerScheduler == null) {
            synchronized (SdkCore.class) {
                if (timerScheduler == null) {
                    timerScheduler = new TimerScheduler();
                }
            }
        }
        return timerScheduler;
    }

    public EventProperty getSuperPropertyTracker() {
        if (userPropertyTracker == null) {
            userPropertyTracker = new EventProperty("se_user_property");
        }
        return userPropertyTracker;
    }

    public SdkHub getDeviceInfo() {
        if (deviceInfoCollector == null) {
            synchronized (SdkCore.class) {
                if (deviceInfoCollector == null) {
                    deviceInfoCollector = new SdkHub();
                }
            }
        }
        return deviceInfoCollector;
    }

    public GaidManager getGaidManager() {
        // Delegates to the device-info hub, which it may create first; the GAID manager lives
        // inside that hub rather than in a field here.
        return getDeviceInfo().getCore();
    }

    public AttributionManager getAttributionManager() {
        if (attributionManager == null) {
            synchronized (SdkCore.class) {
                if (attributionManager == null) {
                    attributionManager = new AttributionManager();
                }
            }
        }
        return attributionManager;
    }

    public BaseHelper getConfigFetcher() {
        if (remoteConfigHelper == null) {
            remoteConfigHelper = new BaseHelper();
        }
        return remoteConfigHelper;
    }

    /**
     * Needs sdkConfig, which initSdk sets, before the first call, because the constructor reads
     * sdkConfig.getRemoteConfig(). The object built on that first call is kept from then on.
     */
    public AdTrackerHolder getRemoteConfigManager() {
        if (remoteConfig == null) {
            remoteConfig = new AdTrackerHolder(appContext, appKey, sdkConfig.getRemoteConfig());
        }
        return remoteConfig;
    }

    public JsAppInterface getJsAppInterface() {
        if (jsAppInterface == null) {
            jsAppInterface = new JsAppInterface();
        }
        return jsAppInterface;
    }

    /**
     * Builds the shared tracker settings. In debug mode each event is sent alone; otherwise the
     * batch size is the "flushBulkSize" setting, 5 by default.
     */
    public final TrackConfig buildEventConfig(
            ReportEventListener reportEventListener, RequestQueue requestQueue, boolean isSaveNonstatlogs) {
        // The polling interval setting is in seconds, and the multiplication below turns it into
        // milliseconds: the default 5 gives 5000, and a setting of 12 gives 12000.
        int batchSize = getSdkConfig().isDebugModel() ? 1 : SettingManager.getInstance().getInt("flushBulkSize", 5);
        return new TrackConfig.Builder().setReportListener(reportEventListener).setRequestQueue(requestQueue)
                .setBatchSize(batchSize).setDecorator(new DefaultReportDecorator(isSaveNonstatlogs))
                .setTimeoutMillis(SettingManager.getInstance().getInt("eventPollingInterval", 5) * 1000)
                .setQueueCapacity(TrackConstants.MAX_CACHE_SIZE).build();
    }


    /**
     *  设置是否开启IPV6
     * @param enableIPV6 true-开启，false-关闭， 对应SdkConfig中的isEnableIPv6Address()
     */
    public void setIpv6Enabled(Boolean enableIPV6) {
        // isIpv6Enabled() returns this value. Once it is set here, that method no longer falls
        // back to sdkConfig.
        this.ipv6Enabled = enableIPV6;
    }


    /**
     * 存储第三方回调实例
     * @param adCallback 第三方回调实例
     */
    public void setAdCallback(RequestListener adCallback) {
        this.adCallback = adCallback;
    }

    public RequestListener getAdCallback() {
        return adCallback;
    }

    public ResponseListener getCallbackHolder() {
        return callbackHolder;
    }

    /**
     * 存储第三方调起回调实例
     * @param callback 第三方调起回调实例
     */
    public void setDelayDeepLinkCallback(ResponseListener callback) {
        this.callbackHolder = callback;
    }

    public void setDeepLinkCallback(AdLoadCallback deepLinkCallback) {
        this.deepLinkCallback = deepLinkCallback;
    }

    public void setSdkExtension(SdkExtension sdkExtension) {
        this.sdkExtension = sdkExtension;
    }

    public SdkExtension getSdkExtension() {
        return sdkExtension;
    }

    /**
     * The SDK type and sub-library version a wrapping SDK reports as; null for this SDK itself.
     */
    public void setSdkSource(SdkSource sdkSource) {
        this.sdkSource = sdkSource;
    }

    public SdkSource getSdkSource() {
        return sdkSource;
    }

    public void setDebugModel(boolean debugModel) {
        // Throws if sdkConfig is still null, because nothing here creates it; initSdk is the only
        // place that sets it.
        getSdkConfig().setDebugModel(debugModel);
    }

    public void setGaid(String gaid) {
        getGaidManager().setGaid(gaid);
    }

    /**
     * 获取SdkConfig实例
     * @return 返回SdkConfig，存储的实例
     */
    public SolarEngineConfig getSdkConfig() {
        return this.sdkConfig;
    }

    /**
     * 获取预置属性，SDK 未初始化完成时返回 null
     */
    public JSONObject getUserProfile() {
        // Returns null until the dependency callback has marked the SDK initialized, even when
        // initSdk has already returned.
        if (!getInstance().isInitialized()) {
            return null;
        }
        return PresetProperties.buildPresetProperties();
    }


    /**
     * get app context
     *
     * @return context.getApplicationContext()
     */
    public Context getAppContext() {
        return appContext;
    }

    public DeviceInfoManager getIdProvider() {
        if (deviceIdCache == null) {
            deviceIdCache = new DeviceInfoManager();
        }
        return deviceIdCache;
    }

    public boolean isMainProcess() {
        return isMainProcess;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getProcessName() {
        return processName;
    }

    public String getUuid() {
        return uuid;
    }

    public long getInitDuration() {
        return initDuration;
    }

    public JSONObject getPreInitInfo() {
        return preInitInfo;
    }

    public long getAppStartTime() {
        if (appStartTime <= 0L) {
            // Filled lazily the first time it is read, so every caller sees the same value from
            // then on unless it is reset to 0 or less.
            appStartTime = SolarEngineUtils.getBootTimeMillis();
        }
        return appStartTime;
    }


    public boolean isIpv6Enabled() {
        // Lazily seeded from sdkConfig.isEnableIPv6Address(). This throws if neither initSdk nor
        // setIpv6Enabled has run.
        if (ipv6Enabled == null) {
            ipv6Enabled = sdkConfig.isEnableIPv6Address();
        }
        return ipv6Enabled;
    }


    /**
     * set channel
     *
     * @param channel
     */
    public void setChannel(String channel) {
        this.channel = channel;
        // An empty or null channel is still stored, but only a non-empty one is forwarded to the
        // JavaScript bridge.
        if (!TextUtils.isEmpty(channel)) {
            H5BridgeUtil.sendPropertiesToJs("_channel", channel);
        }
    }

    public String getChannel() {
        return channel;
    }

    public boolean isReportEventEnabled() {
        // 如果没有显式禁用则默认允许
        if (reportEventEnabled == null) {
            // Reads the "disableReportEvent" setting once; true there makes this false. Later
            // changes to that setting have no effect on this process.
            reportEventEnabled = !SettingManager.getInstance()
                    .getBoolean("disableReportEvent", false);
        }
        return reportEventEnabled;
    }

    // 判断是否允许记录日志
    public boolean isLogAllowed() {
        if (recordLogEnabled == null) {
            // True only when all four hold: "disableRecordLog" is 0, no valid custom domain is
            // configured, event reporting is enabled, and debug model is off. For example, debug
            // model on gives false no matter what the other three are.
            recordLogEnabled = SettingManager.getInstance().getInt("disableRecordLog", 0) == 0
                    && !SolarEngineUtils.isCustomDomainValid(getSdkConfig().getCustomDomain())
                    && isReportEventEnabled() && !getSdkConfig().isDebugModel();
        }
        return recordLogEnabled;
    }

    /**
     * Marks the SDK as pre-initialized for the given app id.
     *
     * @param context    the context.
     * @param appId      the unique appID.
     */
    public void preInit(Context context, String appId) {
        // Either missing argument makes preInit only log a warning, so the flag that initSdk
        // checks is never written.
        if (context == null || TextUtils.isEmpty(appId)) {
            Logger.warn(TAG_SDK, "solar engine sdk preInit failed!");
            return;
        }
        // Preferences must be initialized and restored before the pending runnables run and before
        // the flag is written, because both go through SharedPrefManager.
        SharedPrefManager.getInstance().init(context, appId);
        SharedPrefManager.getInstance().restore();
        runPendingRunnables();
        SharedPrefManager.getInstance().putBoolean(getPreInitKey(context), true);
        Logger.debug(TAG_SDK, "solar engine sdk preInit success!");

    }

    /**
     * Runs on the caller's thread. A CopyOnWriteArrayList iterates over a snapshot, so removing
     * each task during the loop is allowed, and tasks added while the loop runs wait for the next
     * call.
     */
    public final void runPendingRunnables() {
        if (pendingRunnables != null && !pendingRunnables.isEmpty()) {
            for (Runnable futureTask : pendingRunnables) {
                futureTask.run();
                pendingRunnables.remove(futureTask);
            }
        }
    }

    /**
     * The list is created lazily here without locking, and filled by submitTask while
     * initialization is still under way.
     */
    public void addDeferredRunnable(Runnable runnable) {
        if (deferredRunnables == null) {
            deferredRunnables = new CopyOnWriteArrayList<>();
        }
        deferredRunnables.add(runnable);
    }

    /**
     * Initialize the Solar Engine SDK with the specified application ID and
     * configuration.
     *
     * @param appId          Application ID assigned by Solar Engine
     * @param configuration  Configuration to use for SDK initialization
     * @param initCb  Callback for handling initialization status events
     * @apiNote Requires a previous call to preInit() with valid App ID.
     */
    public void initSdk(Context context, String appId, SolarEngineConfig configuration, StatusListener initCb) {
        // configuration is read before any other check, so it must not be null. The logger is set
        // up first so that every later init message follows its debug flag.
        boolean debugable = configuration.isDebugMode();
        Logger.init(debugable, context);
        Logger.setDebugSwitch(new AtomicBoolean(debugable));
        // Replaced on every call, so the callback passed most recently receives any status,
        // including the status sent when initialization was already complete.
        initCallbackWrapper = new InitCallbackWrapper(initCb);
        // check init status
        if (isInitialized()) {
            Logger.debug(TAG_INIT, "Initialization of SolarEngineSDK has already been completed. " + "Please avoid repeated initialization.");
            initCallbackWrapper.onStatus(0);
            return;
        }
        // A second call made while initialization is under way returns without invoking its
        // callback, but its wrapper has already replaced the earlier one.
        if (isInitializing()) {
            Logger.debug(TAG_INIT, "solar engine sdk is initializing");
            return;
        }

        long start = SystemClock.elapsedRealtime();
        // Set before the argument checks; each failure path below calls notifyInitFailed, which
        // sets it back to false so a later initSdk can try again.
        initializing = new AtomicBoolean(true);

        // check init params
        if (context == null) {
            Logger.error(TAG_INIT, "context can not be null");
            notifyInitFailed(103);
            return;
        }

        // The application context is kept instead of the caller's context, so a short-lived
        // Activity is not held by the static instance.
        appContext = context.getApplicationContext();
        SharedPrefManager.getInstance().init(getAppContext(), appId);
        SharedPrefManager.getInstance().restore();
        runPendingRunnables();

        if (TextUtils.isEmpty(appId)) {
            Logger.error(TAG_INIT, "advertiserID appID userId or token can not be empty");
            notifyInitFailed(102);
            return;
        }

        this.appKey = appId;

        // Failure codes used by initialization: 103 null context, 102 empty appId, 101 no earlier
        // preInit for this package, 110 invalid custom domain in doInit, and 105 exception in
        // doInit.
        boolean isPreInit = SharedPrefManager.getInstance().getBoolean(getPreInitKey(context), false);

        if (!isPreInit) {
            Logger.error(TAG_INIT, "please preInit first !");
            notifyInitFailed(101);
            return;
        }

        // sdkConfig is assigned only here, so getters that read it, such as isGdprArea,
        // canReportIds and getRemoteConfigManager, must not run before this point.
        this.sdkConfig = configuration;

        new InstallChecker().checkInstall(context);

        packageName = context.getPackageName();

        List<ActivityManager.RunningAppProcessInfo> processInfoList = SolarEngineUtils.getRunningAppProcesses(context);
        // Must come before loadSessionId below, because the session rules differ between the main
        // process and other processes.
        isMainProcess = SolarEngineUtils.isMainProcess(processInfoList, android.os.Process.myPid(), packageName);

        // 尝试获取sessionID
        sessionId = loadSessionId(false);
        // 生成uuid
        uuid = generateUuid();
        // set ipv6 数据上传开关
        setIpv6Enabled(configuration.isEnableIPv6Address());

        // generate app meta data
        preInitInfo = SolarEngineUtils.buildAttributionJson(context);

        // The stored flag defaults to true and is set to false on the first run, so isFirstLaunch
        // is true only for the first start of the SDK.
        isFirstSdkStart = SharedPrefManager.getInstance().getBoolean("is_first_sdk_start", true);
        if (isFirstSdkStart) {
            SharedPrefManager.getInstance().putBoolean("is_first_sdk_start", false);
        }
        processName = SolarEngineUtils.getProcessName(processInfoList, android.os.Process.myPid(), packageName);

        // Measures only the synchronous part of initialization; the work done in doInit on the
        // background thread is not counted.
        initDuration = SystemClock.elapsedRealtime() - start;

        SolarEngineUtils.setWebViewDataDirectorySuffix(isMainProcess(), processName);

        SettingManager.getInstance().loadSettings(SolarEngineUtils.isCustomDomainValid(configuration.getCustomDomain()));

        // Returns at once. Success is reported later from onDependencyReady; failures inside
        // doInit go through notifyInitFailed.
        initAsync(getAppContext(), configuration, this.uuid);
    }

    /**
     * Does nothing until the "sdk_init" dependency set exists and reports all of its dependencies
     * ready, so calling it early neither marks the SDK initialized nor fires the callback.
     */
    public void notifyInitSuccess() {
        if (dependencyManager != null && dependencyManager.allReady()) {
            if (initialized == null) {
                initialized = new AtomicBoolean();
            }
            initialized.set(true);
            if (initializing == null) {
                initializing = new AtomicBoolean();
            }
            initializing.set(false);
            Logger.debug(TAG_INIT, "will eject SDK initiate success callback");
            initCallbackWrapper.onStatus(0);
        }
    }

    /**
     * Needs initCallbackWrapper, which initSdk creates before any path can reach here. Clearing
     * both flags lets a later initSdk call start over.
     */
    public void notifyInitFailed(int statusCode) {
        if (initialized == null) {
            initialized = new AtomicBoolean();
        }
        initialized.set(false);

        if (initializing == null) {
            initializing = new AtomicBoolean();
        }
        initializing.set(false);
        Logger.debug(TAG_INIT, "checkCallbackStatus callback init failed by code = " + statusCode);
        initCallbackWrapper.onStatus(statusCode);
    }

    //SDK是否初始化完成
    public boolean isInitialized() {
        return initialized != null && initialized.get();
    }

    //SDK是否初始化中
    public boolean isInitializing() {
        return initializing != null && initializing.get();
    }


    /**
     * Shared preferences are initialized only by preInit or initSdk, so this becomes true once one
     * of them has run with a context and an appId.
     */
    public boolean isPrivacyAgreed() {
        return SharedPrefManager.getInstance().isInitialized();
    }


    /**
     * The key is "is_pre_init-" plus the package name, so preInit and initSdk must
     * resolve the same id.
     */
    public final String getPreInitKey(Context context) {
        // Resolves to "is_pre_init-" followed by the package name, for example
        // "is_pre_init-com.example.app".
        return "is_pre_init-" + DeviceInfo.getPackageName(context);
    }

    /**
     * get account id
     *
     * @return the value of account id
     */
    public String getAccountId() {
        // An empty cached value is treated as unset, so preferences are read again on every call
        // until a non-empty ID is found.
        if (!TextUtils.isEmpty(accountId)) {
            return accountId;
        }
        accountId = SharedPrefManager.getInstance().getString("account_id", "");
        return accountId;
    }

    /**
     * get visitor ID
     * @return visitor_id string
     */
    public String getVisitorIdOrCreate() {
        // Fallback order: cached field, stored "visitor_id", distinct ID, Android ID, then the
        // stored "UUID". For example, with no visitor ID and an empty distinct ID, the Android ID
        // is returned. A fallback value is returned without being saved as the visitor ID.
        if (!TextUtils.isEmpty(visitorId)) {
            return visitorId;
        }
        visitorId = SharedPrefManager.getInstance().getString("visitor_id", "");
        if (!TextUtils.isEmpty(visitorId)) {
            return visitorId;
        }
        String resultId = getDeviceIdCache().getDistinctId();
        if (TextUtils.isEmpty(resultId)) {
            resultId = getIdProvider().getAndroidId(getAppContext());
            if (TextUtils.isEmpty(resultId)) {
                resultId = SharedPrefManager.getInstance().getString("UUID", "");
            }
        }
        return resultId;
    }

    /**
     * set visitor id
     *
     * @param visitorId 如果为 null，则设置为 ""
     */
    public void setVisitorId(String visitorId) {
        // A null ID is kept as null in memory but saved as "" in preferences. Either way,
        // getVisitorIdOrCreate then finds nothing in the field or in storage.
        this.visitorId = visitorId;
        SharedPrefManager.getInstance().putString("visitor_id", visitorId == null ? "" : visitorId);
        if (!TextUtils.isEmpty(visitorId)) {
            H5BridgeUtil.sendToJs("_visitor_id", visitorId);
        }
    }

    /**
     * clear AccountId
     */
    public void clearAccountId() {
        // Unlike setAccountId, which skips empty values, this always sends the empty ID to the
        // JavaScript bridge so the page side is cleared too.
        accountId = "";
        SharedPrefManager.getInstance().putString("account_id", "");
        H5BridgeUtil.sendToJs("_account_id", "");
    }

    /**
     * set account id
     *
     * @param accountId the value of accountId
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
        SharedPrefManager.getInstance().putString("account_id", accountId == null ? "" : accountId);
        if (!TextUtils.isEmpty(accountId)) {
            H5BridgeUtil.sendToJs("_account_id", accountId);
        }
    }

    /**
     * Only logs. Any exception, for example from a config getter, is caught so it cannot fail
     * doInit. It calls getRemoteConfigManager, which may create that object.
     */
    public final void logInitInfo(SolarEngineConfig initConfig, String uuid) {
        try {
            // 基础 SDK 启动信息
            Logger.debug(TAG_INIT, "packageName = " + packageName +
                    " isMainProcess = " + isMainProcess +
                    " processName = " + processName +
                    " isSDKFirstStart = " + isFirstSdkStart +
                    " sdkVersion = 1.3.1.1 packageType = vg");

            // 设备标识开关
            Logger.debug(TAG_INIT, "isEnableImei = " + initConfig.isImeiEnabled());
            Logger.debug(TAG_INIT, "isEnableAndroidID = " + initConfig.isAndroidIdEnabled());
            Logger.debug(TAG_INIT, "isEnableOAID = " + initConfig.isOaidEnabled());

            // 调试、部分功能配置
            Logger.debug(TAG_INIT, "isDebugModel = " + initConfig.isDebugModel());
            Logger.debug(TAG_INIT, "isDeferredDelayDeeplink = " + initConfig.isEnableDeferredDeeplink());
            Logger.debug(TAG_INIT, "isSupportMultiProcess = " + initConfig.isSupportMultiProcess());
            Logger.debug(TAG_INIT, "isDebug = " + initConfig.isDebugMode());

            // RemoteConfig 状态
            Logger.debug(TAG_INIT, "isRemoteConfigEnable = " + getRemoteConfigManager().getConfigResult().isSuccess() +
                    " isSupportRemoteConfig = " + getConfigFetcher().isSupportRemoteConfig());

            // Session & Uuid
            Logger.debug(TAG_INIT, "sessionID = " + this.sessionId);
            Logger.debug(TAG_INIT, "uuid = " + uuid);

            // AutoTrack
            Logger.debug(TAG_INIT, "isEnableAutoTrack = " + AutoTrackManager.getInstance().isAnyEnabled());
            Logger.debug(TAG_INIT, "isAutoTrackAppClick = " + AutoTrackManager.getInstance().isClickEnabled());
            Logger.debug(TAG_INIT, "isFirstDay = " + FirstDayTimer.getInstance().isFirstDay());

            // Device & SDK 支持情况
            Logger.debug(TAG_INIT, "distinctID = " + getDeviceIdCache().getDistinctId());
            Logger.debug(TAG_INIT, "isSupportIDLib = " + OaidManager.getInstance().isLibraryAvailable());
            Logger.debug(TAG_INIT, "isAppExitTimeout = " + isAppExitTimeout());
            Logger.debug(TAG_INIT, "isSupportAppSetId = " + AppSetIdManager.getInstance().isSupported());

            // Outside debug mode the three compliance flags are simply logged. In debug mode any
            // flag that is set is logged as a warning, because canReportIds ignores the flags in
            // debug mode.
            if (!SolarEngineUtils.isDebugMode()) {
                Logger.debug(TAG_INIT, "isGDPRArea = " + isGdprArea());
                Logger.debug(TAG_INIT, "isCoppaEnabled = " + isCoppaEnabled());
                Logger.debug(TAG_INIT, "isKidsAppEnabled = " + isKidsApp());
            } else {
                // 针对不当配置打印警告
                if (isGdprArea()) {
                    Logger.warn(TAG_INIT, "Warning isGDPRArea = " + isGdprArea() + ", CN invalid configuration");
                }
                if (isCoppaEnabled()) {
                    Logger.warn(TAG_INIT, "Warning isCoppaEnabled = " + isCoppaEnabled() + ", CN invalid configuration");
                }
                if (isKidsApp()) {
                    Logger.warn(TAG_INIT, "Warning isKidsAppEnabled = " + isKidsApp() + ", CN invalid configuration");
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG_INIT, "logMessageByInit error", e);
        }
    }

    /**
     * A new random UUID is made on each initSdk and saved under "UUID", which getVisitorIdOrCreate
     * uses as its last fallback.
     */
    public final String generateUuid() {
        String uuid = UUID.randomUUID().toString();
        SharedPrefManager.getInstance().putString("UUID", uuid);
        return uuid;
    }


    /**
     * Loads the session lazily. Passing false means a stored session is kept unless the app exit
     * timeout has passed.
     */
    public String getSessionId() {
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = loadSessionId(false);
        }
        return sessionId;
    }

    /**
     * Passing true forces a new session in the main process whenever the stored session was
     * created by the main process.
     */
    public void refreshSessionId() {
        sessionId = loadSessionId(true);
    }


    /**
     * Main process: with no stored session, a new one is made; if the stored one came from the
     * main process, a new one is made on entering the foreground or after the exit timeout,
     * otherwise the stored ID is reused when this process has none yet. If the stored session came
     * from another process, the current field is kept. Other processes reuse the stored ID, or
     * create one marked as not from the main process.
     */
    public final String loadSessionId(boolean isEnterForeground) {
        String oldSessionID = SharedPrefManager.getInstance().getString("session_id", "");
        if (isMainProcess()) {
            if (TextUtils.isEmpty(oldSessionID)) {
                newSession(true);
            } else if (SharedPrefManager.getInstance().getBoolean("session_id_by_main_process", true)) {
                if (isEnterForeground || isAppExitTimeout()) {
                    newSession(true);
                } else if (TextUtils.isEmpty(sessionId)) {
                    sessionId = oldSessionID;
                }
            }
        } else {
            if (TextUtils.isEmpty(oldSessionID)) {
                newSession(false);
            } else {
                sessionId = oldSessionID;
            }
        }
        return sessionId;
    }


    /**
     * Both preference writes matter: the second records which kind of process created the session,
     * and loadSessionId reads it to decide whether that session may be replaced.
     */
    public final void newSession(boolean isMainProcess) {
        sessionId = UUID.randomUUID().toString();
        SharedPrefManager.getInstance().putString("session_id", sessionId);
        SharedPrefManager.getInstance().putBoolean("session_id_by_main_process", isMainProcess);
    }

    /**
     * When no exit time has been stored, the default 0 makes the difference equal to the current
     * epoch time, so this reports a timeout on the first run.
     */
    public boolean isAppExitTimeout() {
        long lastAppExitTime = SharedPrefManager.getInstance().getLong("app_exit_time", 0L);
        long currentTime = System.currentTimeMillis();

        return currentTime - lastAppExitTime > SessionMonitor.SESSION_TIMEOUT;
    }

    public boolean isFirstLaunch() {
        return isFirstSdkStart;
    }

    /**
     * resume all trackers
     */
    public void resumeAllTimers() {
        // Touches only trackers that already exist; none are created here, unlike flushEvents and
        // flushLogs, which go through the lazy getters.
        Logger.debug(TAG_SDK, "resumeAllTimers invoked");
        if (eventTracker != null) {
            eventTracker.getCore().getTimer().resume();
        }

        if (logTracker != null) {
            logTracker.getCore().getTimer().resume();
        }

        if (attributionManager != null) {
            attributionManager.resumeRetry();
        }
    }

    /**
     * recheck ID
     */
    public void reCheckIds() {
        Logger.debug(TAG_SDK, "reCheckID invoked");
        // Skipped when ID reporting is not allowed. Otherwise every ID source is requested again
        // with the application context.
        if (!canReportIds()) {
            Logger.debug(TAG_SDK, "reCheckID isCanReportIDs is false, not request IDs");
            return;
        }
        getIdProvider().requestAndroidId(getAppContext());
        getGaidManager().requestGaid(getAppContext());
        OaidManager.getInstance().init(getAppContext());
        AmazonIdManager.getInstance().init(getAppContext());
        AppSetIdManager.getInstance().init(getAppContext());
    }


    /**
     * Only the main process registers. The context must be an Application, because it is cast
     * directly; doInit passes the application context saved by initSdk.
     */
    public static void registerLifecycleCallbacks(Context context) {
        if (SdkCore.getInstance().isMainProcess()) {
            ((Application) context).registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
            new SessionMonitor(SdkCore.getInstance().isAppExitTimeout());
        }
    }

    /**
     * pause all trackers
     */
    public void pauseAllTimers() {
        // The counterpart of resumeAllTimers: the tracker timers are paused, and attribution is
        // released rather than paused.
        Logger.debug(TAG_SDK, "pauseAllTimers invoked");

        if (eventTracker != null) { // 停止事件追踪计时器
            eventTracker.getCore().getTimer().pause();
        }
        if (logTracker != null) { // 停止日志追踪计时器
            logTracker.getCore().getTimer().pause();
        }
        if (attributionManager != null) {
            attributionManager.release();
        }
    }

    public void addPendingRunnable(Runnable runnable) {
        if (pendingRunnables == null) {
            pendingRunnables = new CopyOnWriteArrayList<>();
        }
        pendingRunnables.add(runnable); // 将任务添加到列表中
    }

    public boolean isGdprArea() {
        return sdkConfig.isGdprArea();
    }

    public boolean isCoppaEnabled() {
        return sdkConfig.isCoppaEnabled();
    }

    public boolean isKidsApp() {
        return sdkConfig.isKidsAppEnabled();
    }

    /**
     * Debug mode always allows ID reporting. Otherwise GDPR area, COPPA and kids app must all be
     * off; for example, GDPR on alone gives false. Needs sdkConfig to be set.
     */
    public boolean canReportIds() {
        if (SolarEngineUtils.isDebugMode()) {
            return true;
        }
        return !isGdprArea() && !isCoppaEnabled() && !isKidsApp();
    }

    /**
     * 解析 deep link，并把调起结果通知给 App
     * @param uri  the deep link uri
     */
    public void notifyDeepLinkStatus(Uri uri) {
        // The deep-link callback is read when the result arrives, not when this method is called,
        // so a callback set in between is still used.
        DeepLinkManager.getInstance().handleDeepLink(uri, (eventCode, result) -> {
            if (ObjectUtils.isNotNull(SdkCore.getInstance().deepLinkCallback)) {
                SdkCore.getInstance().deepLinkCallback.onResult(eventCode, result);
            } else {
                Logger.error("SE.%s", "not found deepLinkCallBack.");
            }
        });
    }


    public void submitTask(final SolarEvent event) {
        if (event == null) {
            return;
        }

        // Events submitted after initialization go straight to the tracker executor. Earlier ones
        // are deferred and later posted to the common executor.
        Runnable robustTask = () -> event.getTracker().track(event);
        if (isInitialized()) {
            ExecutorManager.postTracker(robustTask);
        } else {
            addDeferredRunnable(robustTask);
        }
    }

    /**
     * 执行初始化完成前暂存的任务
     */
    public void runDeferredTasks() {
        // Like runPendingRunnables, this relies on snapshot iteration to remove entries while
        // looping; here each task is posted to an executor instead of run inline.
        if (deferredRunnables != null && !deferredRunnables.isEmpty()) {
            for (Runnable futureTask : deferredRunnables) {
                ExecutorManager.postCommon(futureTask);
                deferredRunnables.remove(futureTask);
            }
        }
    }

    /**
     * Flush all events in the global event queue.
     */
    public final void flushEvents() {
        // Going through the getter may create the tracker. It is null, and nothing is flushed,
        // when event reporting is disabled.
        TrackManager eventTracker = getEventTracker();
        if (eventTracker != null) {
            eventTracker.flush();
        }
    }

    /**
     * Flush all logs in the global log queue.
     */
    public final void flushLogs() {
        TrackManager logTracker = getLogTracker();
        if (logTracker == null) {
            return;
        }
        logTracker.flush();
    }


    /**
     * initialize attribution manager in async thread
     */
    public final void initAttribution() {
        // 注册重试监听
        getAttributionManager().registerListener(createAttributionCallback());
        // The attribution request is made here only when the "install_send" flag is already stored
        // as true; the listener is registered in every case.
        if (SharedPrefManager.getInstance().getBoolean("install_send", false)) {
            getAttributionManager().requestAttribution(true);
        }
    }


    /**
     * Initializes the analytics SDK components and prepares for event tracking. Handles initialization of core components
     * and manages state transitions for successful/failed initialization.
     * @param config Configuration parameters for SDK initialization.
     * @param context Application context used for system service access.
     * @param uuid UUID generated for this SDK start.
     */
    public final void doInit(SolarEngineConfig config, Context context, String uuid) {
        // Runs on the single-thread executor from initAsync. The distinct ID is loaded first,
        // because later steps, such as logInitInfo, read it.
        try {
            // 确保 distinct id 已加载
            getDeviceIdCache().loadDistinctId();

            // 处理自定义域名
            DomainNameManager.getInstance().applyCustomDomain(config.getCustomDomain());

            // An invalid custom domain stops initialization with code 110 before any thread or
            // tracker is started.
            boolean isDomainValid = DomainNameManager.getInstance().checkCustomDomain(config.getCustomDomain());
            if (!isDomainValid) {
                notifyInitFailed(110);
                return;
            }

            // 启动TimerScheduler线程
            getTimerScheduler().startThread();

            flushEvents();

            // 初始化合作伙伴SDK
            initPartnerSdks(context, config);

            // 初始化事件数据调度器
            getEventDispatcher().initDependencies(config.isDebugModel());

            // 监听依赖就绪
            dependencyManager = getEventDispatcher().getEventDependencies("sdk_init");
            // Registered before the later steps, such as initRemoteConfig below, that report
            // dependencies as ready. The callback fires once every "sdk_init" dependency is ready.
            dependencyManager.requestDependenciesFor(uuid, map -> onDependencyReady(map));

            InstallReferrerManager.getInstance().fetchInstallReferrers(context);

            // 初始化设备信息采集
            getDeviceInfo().initialize(context);

            // 安装信息
            new InstallManager().init();

            getIdProvider().requestAndroidId(context);
            getIdProvider().requestUserAgent(context);

            // 请求IDs
            getIdProvider().requestIds(context);

            // 注册生命周期回调
            registerLifecycleCallbacks(context);

            // 检查远程全局可配置项
            initRemoteConfig();

            new AdvertiserManager().init();

            // 数据库兼容处理
            new DatabaseRestorer(context).restoreIfNeeded();

            // 刷新日志缓存
            flushLogs();

            initAttribution();

            getJsAppInterface();

            logInitInfo(config, uuid);

        } catch (Exception e) {
            // Catches exceptions from any step, so a failure partway through leaves the later
            // steps unrun and reports code 105.
            Logger.errorWithThrowable(TAG_INIT, "init exception", e);
            notifyInitFailed(105);
        }
    }

    public final void onDependencyReady(ConcurrentHashMap depsMap) {
        Logger.debug(TAG_INIT, "init dependency success");
        // Success is marked before the deferred tasks are drained, so events submitted from then
        // on are posted directly rather than added to the deferred list.
        notifyInitSuccess();
        runDeferredTasks();
    }

    public final void initRemoteConfig() {
        // When remote config is not fetched, the "remote_config_init" dependency is marked ready
        // at once, so the dependency set can still complete without it.
        if (getConfigFetcher().isSupportRemoteConfig() && getRemoteConfigManager().getConfigResult().isSuccess()) {
            getConfigFetcher().start();
        } else {
            getEventDispatcher().noticeDependencyReady("remote_config_init");
        }
    }

    /**
     * 异步初始化数据
     * @param appContext    应用上下文
     * @param initConfig    初始化配置
     * @param uuid          本次启动生成的 uuid
     */
    public final void initAsync(final Context appContext, final SolarEngineConfig initConfig, final String uuid) {
        // Each call creates its own single-thread executor for doInit; its thread ends once
        // doInit has run.
        ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
        // shutdown lets the task already queued run to completion and then lets the thread end; it
        // does not interrupt doInit.
        ioExecutor.execute(() -> doInit(initConfig, appContext, uuid));
        ioExecutor.shutdown();
    }

    public static void initPartnerSdks(Context appContext, SolarEngineConfig initConfig) {
        // Runs only when partners are configured. Any Throwable is caught, so a partner failure
        // does not abort doInit.
        if (initConfig.getPartners() != null && !initConfig.getPartners().isEmpty()) {
            try {
                PartnerManager.getInstance().initialize(appContext, initConfig.getPartners());
            } catch (Throwable t) {
                Logger.errorWithThrowable("SE.%s", "Error in initializePartnerSDKs", t);
            }
        }
    }

    /**
     * Each callback reads the event listener from sdkConfig when it fires, so a listener set after
     * registration is still used; without one, the result is only logged.
     */
    public static AttributionManager.AttributionListener createAttributionCallback() {
        return new AttributionManager.AttributionListener() {
            /**
             * Callback for successful attribution.
             * @param response A JSONObject containing attribution data.
             */
            @Override
            public void onSuccess(JSONObject response) {
                ReportListener listener = SdkCore.getInstance().getSdkConfig().getEventListener();
                if (listener != null) {
                    listener.onSuccess(response);
                } else {
                    Logger.debug("AttributionManager", "OnAttributionCallback onAttributionSuccess.");
                }
            }

            //Callback for failed attribution.
            //@param errorCode The error code for the failure.
            @Override
            public void onFailure(int errorCode) {
                ReportListener listener = SdkCore.getInstance().getSdkConfig().getEventListener();
                if (listener != null) {
                    listener.onError(errorCode);
                } else {
                    Logger.debug("AttributionManager", "OnAttributionCallback onAttributionFail.");
                }
            }
        };
    }
}
