/*
 * Reads remote config values synchronously from two local sources, the DbManager store and the
 * ConfigCache defaults, and keeps no state of its own. Single-key getters ask the store with
 * findOne and fall back to findCached only when the store returns no record. The bulk getters
 * merge both lists into one JSONObject, where a store entry beats a cache entry of the same name.
 * Non-null store values, and single-key hits from either source, pass through
 * recordRemoteConfigUsage, which checks and then writes a DbManager marker so the shunt event goes
 * out once. getFastValue, getFastValueOrDefault and getAllRemoteConfigValues also send a timing
 * record through reportFetchEvent.
 */
package remoteconfig;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.remoteconfig.ExperimentUtils;
import app.sdk.SolarEngine;
import cache.ConfigCache;
import app.tracking2.Logger;
import app.tracking2.ObjectUtils;
import model.ConfigParam;
import model.ErrorRecord;
import remoteconfig.db.DbManager;

public class RemoteConfigFast {
  public static final String LOG_TAG = "RCFast";

  public RemoteConfigFast() {}

  /**
   * Returns the single instance kept by InstanceHolder; the JVM builds it once, when that holder
   * class is first initialized, even if several threads call this at the same time.
   */
  public static RemoteConfigFast getInstance() {
    return InstanceHolder.get();
  }

  /**
   * Builds the same merged object as getAllRemoteConfigValues but sends no fetch event, and
   * returns it through an unchecked cast, so V must be JSONObject or a supertype of it or the
   * caller's assignment throws ClassCastException.
   */
  public <V> V getAllRemoteConfigValuesAs(V defaultValue) {
    // 从数据库缓存中读取数据
    List<ConfigParam> remoteConfigInfos = DbManager.getInstance().findAllRemoteConfigs();
    JSONObject result = new JSONObject();
    if (ObjectUtils.isNotNull(remoteConfigInfos)) {
      if (!remoteConfigInfos.isEmpty()) {
        for (ConfigParam remoteConfigInfo : remoteConfigInfos) {
          if (ObjectUtils.isNull(remoteConfigInfo)) {
            continue;
          }
          try {
            // Entries with an empty name or a null value are skipped without a log.
            if (ObjectUtils.isNotEmpty(remoteConfigInfo.name)) {
              if (ObjectUtils.isNotNull(remoteConfigInfo.value)) {
                // If the store lists one name twice, the later entry overwrites the earlier one
                // and usage is recorded for both.
                result.put(remoteConfigInfo.name, remoteConfigInfo.value);
                // Runs after put, so an entry whose put throws JSONException is neither added nor
                // recorded.
                recordRemoteConfigUsage(remoteConfigInfo); // 上报AB实验
              } else {
                continue;
              }
            }
          } catch (JSONException e) {
            Logger.errorWithThrowable(LOG_TAG, "V.getRemoteConfigValueFast remoteConfigInfo Exception:", e);
          }
        }
      }
    }

    // 读取SDK本地默认配置
    List<ConfigParam> cacheResultInfos = ConfigCache.getInstance().getCachedParams();
    // Unlike the store list, this list is not null-checked, so getCachedParams must return a list,
    // which may be empty.
    if (!cacheResultInfos.isEmpty()) {
      for (ConfigParam remoteConfigInfo : cacheResultInfos) {
        if (ObjectUtils.isNull(remoteConfigInfo)) {
          continue;
        }
        try {
          if (ObjectUtils.isNotEmpty(remoteConfigInfo.name)) {
            // Keeps the store value on a name clash: store {a:1} with cache {a:2, b:3} yields
            // {a:1, b:3}. Cache entries here are not passed to recordRemoteConfigUsage.
            if (!result.has(remoteConfigInfo.name)) {
              if (ObjectUtils.isNotNull(remoteConfigInfo.value)) {
                result.put(remoteConfigInfo.name, remoteConfigInfo.value);
              } else {
                continue;
              }
            } else {
              continue;
            }
          }
        } catch (JSONException e) {
          Logger.errorWithThrowable(LOG_TAG, "V.getRemoteConfigValueFast cacheResultInfos Exception:", e);
        }
      }
    }

    return (V)result;
  }

  public JSONObject getAllRemoteConfigValues() {
    // Taken before the store read, so the reported durations cover both reads and the merge.
    long startRequestTime = System.currentTimeMillis();
    // 从数据库缓存中读取数据
    List<ConfigParam> remoteConfigInfos = DbManager.getInstance().findAllRemoteConfigs();
    JSONObject result = new JSONObject();
    if (ObjectUtils.isNotNull(remoteConfigInfos)) {
      if (!remoteConfigInfos.isEmpty()) {
        for (ConfigParam remoteConfigInfo : remoteConfigInfos) {
          if (ObjectUtils.isNull(remoteConfigInfo)) {
            continue;
          }
          try {
            if (ObjectUtils.isNotEmpty(remoteConfigInfo.name)) {
              if (ObjectUtils.isNotNull(remoteConfigInfo.value)) {
                result.put(remoteConfigInfo.name, remoteConfigInfo.value);
                recordRemoteConfigUsage(remoteConfigInfo); // 上报AB实验
              } else {
                continue;
              }
            }
          } catch (JSONException e) {
            Logger.errorWithThrowable(LOG_TAG, "getRemoteConfigValueFast remoteConfigInfo Exception:", e);
          }
        }
      }
    }
    // 读取SDK本地默认配置
    List<ConfigParam> cacheResultInfos = ConfigCache.getInstance().getCachedParams();
    if (!cacheResultInfos.isEmpty()) {
      for (ConfigParam remoteConfigInfo : cacheResultInfos) {
        if (ObjectUtils.isNull(remoteConfigInfo)) {
          continue;
        }
        try {
          if (ObjectUtils.isNotEmpty(remoteConfigInfo.name)) {
            if (!result.has(remoteConfigInfo.name)) {
              if (ObjectUtils.isNotNull(remoteConfigInfo.value)) {
                result.put(remoteConfigInfo.name, remoteConfigInfo.value);
              } else {
                continue;
              }
            } else {
              continue;
            }
          }
        } catch (JSONException e) {
          Logger.errorWithThrowable(LOG_TAG, "getRemoteConfigValueFast cacheResultInfos Exception:", e);
        }
      }
    }
    // Sent even when both sources were empty and result is {}, with a null key.
    reportFetchEvent(startRequestTime, null, result);
    return result;
  }

  /**
   * Returns the raw stored value, or null when the key is blank, unknown in both sources, or
   * stored with a null value.
   */
  public Object getFastValue(String paramKey) {
    long startRequestTime = System.currentTimeMillis();
    // A blank key returns before any lookup and sends no fetch event.
    if (ObjectUtils.isEmpty(paramKey)) {
      return null;
    }
    Object result;
    // 从数据库缓存中读取数据
    ConfigParam remoteConfigInfo = DbManager.getInstance().findOne(paramKey);
    // The cache is consulted only when the store has no record at all; a store record whose value
    // is null still wins, so null comes back even if the cache holds a value for that key.
    if (ObjectUtils.isNull(remoteConfigInfo)) {
      // 从SDK配置中获取缓存
      remoteConfigInfo = ConfigCache.getInstance().findCached(paramKey);
    }
    if (ObjectUtils.isNull(remoteConfigInfo)) {
      // A miss still sends a fetch event, with null as the value.
      reportFetchEvent(startRequestTime, paramKey, null);
      return null;
    } else {
      result = getValueFromInfo(remoteConfigInfo);
      reportFetchEvent(startRequestTime, paramKey, result);
      if (ObjectUtils.isNull(result)) {
        return null;
      } else {
        return result;
      }
    }
  }

  /**
   * Same lookup as getFastValue, but misses and null values return defaultValue. The stored value
   * is cast unchecked to V, so a stored String "5" read with an Integer default reaches the caller
   * as a String and fails with ClassCastException at the assignment.
   */
  public <V> V getFastValueOrDefault(String paramKey, V defaultValue) {
    // 支持同步获取远程配置
    long startRequestTime = System.currentTimeMillis();
    Object result;
    if (ObjectUtils.isEmpty(paramKey)) {
      return defaultValue;
    }
    // 从数据库缓存中读取数据
    ConfigParam remoteConfigInfo = DbManager.getInstance().findOne(paramKey);
    if (ObjectUtils.isNull(remoteConfigInfo)) {
      // 从SDK配置中获取缓存
      remoteConfigInfo = ConfigCache.getInstance().findCached(paramKey);
    }
    if (ObjectUtils.isNull(remoteConfigInfo)) {
      reportFetchEvent(startRequestTime, paramKey, null);
      return defaultValue;
    } else {
      result = getValueFromRemoteConfigInfo(remoteConfigInfo, defaultValue);
      // When the record's value is null, result is already defaultValue here, so the event reports
      // the default rather than null.
      reportFetchEvent(startRequestTime, paramKey, result);
      if (ObjectUtils.isNull(result)) {
        return defaultValue;
      } else {
        return (V)result;
      }
    }
  }

  /**
   * Same lookup and result as getFastValue, without the timing event.
   */
  public Object getValueOrNull(String paramKey) {
    // 支持同步获取远程配置
    if (ObjectUtils.isEmpty(paramKey)) {
      return null;
    }
    Object result;
    // 从数据库缓存中读取数据
    ConfigParam remoteConfigInfo = DbManager.getInstance().findOne(paramKey);
    if (ObjectUtils.isNull(remoteConfigInfo)) {
      // 从SDK配置中获取缓存
      remoteConfigInfo = ConfigCache.getInstance().findCached(paramKey);
    }
    if (ObjectUtils.isNull(remoteConfigInfo)) {
      return null;
    } else {
      result = getValueFromInfo(remoteConfigInfo);
      if (ObjectUtils.isNull(result)) {
        return null;
      } else {
        return result;
      }
    }
  }

  /**
   * Same lookup and result as getFastValueOrDefault, without the timing event.
   */
  public <V> V getValueIfPresent(String paramKey, V defaultValue) {
    // 支持同步获取远程配置
    Object result;
    if (ObjectUtils.isEmpty(paramKey)) {
      return defaultValue;
    }
    // 从数据库缓存中读取数据
    ConfigParam remoteConfigInfo = DbManager.getInstance().findOne(paramKey);
    if (ObjectUtils.isNull(remoteConfigInfo)) {
      // 从SDK配置中获取缓存
      remoteConfigInfo = ConfigCache.getInstance().findCached(paramKey);
    }
    if (ObjectUtils.isNull(remoteConfigInfo)) {
      return defaultValue;
    } else {
      result = getValueFromRemoteConfigInfo(remoteConfigInfo, defaultValue);
      if (ObjectUtils.isNull(result)) {
        return defaultValue;
      } else {
        return (V)result;
      }
    }
  }

  /**
   * Returns the record's value as stored, and records usage only when that value is non-null.
   */
  public Object getValueFromInfo(ConfigParam configParamInfo) {
    if (ObjectUtils.isNull(configParamInfo)) {
      return null;
    }
    Object result = configParamInfo.value;
    if (ObjectUtils.isNotNull(result)) {
      recordRemoteConfigUsage(configParamInfo);// 上报AB实验
    }
    return result;
  }

  /**
   * Typed form of getValueFromInfo: a null record or a null value yields defaultValue, and any
   * other value is returned through an unchecked cast to V.
   */
  public <V> V getValueFromRemoteConfigInfo(ConfigParam configParamInfo, V defaultValue) {
    if (ObjectUtils.isNull(configParamInfo)) {
      return defaultValue;
    }
    Object result = configParamInfo.value;
    if (ObjectUtils.isNotNull(result)) {
      recordRemoteConfigUsage(configParamInfo);// 上报AB实验
    }
    try {
      if (ObjectUtils.isNull(result)) {
        return defaultValue;
      }
    } catch (Exception e) {
      Logger.errorWithThrowable(LOG_TAG, "getValueFromRemoteConfigInfo Exception:", e);
      return defaultValue;
    }
    return (V)result;
  }

  /**
   * The two durations read the clock separately and can differ: a start at 1000 with
   * reads at 1004 and 1005 gives 4 and 5. Request and response times stay 0 because no request is
   * made here.
   */
  public final void reportFetchEvent(long startRequestTime, String paramKey, Object value) {
    ErrorRecord errorRecord = new ErrorRecord();
    errorRecord.code = -1;
    errorRecord.errorMessage = "";
    // Null until RemoteConfigGlobal.initialize has run, so events sent earlier carry no app key.
    errorRecord.appKey = RemoteConfigGlobal.getInstance().getAppId();
    errorRecord.retryCount = -1;
    errorRecord.buildRequestBodyDuration = 0;
    errorRecord.apiRequestDuration = 0;
    errorRecord.dataProcessDuration = System.currentTimeMillis() - startRequestTime;
    errorRecord.apiTotalDuration = System.currentTimeMillis() - startRequestTime;
    errorRecord.paramKey = paramKey;
    errorRecord.value = value;
    ExperimentUtils.reportErrorRecord(errorRecord);
  }

  /**
   * The shunt event goes out at most once per subject (subject_value), experiment (entity_id),
   * group and current appId, and only when type is not 1 and source is 2.
   */
  public final void recordRemoteConfigUsage(ConfigParam configParamInfo) {
    if (ObjectUtils.isNull(configParamInfo)) {
      return;
    }
    int type = configParamInfo.type;
    String serverAppId = configParamInfo.subjectValue;
    String experimentId = configParamInfo.entityId;
    String groupId = configParamInfo.groupId;
    int shunt = configParamInfo.status;
    int configType = configParamInfo.source;
    String currentAppId = RemoteConfigGlobal.getInstance().getAppId();
    boolean isReport = false;
    // The marker lookup needs all four ids to be non-empty. If any is empty, for instance appId
    // before initialize, isReport stays false and no marker is written below, so a param with type
    // not 1 and source 2 sends the event on every read.
    if (ObjectUtils.isNotEmpty(serverAppId) && ObjectUtils.isNotEmpty(experimentId) &&
        ObjectUtils.isNotEmpty(groupId) && ObjectUtils.isNotEmpty(currentAppId)) {
      isReport = DbManager.getInstance().isReportShuntEvent(serverAppId, experimentId, groupId, currentAppId);
    }
    // The event is sent before the marker is inserted; it is the marker that suppresses later
    // sends for the same four ids.
    if (type != 1 && !isReport && configType == 2) {
      SolarEngine.getInstance().trackAbTestShunt(experimentId, groupId, shunt);
      if (ObjectUtils.isNotEmpty(serverAppId) && ObjectUtils.isNotEmpty(experimentId) && ObjectUtils.isNotEmpty(groupId) &&
          ObjectUtils.isNotEmpty(currentAppId)) {
        DbManager.getInstance().insertShunt(serverAppId, experimentId, groupId, currentAppId);
      }
    }
  }

  public static final class InstanceHolder {
    public static final RemoteConfigFast instance = new RemoteConfigFast();
    public static RemoteConfigFast get() {
      return instance;
    }
  }

}
