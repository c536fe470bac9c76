/*
 * Runs on the initialization thread: start clears stale cached configs first and then begins a
 * fetch through RemoteConfigService with an empty key and no listener. The store is cleared only
 * for the WITH_USER data source after ExperimentUtils reports a version change; then a flag is
 * saved, and params parsed from the saved receiver result string are written back.
 */
package remoteconfig;

import android.annotation.SuppressLint;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.remoteconfig.ExperimentUtils;
import config.ConfigResult;
import app.tracking2.Logger;
import app.tracking2.ObjectUtils;
import app.tracking2.SharedPrefManager;
import configservice.RemoteConfigService;
import model.ConfigParam;
import remoteconfig.db.DbManager;

public final class RemoteConfigInitializer {

  /**
   * 30 * 60 * 1000 = 1,800,000 ms; the int product fits before it is widened to long.
   */
  public static final long CACHE_EXPIRE_MS = 30 * 60 * 1000;
  /**
   * 24 * 60 * 60 * 1000 = 86,400,000 ms, also within int range.
   */
  public static final long ONE_DAY_MS = 24 * 60 * 60 * 1000;

  public RemoteConfigInitializer() {
  }

  public static RemoteConfigInitializer getInstance() {
    return InstanceHolder.get();
  }

  /**
   * Needs RemoteConfigGlobal.configParams to be non-null, since getConfig is called on it without
   * a check.
   */
  public final void clearStaleCache() {
    if (RemoteConfigGlobal.getInstance().getConfigParams().getConfig() == ConfigResult.DataSource.WITH_USER) {
      if (ExperimentUtils.isVersionChanged()) {
        DbManager.getInstance().removeAllRemoteConfigs();
        SharedPrefManager.getInstance().putBoolean("is_clear_rc_cache", true);
        // A missing key yields "", so nothing is restored and the store stays empty after the
        // removal above.
        String oldResult = SharedPrefManager.getInstance().getString("reciever_result", "");
        if (ObjectUtils.isNotEmpty(oldResult)) {
          injectionOldReceiverResult(oldResult);
        }
      }
    }
  }

  @SuppressLint("LongLogTag")
  public void start() {
    clearStaleCache();
    new RemoteConfigService().fetchWithListener("", null);
  }

  public final void injectionOldReceiverResult(String receiverResult) {
    try {
      // Malformed saved text makes the JSONObject constructor throw; the exception is logged and
      // the store that was just cleared stays empty.
      List<ConfigParam> remoteConfigInfoList = ExperimentUtils.parseExperimentParams(new JSONObject(receiverResult));
      if (!remoteConfigInfoList.isEmpty()) {
        for (ConfigParam remoteConfigInfo : remoteConfigInfoList) {
          if (ObjectUtils.isNotNull(remoteConfigInfo)) {
            // Null items from the parser are skipped; each other item is saved on its own.
            DbManager.getInstance().saveRemoteConfig(remoteConfigInfo);
          }
        }
      }
    } catch (JSONException e) {
      Logger.errorWithThrowable("RemoteConfig","injectionOldReceiverResult Exception：", e);
    }

  }

  public static final class InstanceHolder {
    public static final RemoteConfigInitializer instance = new RemoteConfigInitializer();

    public static RemoteConfigInitializer get() {
      return instance;
    }
  }

}
