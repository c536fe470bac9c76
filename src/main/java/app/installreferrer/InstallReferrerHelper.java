/*
 * Fetches install-attribution data from two sources, the Play install referrer service and a Meta
 * referrer manager, and hands each outcome to a caller-supplied listener. For Play,
 * connectGoogleReferrer builds a client and starts a connection. When setup finishes, the work
 * moves onto ExecutorManager's common executor, which reads the details, copies them into an
 * InstallReferrerDetails, closes the client, reports a success or failure event with the elapsed
 * time, and then calls onSuccess or onFailed. For Meta, connectMetaReferrer forwards the referrer
 * manager's callback and treats a null JSON result as failure. Listeners may be null, and each
 * call site checks before use.
 */
package app.installreferrer;

import android.content.Context;
import android.os.RemoteException;
import android.os.SystemClock;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import org.json.JSONObject;

import app.tracking2.ExecutorManager;
import app.tracking2.Logger;
import app.tracking2.ObjectUtils;

import app.tracking3.EventRecord;

import sdk.meta.MetaInstallReferrerManager;
import sdk.meta.ReferrerCallback;

/**
 * 安装来源帮助类
 * 处理Google Play和Meta安装来源信息的获取
 */
public class InstallReferrerHelper {
    // 日志标签
    public static final String TAG = "InstallReferrer";

    /**
     * 关闭Referrer客户端
     */
    public static void closeReferrerClient(InstallReferrerClient installReferrerClient) {
        // Delegates straight to endReferrerConnection, so both names reach the same null-guarded
        // close.
        endReferrerConnection(installReferrerClient);
    }

    /**
     * 结束Referrer客户端连接
     */
    public static void endReferrerConnection(InstallReferrerClient referrerClient) {
        Logger.debug(TAG, "start close referrer client!");
        // A null client is skipped, and only the start message is logged.
        if (ObjectUtils.isNotNull(referrerClient)) {
            referrerClient.endConnection();
            Logger.debug(TAG, "close referrer client end!");
        }
    }

    /**
     * 连接Google Play安装来源客户端并获取安装信息
     */
    public static void connectGoogleReferrer(Context context, final InstallReferrerListener listener) {
        // Building the client and requesting the connection sit in this try. A failure there goes
        // to the listener with an "unknow err" message and is reported as event 20017. Exceptions
        // thrown later inside the callbacks are not caught here, because the callbacks run after
        // this method has returned.
        try {
            // 方法执行开始时间
            long startTime = SystemClock.elapsedRealtime();
            Logger.debug(TAG, "connectGoogleInstallReferrerClient start get InstallReferrerClient!");

            // 构建Google Play安装来源客户端
            final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
            Logger.debug(TAG, "connectGoogleInstallReferrerClient get InstallReferrerClient end!");
            // startConnection returns without waiting, and the outcome arrives later through one
            // of the two overrides below.
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {

                    // The response handling runs on the common executor, not on the thread that
                    // delivered the setup callback, so getInstallReferrer, the close and the
                    // listener calls all run there.
                    ExecutorManager.postCommon(() -> {

                        // Elapsed milliseconds on the elapsedRealtime clock, which wall-clock
                        // changes do not affect. For example, a start at 5000 and a callback at
                        // 5320 give 320, which is reported as "duration:320".
                        long duration = SystemClock.elapsedRealtime() - startTime;
                        // errorMsg stays empty for a response code that no named case handles, so
                        // onFailed then receives an empty string.
                        String errorMsg = "";
                        // This stays null on every path except a non-null read in the OK case, and
                        // its nullness alone decides between success and failure below.
                        InstallReferrerDetails installReferrerDetails = null;
                        switch (responseCode) {
                            // 响应码OK
                            case InstallReferrerClient.InstallReferrerResponse.OK:
                                // The finally block closes the client on all three exits from this
                                // try: the break after a successful read, the null-details path
                                // and a RemoteException.
                                try {
                                    Logger.debug(TAG, "onInstallReferrerSetupFinished InstallReferrerResponse.OK!");
                                    // 获取安装来源详情
                                    ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();
                                    if (!ObjectUtils.isNull(referrerDetails)) {
                                        Logger.debug(TAG, "onInstallReferrerSetupFinished get referrerDetails success！");
                                        // Each value is copied into the app's own plain holder, so
                                        // the copy stays usable after the client is closed in
                                        // finally.
                                        installReferrerDetails = new InstallReferrerDetails();
                                        installReferrerDetails.installReferrer = referrerDetails.getInstallReferrer();
                                        installReferrerDetails.referrerClickTimestampSeconds = referrerDetails.getReferrerClickTimestampSeconds();
                                        installReferrerDetails.installBeginTimestampSeconds = referrerDetails.getInstallBeginTimestampSeconds();
                                        installReferrerDetails.referrerClickTimestampServerSeconds = referrerDetails.getReferrerClickTimestampServerSeconds();
                                        installReferrerDetails.installBeginTimestampServerSeconds = referrerDetails.getInstallBeginTimestampServerSeconds();
                                        installReferrerDetails.installVersion = referrerDetails.getInstallVersion();
                                        installReferrerDetails.googlePlayInstant = referrerDetails.getGooglePlayInstantParam();
                                        // This break leaves the switch only after finally has
                                        // closed the client, and it skips the empty-details
                                        // message below.
                                        break;
                                    }
                                    // Reached only when getInstallReferrer returned null.
                                    Logger.debug(TAG, "onInstallReferrerSetupFinished get referrerDetails failed，referrerDetails is empty！");
                                    errorMsg = "referrerDetails is empty！";
                                } catch (RemoteException e) {
                                    // 处理远程异常
                                    errorMsg = e.getMessage();
                                    Logger.debug(TAG, "onInstallReferrerSetupFinished get referrerDetails failed，err:" + e.getMessage());
                                } finally {

                                    // 读取完成后关闭客户端连接
                                    InstallReferrerHelper.closeReferrerClient(referrerClient);
                                }
                                break;
                            // The unsupported-feature and unavailable-service codes each set a
                            // fixed message and close the client.
                            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                Logger.debug(TAG, "InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED!");
                                errorMsg = "FEATURE_NOT_SUPPORTED!";
                                InstallReferrerHelper.closeReferrerClient(referrerClient);
                                break;
                            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                Logger.debug(TAG, "InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE!");
                                errorMsg = "SERVICE_UNAVAILABLE";
                                InstallReferrerHelper.closeReferrerClient(referrerClient);
                                break;
                            // Any other response code closes the client and leaves errorMsg empty.
                            default:
                                InstallReferrerHelper.closeReferrerClient(referrerClient);
                                break;
                        }
                        // Success and failure report events with the same class and function names
                        // and differ only in id, 20015 or 20016. retry is always 0 here.
                        if (null != installReferrerDetails) {
                            if (null != listener) {
                                listener.onSuccess(installReferrerDetails);
                            }
                            EventRecord.create(20015)
                                    .putString("class_name", "GetInstallReferrerClient")
                                    .putString("function_name", "connectGoogleInstallReferrerClient.onInstallReferrerSetupFinished()")
                                    .putString("record_msg", "duration:" + duration)
                                    .putInt("retry", 0)
                                    .report();
                        } else {
                            if (null != listener) {
                                listener.onFailed(errorMsg);
                            }
                            EventRecord.create(20016)
                                    .putString("class_name", "GetInstallReferrerClient")
                                    .putString("function_name", "connectGoogleInstallReferrerClient.onInstallReferrerSetupFinished()")
                                    .putString("record_msg", "duration:" + duration)
                                    .putInt("retry", 0)
                                    .report();
                        }
                    });

                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    // A disconnection only notifies the listener; it does not close the client or
                    // report an event.
                    if (null != listener) {
                        listener.onFailed("installReferrerServiceDisconnected");
                    }
                }
            });
        } catch (Exception e) {
            // 处理异常
            if (null != listener) {
                // The listener is called before the event is reported. The message concatenates
                // e.getMessage(), and a null message appears as the text "null".
                listener.onFailed("connectGoogleInstallReferrerClient unknow err:" + e.getMessage());
            }
            EventRecord.create(20017)
                    .putString("class_name", "GetInstallReferrerClient")
                    .putString("function_name", "connectInstallReferrerClient()")
                    .putString("record_msg", "catch exception errMsg:" + e)
                    .putInt("retry", 0)
                    .report();
        }
    }

    /**
     * 连接Meta安装来源并获取安装信息
     */
    public static void connectMetaReferrer(Context context, String fbAppID, final MetaInstallReferrerListener listener) {
        // Only exceptions thrown while obtaining the Meta manager or calling fetchReferrer reach
        // this catch. Unlike the Play path, no event is reported here.
        try {
            // 请求Meta安装来源
            MetaInstallReferrerManager.getInstance().fetchReferrer(context, fbAppID, Logger.isDebugEnabled(), new ReferrerCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    Logger.debug(TAG, "onGetMetaInstallReferrerSuccesses response.ok");
                    // A null JSON result counts as failure: the listener gets
                    // "meta_installReferrer is empty" and event 20026 is reported. A non-null
                    // result is passed on without any event.
                    if (ObjectUtils.isNotNull(data)) {
                        Logger.debug(TAG, "onGetMetaInstallReferrerSuccesses success");
                        if (null != listener) {
                            listener.onSuccess(data);
                        }
                    } else {
                        Logger.debug(TAG, "onGetMetaInstallReferrerSuccesses getMetaInstallReferrer failed,response is empty");
                        if (null != listener) {
                            listener.onFailed("meta_installReferrer is empty");
                        }
                        EventRecord.create(20026)
                                .putString("class_name", "GetInstallReferrerClient")
                                .putString("function_name", "connectMetaInstallReferrer.onGetMetaInstallReferrerSuccesses()")
                                .putString("record_msg", "meta install referrer is empty!")
                                .putInt("retry", 0)
                                .report();
                    }
                }

                @Override
                public void onFailure(String s) {
                    // 处理错误
                    Logger.debug(TAG, "onGetMetaInstallReferrerFailed err:" + s);
                    // The Meta manager's failure text is forwarded unchanged and reported under
                    // the same event id 20026 as the empty-result case; function_name and
                    // record_msg tell the two apart.
                    if (null != listener) {
                        listener.onFailed(s);
                    }
                    EventRecord.create(20026)
                            .putString("class_name", "GetInstallReferrerClient")
                            .putString("function_name", "connectMetaInstallReferrer.onGetMetaInstallReferrerFailed()")
                            .putString("record_msg", s)
                            .putInt("retry", 0)
                            .report();
                }
            });
        } catch (Exception e) {
            // 处理异常
            Logger.debug(TAG, "onGetMetaInstallReferrerFailed unknow err:" + e.getMessage());
            if (null != listener) {
                listener.onFailed("getMetaInstallReferrer unknown err:" + e.getMessage());
            }
        }
    }
}
