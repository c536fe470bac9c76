/*
 * Runs the install flow, in the main process only. init reads two saved flags and lets
 * resolveTrack adjust them; it tracks an install event only for a new user with neither flag, and
 * otherwise marks four dependencies ready right away. It then requests IPv6 and may register an
 * IPv6 listener that starts the deferred-deeplink request, either at once or after the user_agent
 * dependency reports ready. DeferredDeeplinkCallback marks deferred_deeplink ready, saves
 * delay_deep_link_send, and passes the result to the SDK's two callback holders.
 */
package app.tracking3;

import org.json.JSONObject;

import app.ipv6.IPv6Manager;
import app.sdk.ResponseListener;

import app.tracking2.Logger;
import app.tracking2.ObjectUtils;
import app.tracking2.SharedPrefManager;

/**
 * Owns install flow coordination for normal install reporting and delayed deep links.
 */
public class InstallManager {
    public static final String TAG = "InstallManager";
    /**
     * Set by the user_agent listener so that its path starts at most one deeplink request per
     * instance.
     */
    public volatile boolean ipv6Ready = false;

    public void init() {
        if (!SdkCore.getInstance().isMainProcess()) {
            return;
        }

        Logger.debug(TAG, "init InstallManager.");

        SdkCore sdk = SdkCore.getInstance();
        boolean isReportInstall = SharedPrefManager.getInstance().getBoolean("install_send", false);
        boolean isTrackedInstall = SharedPrefManager.getInstance().getBoolean("install_track", false);
        // resolveTrack may set install_track to true and save it, before the install-event check.
        isTrackedInstall = resolveTrack(isReportInstall, isTrackedInstall);
        if (!isReportInstall && !isTrackedInstall) {
            SolarEvent event =  EventFactory.createInstallEvent();
            sdk.getAppTracker().track(event);
            Logger.debug(TAG, "track install event id = " + (event == null ? "null" : event.getEventId()));
        }

        // When the install was already reported or tracked, these dependencies are marked ready at
        // once so events gated on them can proceed.
        if (isReportInstall || isTrackedInstall) {
            DependConfigManager dependConfigManager = sdk.getEventDispatcher();
            dependConfigManager.noticeDependencyReady("install_track");
            dependConfigManager.noticeDependencyReady("install_report");
            dependConfigManager.noticeDependencyReady("deferred_deeplink");
            dependConfigManager.noticeDependencyReady("ipv6");
        }

        // 请求IPV6
        IPv6Manager.getInstance().requestIpv6();

        scheduleDelayDeeplink(isReportInstall);

        Logger.debug(TAG, "isTrackedInstall = " + isTrackedInstall + " isReportInstall = " + isReportInstall);
    }

    public final void scheduleDelayDeeplink(boolean isReportInstall) {
        if (isReportInstall) {
            return;
        }
        boolean isEnableDelayDeepLink = SdkCore.getInstance().getSdkConfig().isEnableDeferredDeeplink();
        boolean isDelayDeeplinkSend = SharedPrefManager.getInstance().getBoolean("delay_deep_link_send", false);
        boolean isFirstStart = SdkCore.getInstance().isFirstLaunch();
        Logger.debug(TAG, "isReportedInstall: " + isReportInstall
                + ", isEnableDelayDeepLink: " + isEnableDelayDeepLink
                + ", isDelayDeeplinkSend: " + isDelayDeeplinkSend
                + ", isFirstStart: " + isFirstStart);
        // The request is armed only on a first launch, with the feature enabled, and when neither
        // the install nor a deeplink result was sent before.
        if (isEnableDelayDeepLink && !isDelayDeeplinkSend && !isReportInstall && isFirstStart) {
            Logger.debug(TAG, "add ipv6 listener and request delay deep link");
            IPv6Manager.getInstance().addIpv6Listener(this::onIpv6Result);
        }
    }

    public final boolean resolveTrack(boolean isReportInstall, boolean isTrackedInstall) {
        // Cases: neither flag and a returning user gives true and saves it; reported but not
        // tracked gives true and saves it; otherwise the stored tracked flag is returned
        // unchanged.
        if (!isReportInstall && !isTrackedInstall && isReturningUser()) {
            SharedPrefManager.getInstance().putBoolean("install_track", true);
            return true;
        }

        if (isReportInstall && !isTrackedInstall) {
            SharedPrefManager.getInstance().putBoolean("install_track", true);
            return true;
        }

        return isTrackedInstall;
    }

    public final boolean isReturningUser() {
        // Returning means is_frist_day is saved as false or frist_day_start_time holds a non-empty
        // string.
        boolean isFirstDay = SharedPrefManager.getInstance().getBoolean("is_frist_day", true);
        String firstDayStartTime = SharedPrefManager.getInstance().getString("frist_day_start_time", "");
        if (!isFirstDay) {
            return true;
        }

        if (!ObjectUtils.isEmpty(firstDayStartTime)) {
            return true;
        }

        return false;
    }

    public final void onIpv6Result(int code, String message) {
        Logger.debug(TAG, "onGetIPV6Result code = " + code + " message = " + message);

        Dependency<?> userAgent = SdkCore.getInstance().getEventDispatcher().getDependency("user_agent");
        // With no user_agent dependency, or one already ready, the request starts at once whatever
        // the IPv6 code was.
        if (userAgent == null || userAgent.isReady()) {
            DeferredDeeplinkManager.getInstance().requestDeferredDeeplink(new DeferredDeeplinkCallback());
            return;
        }

        // Registered under the empty tag; addListener keeps only the first listener for a tag.
        userAgent.addListener("", new RequestListener() {
            @Override
            public void onRequestFinished(Dependency<?> dependency) {
                // The flag lets only the first notification start a request; the direct path above
                // does not set it.
                if (!isIpv6Ready(InstallManager.this)) {
                    setIpv6Ready(InstallManager.this, true);
                    DeferredDeeplinkManager.getInstance().requestDeferredDeeplink(new DeferredDeeplinkCallback());
                }
            }
        });
    }

    public static class DeferredDeeplinkCallback implements DeferredDeeplinkManager.Callback {
        @Override
        public void onSuccess(int code, JSONObject json) {
            // Both outcomes save delay_deep_link_send, so scheduleDelayDeeplink skips the request
            // on later launches.
            SdkCore.getInstance().getEventDispatcher().noticeDependencyReady("deferred_deeplink");

            SharedPrefManager.getInstance().putBoolean("delay_deep_link_send", true);
            ResponseListener callbackHolder = SdkCore.getInstance().getCallbackHolder();
            if (callbackHolder != null) {
                callbackHolder.onSuccess(json);
            }
            app.sdk.RequestListener adCallback = SdkCore.getInstance().getAdCallback();
            if (adCallback != null) {
                adCallback.onSuccess(json);
            } else {
                Logger.debug(TAG, "not found DeferredDeepLinkCallback-onReceivedSuccess.");
            }
        }

        @Override
        public void onFailure(int code, int errorCode) {
            SdkCore.getInstance().getEventDispatcher().noticeDependencyReady("deferred_deeplink");

            SharedPrefManager.getInstance().putBoolean("delay_deep_link_send", true);
            ResponseListener callbackHolder = SdkCore.getInstance().getCallbackHolder();
            if (callbackHolder != null) {
                callbackHolder.onError(errorCode);
            }
            app.sdk.RequestListener adCallback = SdkCore.getInstance().getAdCallback();
            if (adCallback != null) {
                adCallback.onError(errorCode);
            } else {
                Logger.debug(TAG, "not found DeferredDeepLinkCallback-onReceivedFailed.");
            }
        }
    }

    public static boolean isIpv6Ready(InstallManager instance) {
        return instance.ipv6Ready;
    }

    public static boolean setIpv6Ready(InstallManager instance, boolean value) {
        return instance.ipv6Ready = value;
    }
}
