/*
 * Public entry point for remote config. Every method is synchronized on the one instance, so calls
 * from different threads run one at a time, synchronous store reads included. Reads and fetches
 * first require RemoteConfigGlobal.initialized, and without it they log an error and return null
 * or nothing, so callbacks never fire before initialize. Sync reads go to RemoteConfigFast, each
 * async fetch creates a new RemoteConfigService, and the three setters validate with
 * PropertySanitizer and run whether or not initialization has happened.
 */
package remoteconfig;

import org.json.JSONArray;
import org.json.JSONObject;

import app.remoteconfig.PropertySanitizer;
import cache.ConfigCache;
import app.tracking2.Logger;
import configservice.RemoteConfigService;

public class RemoteConfigManager {

    public static final String LOG_TAG = "RemoteConfigManager";

    /**
     * 该Key为全量拉取标识
     */
    public static final String FETCH_ALL_KEY = "se_param_key_fetch_all";

    public RemoteConfigManager() {

    }

    public static RemoteConfigManager getInstance() {
        return RemoteConfigManager.InstanceHolder.get();
    }

    /**
     * 拉取单个配置，异步方式。若只有单个Key拉取可以使用该方法，若是拉取全量可用用asyncFetchAllRemoteConfig方法
     * @param paramKey  配置Key
     * @param defaultValue  默认值
     * @param callBack  回调方法
     * @param <V> 泛型参数，与defaultValue对应
     */
    public synchronized <V> void asyncFetchRemoteConfig(String paramKey, V defaultValue, ValueCallback<V> callBack) {
        // Returning here means callBack is never invoked, not even with defaultValue.
        if(!RemoteConfigGlobal.getInstance().initialized){
            Logger.error(LOG_TAG, "SolarEngineSDK Version:1.3.1.1,not support remote config!");
            return;
        }
        Logger.debug(LOG_TAG, "SolarEngineSDK Version:1.3.1.1,asyncFetchRemoteConfig:paramKey = " + paramKey+",defaultValue="+defaultValue);
        new RemoteConfigService().fetchAsync(paramKey, defaultValue, callBack);
    }

    public synchronized void asyncFetchRemoteConfigWithListener(String paramKey, ResultListener listener) {
        if(!RemoteConfigGlobal.getInstance().initialized){
            Logger.error(LOG_TAG, "SolarEngineSDK Version:1.3.1.1,not support remote config!");
            return;
        }
        Logger.debug(LOG_TAG, "SolarEngineSDK Version:1.3.1.1,asyncFetchRemoteConfig:paramKey = " + paramKey);
        new RemoteConfigService().fetchWithListener(paramKey,listener);
    }

    /**
     * 全量拉取配置
     * @param callBack  回调方法
     */
    public synchronized void asyncFetchAllRemoteConfig(ValueCallback<JSONObject> callBack) {
        if(!RemoteConfigGlobal.getInstance().initialized){
            Logger.error(LOG_TAG, "SolarEngineSDK Version:1.3.1.1,not support remote config!");
            return;
        }
        Logger.debug(LOG_TAG, "SolarEngineSDK Version:1.3.1.1,asyncFetchRemoteConfig:callBack = " + callBack);
        // A full fetch reuses the single-key path, with FETCH_ALL_KEY as the key and an empty
        // JSONObject as the default.
        new RemoteConfigService().fetchAsync(FETCH_ALL_KEY, new JSONObject(), callBack);
    }

    /**
     * 快速获取配置信息，同步操作，适用于拉取单个配置的操作。此方法从本地读取缓存
     * @param paramKey  配置Key
     * @return  实体类型
     */
    public synchronized Object fastFetchRemoteConfig(String paramKey) {
        if(!RemoteConfigGlobal.getInstance().initialized){
            Logger.error(LOG_TAG, "SolarEngineSDK Version:1.3.1.1,not support remote config!");
            return null;
        }
        Logger.debug(LOG_TAG, "SolarEngineSDK Version:1.3.1.1,fastFetchRemoteConfig:paramKey = " + paramKey);
        // Null here also covers a blank key, an unknown key and a stored null value.
        return RemoteConfigFast.getInstance().getFastValue(paramKey);
    }

    /**
     * 快速获取配置信息，同步操作，适用于拉取单个配置的操作。此方法从本地读取缓存
     * @param paramKey  配置key
     * @param defaultValue  默认值
     * @param <V>   泛型参数，与defaultValue对应
     * @return  实体类型
     */
    public synchronized <V> V fastFetchRemoteConfigWithDefault(String paramKey, V defaultValue) {
        if(!RemoteConfigGlobal.getInstance().initialized){
            Logger.error(LOG_TAG, "SolarEngineSDK Version:1.3.1.1,not support remote config!");
            // Returns null, not defaultValue, when uninitialized.
            return null;
        }
        Logger.debug(LOG_TAG, "SolarEngineSDK Version:1.3.1.1,fastFetchRemoteConfig:paramKey = " + paramKey+",defaultValue="+defaultValue);
        return RemoteConfigFast.getInstance().getFastValueOrDefault(paramKey, defaultValue);
    }

    /**
     * 快速获取全量配置信息，同步操作，适用于全量拉取的操作。此方法从本地读取缓存
     * @return  实体类型
     */
    public synchronized JSONObject fastFetchAllRemoteConfig() {
        if(!RemoteConfigGlobal.getInstance().initialized){
            Logger.error(LOG_TAG, "SolarEngineSDK Version:1.3.1.1,not support remote config!");
            // Null when uninitialized, while an initialized call with no data in either source
            // returns an empty object.
            return null;
        }
        Logger.debug(LOG_TAG, "SolarEngineSDK Version:1.3.1.1,fastFetchRemoteConfig！");
        return RemoteConfigFast.getInstance().getAllRemoteConfigValues();
    }

    /**
     * Holds this manager's lock while RemoteConfigGlobal.initialize takes its own, so other
     * manager calls wait until setup has been queued.
     */
    public synchronized void initialize() {
        RemoteConfigGlobal.getInstance().initialize();
    }

    /**
     * 远程配置埋点上传事件属性
     * @param eventProperties   事件属性JSONObject的数据结构
     */
    public synchronized void setRemoteConfigEventProperties(JSONObject eventProperties) {
        Logger.debug(LOG_TAG, "SolarEngineSDK Version:1.3.1.1,setRemoteConfigEventProperties:eventProperties = " + eventProperties);
        // Input that fails the check is dropped without a log, and the previous value stays.
        if (PropertySanitizer.isValidEventProperties(eventProperties)) {
            RemoteConfigGlobal.getInstance().setEventProperties(eventProperties);
        }
    }

    /**
     * 远程配置上传设置用户属性
     * @param userProperties    用户属性JSONObject的数据结构
     */
    public synchronized void setRemoteConfigUserProperties(JSONObject userProperties) {
        Logger.debug(LOG_TAG, "SolarEngineSDK Version:1.3.1.1,setRemoteConfigUserProperties:userProperties = " + userProperties);
        // Same rule as for event properties: invalid input is ignored and the stored value is
        // kept.
        if (PropertySanitizer.isValidUserProperties(userProperties)) {
            RemoteConfigGlobal.getInstance().setUserProperties(userProperties);
        }
    }

    /**
     * 送远程配置SDK缓存数据
     * @param defaultConfig 远程配置缓存的Key值数组，其为通用数据类型
     */
    public synchronized void setRemoteDefaultConfig(JSONArray defaultConfig) {
        Logger.debug(LOG_TAG, "SolarEngineSDK Version:1.3.1.1,setRemoteDefaultConfig:defaultConfig = " + defaultConfig);
        // An array that fails validation is dropped, and ConfigCache is left as it was.
        if(PropertySanitizer.isValidArray(defaultConfig)){
            ConfigCache.getInstance().saveDefaults(defaultConfig);
        }
    }

    public static final class InstanceHolder {
        public static final RemoteConfigManager instance = new RemoteConfigManager();
        public static RemoteConfigManager get() {
            return instance;
        }
    }
}
