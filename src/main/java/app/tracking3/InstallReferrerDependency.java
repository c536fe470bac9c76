/*
 * Copies install-referrer data from the InstallReferrerManager singleton into event properties
 * when the event runs. It holds no value of its own, so getValue returns null. Each field is
 * written only when present: strings must be non-empty and timestamps must be positive.
 */
package app.tracking3;

import android.text.TextUtils;

import app.tracking2.Logger;

import app.installreferrer.InstallReferrerManager;

/**
 * 安装参数依赖项处理器
 */
public class InstallReferrerDependency extends Dependency<Void> {

    public InstallReferrerDependency(String name, boolean ready) {
        super(name, ready);
    }

    public InstallReferrerDependency(String name, String target, boolean ready) {
        super(name, target, ready);
    }

    @Override
    public Void getValue() {
        return null;
    }


    @Override
    public void execute(SolarEvent solarEvent) {
        try {
            InstallReferrerManager normalManager = InstallReferrerManager.getInstance();
            String referrerString = normalManager.getReferrer();
            long referrerClickTimestampSeconds = normalManager.getReferrerClickTimestampSeconds();
            long referrerClickTimestampServerSeconds = normalManager.getReferrerClickTimestampServerSeconds();
            long installBeginTimestampSeconds = normalManager.getInstallBeginTimestampSeconds();
            long installBeginTimestampServerSeconds = normalManager.getInstallBeginTimestampServerSeconds();
            String installVersion = normalManager.getInstallVersion();
            boolean isGooglePlayInstant = normalManager.isGooglePlayInstant();
            if (!TextUtils.isEmpty(referrerString)) {
                solarEvent.putEventProperty("_install_referrer", referrerString);
            }
            // Timestamps of 0 or below count as absent. Client and server timestamps are checked
            // separately, so either one can appear without the other.
            if (referrerClickTimestampSeconds > 0) {
                solarEvent.putEventProperty("_referrer_click_timestamp_seconds", referrerClickTimestampSeconds);
            }
            if (referrerClickTimestampServerSeconds > 0) {
                solarEvent.putEventProperty("_referrer_click_timestamp_server_seconds", referrerClickTimestampServerSeconds);
            }
            if (installBeginTimestampSeconds > 0) {
                solarEvent.putEventProperty("_install_begin_timestamp_seconds", installBeginTimestampSeconds);
            }
            if (installBeginTimestampServerSeconds > 0) {
                solarEvent.putEventProperty("_install_begin_timestamp_server_seconds", installBeginTimestampServerSeconds);
            }
            if (!TextUtils.isEmpty(installVersion)) {
                solarEvent.putEventProperty("_install_version", installVersion);
            }
            // The instant flag is written only when a version or a referrer exists. With neither,
            // a default false is not reported as real data.
            if (!TextUtils.isEmpty(installVersion) || !TextUtils.isEmpty(referrerString)) {
                solarEvent.putEventProperty("_google_play_instant", isGooglePlayInstant);
            }
        }catch (Exception e){
            // Any exception ends the copy early, and properties already put stay on the event.
            Logger.errorWithThrowable("GoogleInstallReferrer", "DependencyGoogleInstallReferrer Exception : " , e);
        }

    }
}
