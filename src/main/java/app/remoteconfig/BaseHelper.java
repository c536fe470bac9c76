/*
 * Thin facade over the remote-config module. A class lookup tells whether the module is present,
 * and the options come from SdkCore's remote-config manager. start initializes the module's
 * singleton and then tells the event dispatcher that "remote_config_init" is ready.
 */
package app.remoteconfig;

import config.ConfigResult;

import app.tracking3.SdkCore;
import common.ReflectUtil;
import remoteconfig.RemoteConfigManager;

/**
 * The link from the SDK core to the remote-config module: whether the module is there and switched
 * on, its options, and its start.
 */
public class BaseHelper {

    /**
     * True when the remote-config module is in the app.
     */
    public boolean isSupportRemoteConfig() {
        return ReflectUtil.getCachedClass("remoteconfig.RemoteConfigManager") != null;
    }

    /**
     * The remote-config options the app gave in SolarEngineConfig (never null).
     */
    public ConfigResult getConfigResult() {
        return SdkCore.getInstance().getRemoteConfigManager().getConfigResult();
    }

    public boolean isEnabled() {
        // Enabled follows the options' success flag, not whether the module class is present.
        return getConfigResult().isSuccess();
    }

    /**
     * Starts the module; its first fetch runs on its own thread, so the SDK start waits no longer.
     */
    public void start() {
        RemoteConfigManager.getInstance().initialize();
        // Signalled right after initialize returns, not after the first fetch, so events waiting
        // on this dependency are released at once.
        SdkCore.getInstance().getEventDispatcher().noticeDependencyReady("remote_config_init");
    }
}
