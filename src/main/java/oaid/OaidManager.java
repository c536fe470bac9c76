/*
 * Keeps the device OAID in memory and in shared preferences, and at init decides where to take it
 * from: a value passed in earlier through saveOaid, the stored value, or a background fetch
 * through OaidPluginBridge. The resolve methods serve reads. They return an empty string when the
 * compliance check blocks ID reporting, and otherwise fill the in-memory fields from preferences
 * on demand. Each synchronous exit of loadOaid marks both "oaid" and "oaid_first_call" ready on
 * the event dispatcher, so events waiting on them can proceed. The background path marks "oaid"
 * from its callback and leaves "oaid_first_call" to the bridge. Any OAID that is kept without a
 * limit state gets "close".
 */
package oaid;

import android.content.Context;
import android.text.TextUtils;

import app.tracking3.SdkCore;
import app.tracking2.SolarEngineUtils;
import app.tracking2.ExecutorManager;
import app.tracking2.Logger;
import app.tracking2.SharedPrefManager;
import util.H5BridgeUtil;

public class OaidManager {
    private static final String TAG = "OaidManager";

    /**
     * Written by saveOaid, loadOaid and the fetch callback, and read from other threads, hence
     * volatile; limitState is "close" whenever an OAID is known.
     */
    private volatile String oaid;
    private volatile String limitState;
    private volatile long allDuration;
    private volatile long currentTimeDuration;
    private volatile int attemptTimes;

    /**
     * Null means the plugin has not been checked yet; after the first isLibraryAvailable call it
     * holds that answer for the life of the process.
     */
    private Boolean supported;

    private static volatile OaidManager instance;

    private OaidManager() {}

    /**
     * Double-checked locking; the volatile instance field makes the fully built object visible to
     * threads that skip the lock.
     */
    public static OaidManager getInstance() {
        if (null == instance) {
            synchronized (OaidManager.class) {
                if (null == instance) {
                    instance = new OaidManager();
                }
            }
        }
        return instance;
    }

    /**
     * 判断OAID库是否能获取到,库文件不在则返回false
     */
    public boolean isLibraryAvailable() {
        // The plugin class lookup runs only once, so a library that becomes loadable later is not
        // noticed.
        if (supported == null) {
            supported = OaidPluginBridge.getInstance().isPluginAvailable();
        }
        return supported;
    }


    /**
     * Order of sources: empty string when reporting is blocked, then the in-memory value, then the
     * stored "oaid". A missing stored value leaves the field null, so the next call reads
     * preferences again.
     */
    public String resolveOaid() {
        if (SolarEngineUtils.isEnabled() && !SdkCore.getInstance().canReportIds()) {
            return "";
        } else if (!TextUtils.isEmpty(oaid)) {
            // A value that arrived without a state gets "close", which is also persisted so that
            // resolveLimitState reports the same thing.
            if (TextUtils.isEmpty(limitState)) {
                limitState = "close";
                SharedPrefManager.getInstance().putString("oaid_limit_solarengine_state", limitState);
            }
            return oaid;
        } else {
            oaid = SharedPrefManager.getInstance().getString("oaid", null);
            return oaid;
        }
    }

    /**
     * Tries the in-memory state first, then derives "close" from a known OAID, and finally reads
     * the stored state, which may be null.
     */
    public String resolveLimitState() {
        if ((SolarEngineUtils.isEnabled()) && !SdkCore.getInstance().canReportIds()) {
            return "";
        } else if (!TextUtils.isEmpty(limitState)) {
            return limitState;
        } else if (!TextUtils.isEmpty(oaid)) {
            limitState = "close";
            SharedPrefManager.getInstance().putString("oaid_limit_solarengine_state", limitState);
            return limitState;
        } else {
            limitState = SharedPrefManager.getInstance().getString("oaid_limit_solarengine_state", null);
            return limitState;
        }
    }

    /**
     * Zero in memory means unknown, so the value written by the fetch callback is read back from
     * "oaid_attempt_times". A stored 0 or a missing key returns 0 and leaves the field unset, so
     * later calls read preferences again.
     */
    public int getAttemptCount() {
        if (attemptTimes > 0) {
            return attemptTimes;
        }
        int fromStore =
                SharedPrefManager.getInstance().getInt("oaid_attempt_times", 0);
        if (fromStore > 0) {
            attemptTimes = fromStore;
            return attemptTimes;
        }
        return 0;
    }

    /**
     * Returns before the OAID is known when loadOaid posts a background fetch.
     */
    public void init(Context context) {
        loadOaid(context);
    }

    /**
     * Stores an externally supplied OAID and sets the state to "close" even when the value is
     * empty. It is persisted only when preferences are ready and the value is non-empty; otherwise
     * loadOaid persists the in-memory value later.
     */
    public void saveOaid(String oaid) {
        this.oaid = oaid;
        this.limitState = "close";
        if (!TextUtils.isEmpty(oaid)) {
            H5BridgeUtil.sendToJs("_oaid", this.oaid);
        }
        if (SharedPrefManager.getInstance().isInitialized() && !TextUtils.isEmpty(oaid)) {
            SharedPrefManager.getInstance().putString("oaid", this.oaid);
            SharedPrefManager.getInstance()
                    .putString("oaid_limit_solarengine_state", this.limitState);
        }
    }

    /**
     * 加载 OAID
     */
    private void loadOaid(Context context) {
        Logger.debug(TAG, "getOaid start get oaid.");
        // 海外合规检测，如果命中规则 直接返回空。
        if (SolarEngineUtils.isEnabled() && !SdkCore.getInstance().canReportIds()) {
            // Overwrites any previously stored OAID and state with null, so values from before the
            // block do not linger.
            SharedPrefManager.getInstance().putString("oaid", null);
            SharedPrefManager.getInstance().putString("oaid_limit_solarengine_state", null);
            Logger.debug(
                    TAG,
                    "getOaid failed：OAID access blocked due to privacy compliance (GDPR/COPPA/KidsApp).");
            SdkCore.getInstance().getEventDispatcher().markReady("oaid_first_call");
            SdkCore.getInstance().getEventDispatcher().markReady("oaid");
            return;
        }

        // 尝试使用外部传入的值
        if (!TextUtils.isEmpty(this.oaid)) {
            Logger.debug(
                    TAG,
                    "getOaid success from set id = :" + this.oaid + " limitState:" + this.limitState);
            // Persisting here covers a value given through saveOaid before preferences were
            // initialized.
            SharedPrefManager.getInstance().putString("oaid", this.oaid);
            SharedPrefManager.getInstance().putString(
                    "oaid_limit_solarengine_state", "close");
            H5BridgeUtil.sendToJs("_oaid", this.oaid);
            SdkCore.getInstance().getEventDispatcher().markReady("oaid_first_call");
            SdkCore.getInstance().getEventDispatcher().markReady("oaid");
            return;
        }

        // Runs before the cache is read, so without the plugin the stored OAID is not loaded here;
        // resolveOaid still reads it on demand.
        if (!isLibraryAvailable()) {
            Logger.debug(TAG, "getOaid failed：OAID library not found.");
            SdkCore.getInstance().getEventDispatcher().markReady("oaid_first_call");
            SdkCore.getInstance().getEventDispatcher().markReady("oaid");
            return;
        }

        // Loads both stored values into memory; a cached OAID ends loading without calling the
        // plugin.
        this.oaid = SharedPrefManager.getInstance().getString("oaid", null);
        this.limitState =
                SharedPrefManager.getInstance()
                        .getString("oaid_limit_solarengine_state", null);
        if (!TextUtils.isEmpty(this.oaid)) {
            Logger.debug(TAG, "getOaid cache oaid:" + this.oaid);
            H5BridgeUtil.sendToJs("_oaid", this.oaid);
            if (TextUtils.isEmpty(this.limitState)) {
                this.limitState = "close";
                SharedPrefManager.getInstance()
                        .putString("oaid_limit_solarengine_state", this.limitState);
            }
            SdkCore.getInstance().getEventDispatcher().markReady("oaid_first_call");
            SdkCore.getInstance().getEventDispatcher().markReady("oaid");

            return;
        }

        // A missing config counts as disabled.
        if ((SdkCore.getInstance().getSdkConfig() != null
                && SdkCore.getInstance().getSdkConfig().isOaidEnabled())) {
            if (context == null) {
                Logger.debug(TAG, "getOaid failed：context is null.");
                SdkCore.getInstance().getEventDispatcher().markReady("oaid_first_call");
                SdkCore.getInstance().getEventDispatcher().markReady("oaid");
                return;
            }
            // The fetch runs on the shared executor because getOaidByLibrary blocks its thread on
            // a latch for each attempt.
            ExecutorManager.postCommon(
                    () -> {
                        fetchOaid(context);
                    });
        } else {
            Logger.debug(TAG, "getOaid failed：OAID fetch skipped: disabled in config.");
            SdkCore.getInstance().getEventDispatcher().markReady("oaid_first_call");
            SdkCore.getInstance().getEventDispatcher().markReady("oaid");
        }
    }

    /**
     * Runs on the executor thread. On success it copies the result into the fields, pushes the
     * OAID to JS, persists all five values and marks "oaid". On failure it only marks "oaid", and
     * the fields keep what loadOaid read, which is empty here.
     */
    private void fetchOaid(Context context) {
        OaidPluginBridge.getInstance()
                .getOaidByLibrary(
                        context,
                        new OaidCallback() {
                            @Override
                            public void onSuccess(OaidInfo oaidInfo) {
                                Logger.debug(TAG, "getOaid success oaid:" + oaidInfo.oaid);
                                // The fields are set first; the getters below read them back for
                                // the JS push and the preference writes.
                                setOaid(oaidInfo.oaid);
                                setAllDuration(oaidInfo.allDuration);
                                setCurrentTimeDuration(oaidInfo.currentTimeDuration);
                                setLimitState(oaidInfo.limitState);
                                setAttemptTimes(oaidInfo.attemptTimes);
                                H5BridgeUtil.sendToJs("_oaid", getOaid());
                                SharedPrefManager.getInstance().putString("oaid", getOaid());
                                SharedPrefManager.getInstance()
                                        .putString(
                                                "oaid_limit_solarengine_state", getLimitState());
                                SharedPrefManager.getInstance()
                                        .putLong(
                                                "oaid_currenttime_duration",
                                                getCurrentTimeDuration());
                                SharedPrefManager.getInstance()
                                        .putLong("oaid_all_duration", getAllDuration());
                                SharedPrefManager.getInstance()
                                        .putInt("oaid_attempt_times", getAttemptTimes());
                                SdkCore.getInstance().getEventDispatcher().markReady("oaid");
                            }

                            @Override
                            public void onFailed(String msg) {
                                Logger.debug(TAG, "getOaid failed msg:" + msg);
                                SdkCore.getInstance().getEventDispatcher().markReady("oaid");
                            }
                        });
    }

    /**
     * Reflects only a fetch that succeeded in this process; it is 0 otherwise, because the stored
     * "oaid_all_duration" is not read back.
     */
    public long getAllDuration() {
        return allDuration;
    }

    private void setAllDuration(long allDuration) {
        this.allDuration = allDuration;
    }

    private long getCurrentTimeDuration() {
        return currentTimeDuration;
    }

    private void setCurrentTimeDuration(long currentTimeDuration) {
        this.currentTimeDuration = currentTimeDuration;
    }

    private int getAttemptTimes() {
        return attemptTimes;
    }

    private void setAttemptTimes(int attemptTimes) {
        this.attemptTimes = attemptTimes;
    }

    /**
     * Private accessors used by the fetch callback.
     */
    private String getOaid() {
        return oaid;
    }

    private void setOaid(String oaid) {
        this.oaid = oaid;
    }

    private String getLimitState() {
        return limitState;
    }

    private void setLimitState(String limitState) {
        this.limitState = limitState;
    }
}
