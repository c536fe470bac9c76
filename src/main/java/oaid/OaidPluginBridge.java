/*
 * Obtains the OAID from an optional plugin library purely through reflection, so that library need
 * not be present when this code is compiled. getOaidByLibrary runs on the calling thread: it
 * checks its input, reads the timeout and retry settings, and for each attempt calls
 * getOaidByReflect. That method looks up the plugin manager, wraps the attempt's callback in a
 * dynamic proxy of the plugin's callback interface, and starts the plugin's fetch, while a
 * CountDownLatch lets the loop wait for the answer. A success is written to the shared oaidInfo
 * and getOaidSuccess fields, which end the loop; the caller's callback then receives the final
 * result at most once.
 */
package oaid;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.tracking3.Dependency;
import app.tracking3.EventRecord;
import app.tracking3.SdkCore;
import app.tracking2.Logger;
import app.tracking2.ObjectUtils;
import common.ReflectUtil;
import settings.SettingManager;

public class OaidPluginBridge {

    /**
     * Same tag as OaidManager, so both classes log under one name.
     */
    private static final String TAG = "OaidManager";

    private static volatile OaidPluginBridge instance;

    /**
     * Looked up by name at run time; the plugin must keep exactly these class and method names.
     */
    private static final String MANAGER_CLASS_NAME = "com.reyun.plugin.oaid.GetOaidManager";
    private static final String CALLBACK_CLASS_NAME = "com.reyun.plugin.oaid.OaidResultCallback";
    private static final String GET_INSTANCE_METHOD = "getInstance";
    private static final String DO_GET_OAID_METHOD = "doGetOaid";
    private static final String ON_SUCCESS_METHOD = "doGetSuccess";
    private static final String ON_FAILED_METHOD = "doGetFailed";

    // 默认超时时间 3秒
    private static final long DEFAULT_TIMEOUT_MILLIS = 3000L;
    /**
     * Converts the "oaidTimeout" setting, which is given in seconds, to milliseconds.
     */
    private static final long SECOND_IN_MILLIS = 1000L;

    // 默认重试执行次数
    private static final int DEFAULT_RETRY_TIMES = 3;

    /**
     * Set before the first attempt loop runs. When the config disables retry, later calls reuse
     * the earlier result instead of starting another fetch.
     */
    private static boolean oaidFetched = false;

    /**
     * Reset at the start of each getOaidByLibrary call, set by an attempt's success callback, and
     * checked at the top of each loop pass.
     */
    private volatile boolean getOaidSuccess = false;

    /**
     * Holds the last successful result and is not cleared between calls; the final check in
     * getOaidByLibrary reports whatever it holds.
     */
    private volatile OaidInfo oaidInfo = null;

    private OaidPluginBridge() {}

    public static OaidPluginBridge getInstance() {
        if (null == instance) {
            synchronized (OaidPluginBridge.class) {
                if (null == instance) {
                    instance = new OaidPluginBridge();
                }
            }
        }
        return instance;
    }

    /**
     * Marks the dependency only when it is registered and not yet ready, so repeated attempt
     * callbacks do not mark it again.
     */
    private static void completeFirstCall() {
        Dependency d = SdkCore.getInstance().getEventDispatcher().getDependency("oaid_first_call");
        if (d != null && !d.isReady()) {
            SdkCore.getInstance().getEventDispatcher().markReady("oaid_first_call");
        }
    }

    /**
     * 通过本地库或者反射SDK工程方式获取OAID，增加重试机制
     */
    public void getOaidByLibrary(Context ctx, OaidCallback callback) {
        // Blocks the calling thread. With a 3 s timeout and 3 attempts, the waits are 3 + 6 + 9 =
        // 18 s at most.
        Logger.debug(TAG, "getOAIDByLibrary start");
        // This early failure also releases "oaid_first_call" and leaves oaidFetched unchanged.
        if (ObjectUtils.isNull(ctx)) {
            completeFirstCall();
            if (callback != null) {
                callback.onFailed("Failed to get OAID: context is null.");
            }
            return;
        }
        if (!isPluginAvailable()) {
            completeFirstCall();
            if (callback != null) {
                callback.onFailed("Failed to get OAID: not support oaid plugin lib.");
            }
            return;
        }

        // Cleared so that a success from an earlier call does not skip this call's attempts.
        getOaidSuccess = false;
        final long getOaidTimeOut =
                SettingManager.getInstance().getInt("oaidTimeout", 3); // unit:SECOND
        int getOaidRetryTimes =
                SettingManager.getInstance().getInt("oaidRetryTimes", DEFAULT_RETRY_TIMES);

        // Null when there is no config or the flag is unset; both count as retry allowed.
        Boolean disableRetry =
                (SdkCore.getInstance().getSdkConfig() == null)
                        ? null
                        : SdkCore.getInstance().getSdkConfig().getDisableOaidRetry();
        if (disableRetry != null && disableRetry) {
            // config 优先级最高，禁用重试
            if (oaidFetched) {
                Logger.debug(TAG, "OAID retry is disabled, but OAID has already been fetched.");
                // The caller gets the result of that fetch.
                if (callback != null) {
                    if (null != this.oaidInfo && ObjectUtils.isNotEmpty(this.oaidInfo.oaid)) {
                        callback.onSuccess(this.oaidInfo);
                    } else {
                        callback.onFailed("Failed to get OAID: retry is disabled.");
                    }
                }
                return;
            }
            // When retry is disabled and nothing has been fetched yet, exactly one attempt is
            // made.
            getOaidRetryTimes = 1;
        }

        // Non-positive settings fall back to the defaults: a timeout of 0 becomes 3000 ms and a
        // retry count of -1 becomes 3. A timeout setting of 2 gives 2000 ms.
        final long timeOut =
                (getOaidTimeOut <= 0) ? DEFAULT_TIMEOUT_MILLIS : getOaidTimeOut * SECOND_IN_MILLIS;
        final int retryTimes = (getOaidRetryTimes <= 0) ? DEFAULT_RETRY_TIMES : getOaidRetryTimes;

        Logger.debug(
                TAG,
                "getOaidBylib "
                        + "getOaidTimeOut:"
                        + timeOut
                        + " getOaidRetryTimes:"
                        + retryTimes
                        + " isGetOaidSuccess:"
                        + getOaidSuccess);
        // Set before any attempt, so a first fetch that fails still counts as fetched.
        oaidFetched = true;
        // 记录开始获取OAID的时间戳
        long startTime = SystemClock.elapsedRealtime();
        // loop start
        for (int i = 1; i <= retryTimes; i++) {
            // check result
            if (getOaidSuccess) {
                // Success set by an earlier attempt's callback, even one that answered after its
                // wait ended, stops further attempts.
                break;
            }

            Logger.debug(
                    TAG, "getOaidBylib for start currentAttempt:" + i + " isGetOaidSuccess:" + getOaidSuccess);
            // Each attempt has its own latch, so a late answer only counts down its own latch. It
            // can still set the shared fields, carrying its own attempt number.
            final CountDownLatch latch = new CountDownLatch(1);
            final int currentAttempt = i;
            OaidCallback attemptCallback =
                    new OaidCallback() {
                        public void onSuccess(OaidInfo oaidInfo) {
                            completeFirstCall();
                            Logger.debug(
                                    TAG,
                                    "getOaidBylib for onGetSuccess oaidInfo: " + ((oaidInfo == null) ? "null" : oaidInfo.oaid));
                            // A null info releases the latch without success, so the next attempt
                            // starts at once.
                            if (null != oaidInfo) {
                                OaidPluginBridge.this.oaidInfo = oaidInfo;
                                // attemptTimes is the number of the attempt that succeeded, and
                                // allDuration is measured from before the first attempt; the
                                // proxy's currentTimeDuration covers only that attempt.
                                OaidPluginBridge.this.oaidInfo.attemptTimes = currentAttempt;
                                OaidPluginBridge.this.oaidInfo.allDuration =
                                        SystemClock.elapsedRealtime() - startTime;
                                OaidPluginBridge.this.getOaidSuccess = true;
                            }
                            latch.countDown();
                        }

                        public void onFailed(String errMsg) {
                            completeFirstCall();
                            Logger.debug(TAG, "getOaidBylib for onGetFailed errMsg:" + errMsg);
                            // Counted down before the event report, so the waiting loop resumes
                            // without waiting out the timeout; a failure never sets
                            // getOaidSuccess, so the next attempt follows.
                            latch.countDown();
                            // Reports one diagnostic event for each failed attempt.
                            EventRecord.create(20022)
                                    .putString("class_name", "OaidPluginBridge")
                                    .putString("function_name", "getOaidBylib()")
                                    .putString("record_msg", "get oaid failed:" + errMsg)
                                    .putInt("retry", 0)
                                    .report();
                        }
                    };
            // 为了使总耗时呈现递增的规律
            // 1、第一次 : 1 * 3 = 3秒
            // 2、第二次 : 2 * 3 = 6秒
            // 3、第三次 : 3 * 3 = 9秒
            getOaidByReflect(ctx, attemptCallback);
            try {
                // The wait grows with the attempt number: attempt i waits i * timeOut ms. A
                // timeout is not treated as an error; the loop simply moves on.
                latch.await(i * timeOut, TimeUnit.MILLISECONDS);
            } catch (Throwable e) {
                // Restores the interrupt flag and stops making attempts.
                if (e instanceof InterruptedException) {
                    // The caller asked this thread to stop: no further attempt.
                    Thread.currentThread().interrupt();
                    break;
                }
                Logger.error(
                        TAG,
                        "getOaidBylib "
                                + "awaiterr getOaidTimeOut:"
                                + timeOut
                                + " getOaidRetryTimes:"
                                + retryTimes
                                + " isGetOaidSuccess:"
                                + getOaidSuccess
                                + " err:"
                                + e.getMessage());
            }
        } // loop end

        // The outcome comes from the shared field, not from the last attempt alone.
        if (null != this.oaidInfo && ObjectUtils.isNotEmpty(this.oaidInfo.oaid)) {
            Logger.debug(TAG, "getOaidBylib getSuccess oaid:" + oaidInfo.oaid);
            if (callback != null) {
                callback.onSuccess(this.oaidInfo);
            }
        } else {
            if (callback != null) {
                callback.onFailed("Failed to get OAID:maximum number of retries has been exceeded.");
            }
        }
    }

    /**
     * 通过反射调用SDK工程方式获取OAID
     */
    private void getOaidByReflect(Context ctx, final OaidCallback callback) {
        // Returns once the plugin's fetch has started; the answer arrives later through the proxy.
        // When the manager class is missing or ctx is null it returns without calling the
        // callback, so the caller's latch runs to its timeout.
        Class managerClz = null;
        Class callbackClz = null;
        try {
            Logger.debug(TAG, "getOaidByReflect start");
            // Turns on the plugin's logging on every attempt.
            enableOaidLog();
            managerClz = ReflectUtil.forNameOrNull(MANAGER_CLASS_NAME);
            callbackClz = ReflectUtil.forNameOrNull(CALLBACK_CLASS_NAME);
            if (ObjectUtils.isNull(managerClz) || !ObjectUtils.isNotNull(ctx)) {
                return;
            }

            // getInstance is a static no-argument method, and doGetOaid takes a Context and the
            // plugin's callback type.
            Method getMgrInstanceMethod = managerClz.getDeclaredMethod(GET_INSTANCE_METHOD);
            final Method doGetOaidMethod =
                    managerClz.getDeclaredMethod(DO_GET_OAID_METHOD, Context.class, callbackClz);
            // Start of this attempt only, used for currentTimeDuration.
            final long getOaidStartTime = SystemClock.elapsedRealtime();
            // The proxy implements the plugin's callback interface and routes calls by method
            // name. Any other method, or a call with null arguments, does nothing and returns
            // null.
            Object resultCallback =
                    Proxy.newProxyInstance(
                            callbackClz.getClassLoader(),
                            new Class[] {callbackClz},
                            (proxy, method, args) -> {
                                try {
                                    if (ObjectUtils.isNotNull(method) && ObjectUtils.isNotNull(args)) {
                                        if (ON_SUCCESS_METHOD.equals(method.getName())) {
                                            // The first argument is the plugin's result object,
                                            // whose OAID is read through its getOaid method.
                                            Object oaidInfoObj = args[0];
                                            String oaid =
                                                    (String)
                                                            oaidInfoObj.getClass().getMethod("getOaid").invoke(oaidInfoObj);
                                            // An empty OAID is dropped and neither callback fires,
                                            // so the attempt waits out its timeout.
                                            if (!(TextUtils.isEmpty(oaid))) {
                                                Logger.debug(
                                                        TAG, "getOaidByReflect invoke get success oaid:" + oaid);
                                                OaidInfo info = new OaidInfo();
                                                info.oaid = oaid;
                                                // Plugin results always carry the state "close".
                                                info.limitState = "close";
                                                // 计算获取OAID耗时，单位ms
                                                info.currentTimeDuration =
                                                        SystemClock.elapsedRealtime() - getOaidStartTime;
                                                if (callback != null) {
                                                    callback.onSuccess(info);
                                                }
                                            }
                                        } else if (ON_FAILED_METHOD.equals(method.getName())) {
                                            // The reason is String.valueOf of the first argument,
                                            // or "" when there is none.
                                            String errString = "";
                                            if (args != null && args.length > 0) {
                                                errString += String.valueOf(args[0]);
                                            }
                                            if (callback != null) {
                                                callback.onFailed(
                                                        "getOaidByReflect failed ,failed reason:" + errString);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any exception thrown while handling the plugin's answer is
                                    // reported as a failure.
                                    if (callback != null) {
                                        callback.onFailed("getOaidByReflect invoke failed:" + e.getMessage());
                                    }
                                }
                                return null;
                            });
            // getInstance is invoked with a null receiver as a static method, and doGetOaid is
            // then called on the returned manager.
            doGetOaidMethod.invoke(getMgrInstanceMethod.invoke(null), ctx, resultCallback);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getOaidByReflect end err", e);
            if (callback != null) {
                // Errors from reflective lookup or invocation become a failure of this attempt.
                callback.onFailed("getOaidByReflect end err:" + e.getMessage());
            }
        }
    }

    /**
     * Sets the plugin's static "enable" field to true; a missing class or field ends in the caught
     * exception and is only logged.
     */
    private static void enableOaidLog() {
        try {
            Class logClz = ReflectUtil.forNameOrNull("com.reyun.plugin.oaid.OAIDLog");
            Field enableField = logClz.getDeclaredField("enable");
            enableField.setAccessible(true);
            enableField.set(logClz, true);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "configOAIDLogEnable error", e);
        }
    }

    /** 判断是否是有效集成OAID插件SDK，true: 集成，false: 没集成 */
    boolean isPluginAvailable() {
        // The plugin counts as present exactly when its manager class resolves.
        return ObjectUtils.isNotNull(ReflectUtil.forNameOrNull(MANAGER_CLASS_NAME));
    }

    /** 设置oaid */
    void setOaid(String oaid) {
        Logger.debug(TAG, "trigger setOaid oaid:" + oaid);
        // Delegates storage, the JS push and persistence to the manager.
        OaidManager.getInstance().saveOaid(oaid);
    }
}
