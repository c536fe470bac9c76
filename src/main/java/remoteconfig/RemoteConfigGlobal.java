/*
 * Keeps process-wide remote config state in one instance: the context, app key, fetched
 * ConfigResult, three id objects taken from it, and the event and user properties set by callers.
 * initialize fills these from SdkCore, opens DbManager with the context, then queues
 * RemoteConfigInitializer.start on a single background thread, so the getters return null until it
 * has run. The fields are plain public fields, and initialize is the only synchronized method.
 */
package remoteconfig;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import app.tracking3.SdkCore;
import config.ConfigResult;
import app.tracking2.Logger;
import app.tracking2.ObjectUtils;
import app.remoteconfig.BaseHelper;
import remoteconfig.db.DbManager;

public final class RemoteConfigGlobal {
  public ConfigResult configParams;
  public Context context;
  public String appId;
  public JSONObject customId;
  public JSONObject eventCustomId;
  public JSONObject userCustomId;
  public JSONObject eventProperties;
  public JSONObject userProperties;
  /**
   * Set first thing in initialize and never cleared; RemoteConfigManager refuses reads and fetches
   * while it is false.
   */
  public boolean initialized = false;

  /**
   * One worker thread runs queued tasks in submission order, so each call to initialize queues
   * another start that runs after the previous one finishes.
   */
  public final ExecutorService initExecutor =
          Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "SE_RC_INITIALIZE"));

  public RemoteConfigGlobal() {}

  public static RemoteConfigGlobal getInstance() {
    return InstanceHolder.get();
  }

  public String getAppId() {
    return appId;
  }

  public Context getContext() {
    return context;
  }

  public JSONObject getEventCustomId() {
    return eventCustomId;
  }

  public JSONObject getCustomId() {
    return customId;
  }

  public JSONObject getUserCustomId() {
    return userCustomId;
  }

  public JSONObject getEventProperties() {
    return eventProperties;
  }

  public ConfigResult getConfigParams() {
    return configParams;
  }

  public JSONObject getUserProperties() {
    return userProperties;
  }

  public synchronized void initialize() {
    Logger.debug("RCGlobal", "rcInitialize invoked");
    initialized = true;
    context = SdkCore.getInstance().getAppContext();
    DbManager.getInstance().init(context);
    appId = SdkCore.getInstance().getAppKey();

    // With no fetcher, configParams keeps its earlier value, which is null on a first call, and
    // the three id fields stay unset.
    BaseHelper configFetcher = SdkCore.getInstance().getConfigFetcher();
    if (ObjectUtils.isNotNull(configFetcher)) {
      configParams = configFetcher.getConfigResult();
    }

    if (ObjectUtils.isNotNull(configParams)) {
      // Fields take the getters as written: customId gets user data, eventCustomId cache data,
      // userCustomId default data.
      customId = configParams.getUserData();
      eventCustomId = configParams.getCacheData();
      userCustomId = configParams.getDefaultData();
    }

    // start runs on SE_RC_INITIALIZE after this returns and calls getConfig on getConfigParams()
    // without a check, so configParams must be non-null by then.
    initExecutor.execute(
            () -> RemoteConfigInitializer.getInstance().start());
  }

  public void setEventProperties(JSONObject eventProperties) {
    this.eventProperties = eventProperties;
  }

  public void setUserProperties(JSONObject userProperties) {
    this.userProperties = userProperties;
  }

  public static final class InstanceHolder {
    @SuppressLint("StaticFieldLeak")
    public static final RemoteConfigGlobal instance = new RemoteConfigGlobal();

    public static RemoteConfigGlobal get() {
      return instance;
    }
  }

}
