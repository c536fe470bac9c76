/*
 * Forwards game and ad events to an analytics library that is reached only through reflection, so
 * the library need not be on the compile classpath. init loads the library classes by name, builds
 * an InitConfig from the AppLogConfig, starts AppLog, and stores the helper singleton and its
 * class in two fields that every event method reads. Each event method converts its JSONObject
 * properties to a HashMap, looks the helper method up by exact parameter types and invokes it on
 * the stored helper. Exceptions, from a missing class to one thrown inside the library, are caught
 * and logged, not passed to the caller.
 */
package sdk.adapter;

import android.content.Context;

import app.sdk.AdType;

import app.tracking2.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import sdk.config.AppLogConfig;
import sdk.config.SdkConfig;
import sdk.event.EventStorage;

import org.json.JSONObject;

/**
 * Reflective implementation of SdkAdapter for RangersAppLogSDK.
 * This implementation uses reflection to access the RangersAppLogSDK methods.
 */
public class ReflectiveRangerAppLogSdkAdapter implements SdkAdapter {
    public static final String TAG = "ReflectiveRangerAppLogSDKAdapter";

    /**
     * Fully qualified names handed to Class.forName; if any one does not match a loadable class,
     * init stops at that lookup.
     */
    public static final String APP_LOG_CLASS_NAME = "com.bytedance.applog.AppLog";
    public static final String INIT_CONFIG_CLASS_NAME = "com.bytedance.applog.InitConfig";
    public static final String URI_CONSTANTS_CLASS_NAME = "com.bytedance.applog.util.UriConstants";
    public static final String GAME_HELPER_CLASS_NAME = "com.bytedance.applog.game.WhalerGameHelper";

    /**
     * Set by init and read by every event method. gameHelperClass stays null until init has loaded
     * the helper class, and gameHelper stays null until the very end of init. An event call made
     * before that throws, and its catch block logs the failure.
     */
    public Object gameHelper;
    public Class<?> gameHelperClass;

    public ReflectiveRangerAppLogSdkAdapter() {
    }

    @Override
    public void init(Context context, SdkConfig config) {
        // One try block covers the whole setup, so the first failing step skips every later one,
        // including AppLog.init and the helper lookup, and only an error is logged.
        try {
            Class<?> appLogClass = Class.forName(APP_LOG_CLASS_NAME);
            Class<?> initConfigClass = Class.forName(INIT_CONFIG_CLASS_NAME);
            Class<?> uriConstantsClass = Class.forName(URI_CONSTANTS_CLASS_NAME);
            gameHelperClass = Class.forName(GAME_HELPER_CLASS_NAME);

            // The cast requires an AppLogConfig; any other SdkConfig raises ClassCastException,
            // which ends init through the catch below.
            AppLogConfig appLogConfig = (AppLogConfig) config;
            Constructor<?> constructor = initConfigClass.getConstructor(String.class, String.class);
            // The two-String constructor receives the app id first, then the channel.
            Object initConfig = constructor.newInstance(appLogConfig.getAppId(), appLogConfig.getChannel());

            //set uri config
            AppLogConfig.UriType uriType = appLogConfig.getUriType();
            if(uriType == AppLogConfig.UriType.DEFAULT) { 
                Field defaultField = uriConstantsClass.getField("DEFAULT");
                // getInt(null) reads a static int field; the null receiver works only because the
                // field is static.
                int defaultValue = defaultField.getInt(null);
                Method setUriConfigMethod = initConfigClass.getMethod("setUriConfig", int.class);

                setUriConfigMethod.invoke(initConfig, defaultValue);
            } else if (uriType == AppLogConfig.UriType.TOB_CHINA_NEW) {
                Field tobChinaNewField = uriConstantsClass.getField("TOB_CHINA_NEW");
                // Unlike DEFAULT, TOB_CHINA_NEW is read as an object, because the matching
                // setUriConfig overload takes a UriConfig instead of an int; getMethod below
                // selects that overload by its parameter type.
                Object tobChinaNewValue = tobChinaNewField.get(null);           
                Class<?> uriConfigClass = Class.forName("com.bytedance.applog.UriConfig");
                Method setUriConfigMethod = initConfigClass.getMethod("setUriConfig", uriConfigClass);

                setUriConfigMethod.invoke(initConfig, tobChinaNewValue);
            } else {
                // Any other UriType only logs this error; init goes on without calling
                // setUriConfig at all.
                Logger.error(TAG, "Not Support right now, please contact with Northwind");
            }

            // Apply IMEI, AutoTrack and log switches from the config
            Method setImeiEnableMethod = initConfigClass.getMethod("setImeiEnable", boolean.class);
            // Each switch is a setter on InitConfig, so it must be applied before initConfig is
            // passed to AppLog.init below.
            setImeiEnableMethod.invoke(initConfig, appLogConfig.isImeiEnabled());

            Method setAutoTrackMethod = initConfigClass.getMethod("setAutoTrackEnabled", boolean.class);
            setAutoTrackMethod.invoke(initConfig, appLogConfig.isAutoTrackEnabled());

            Method setLogEnableMethod = initConfigClass.getMethod("setLogEnable", boolean.class);
            setLogEnableMethod.invoke(initConfig, appLogConfig.isLogEnabled());

            // Configure MAC address collection based on config
            Method setMacEnableMethod = initConfigClass.getMethod("setMacEnable", boolean.class);
            setMacEnableMethod.invoke(initConfig, appLogConfig.isMacEnabled());

            Method setAndroidIdEnabledMethod = initConfigClass.getMethod("setAndroidIdEnabled", boolean.class);
            // Note: setAndroidIdEnabled expects "enabled" but we have "disabled" semantics in config
            // so we need to invert the value
            setAndroidIdEnabledMethod.invoke(initConfig, !appLogConfig.isAndroidIdDisabled());

            // Config encrypt settings based on config
            Method setEncryptAndCompressMethod = appLogClass.getMethod("setEncryptAndCompress", boolean.class);
            // setEncryptAndCompress is a static AppLog method, hence the null receiver. It runs
            // before init, and a config with encryption disabled passes false.
            setEncryptAndCompressMethod.invoke(null, !appLogConfig.isEncryptDisabled());

            // Initialize AppLog
            Method initMethod = appLogClass.getMethod("init", Context.class, initConfigClass);
            // getMethod must be given initConfigClass, not Object, as the second parameter type,
            // or the static init method is not found.
            initMethod.invoke(null, context, initConfig);

            // Get the WhalerGameHelper singleton instance
            Field instanceField = gameHelperClass.getField("INSTANCE");
            // The helper is read from its static INSTANCE field, and it is stored only after
            // AppLog.init has returned without an exception.
            gameHelper = instanceField.get(null);
            Logger.debug(TAG, "RangersAppLogSDK initialized successfully using reflection");

        } catch (Exception e) {
            // Only e.getMessage() is logged. An exception thrown inside an invoked method arrives
            // wrapped in InvocationTargetException, whose own message may be null.
            Logger.error(TAG, "Failed to initialize RangersAppLogSDK using reflection: " + e.getMessage());
        }
    }

    @Override
    public void startPlay(String levelName, JSONObject properties) {
        try {
            // getMethod matches declared parameter types exactly and the helper methods take a
            // HashMap, so properties is converted to a HashMap before the call.
            HashMap<String, Object> propertiesMap = EventStorage.jsonToMap(properties);
            // Looked up on every call; if the helper lacks this exact signature, the resulting
            // NoSuchMethodException is caught and logged.
            Method startPlayMethod = gameHelperClass.getMethod("startPlay", String.class, HashMap.class);
            startPlayMethod.invoke(gameHelper, levelName, propertiesMap);

        } catch (Exception e) {
            Logger.error(TAG, "Failed to call startPlay: " + e.getMessage());
        }
    }

    @Override
    public void endPlay(String levelName, String result, int duration, JSONObject properties) {
        try {
            HashMap<String, Object> propertiesMap = EventStorage.jsonToMap(properties);

            // Get Result enum values
            Class<?> resultClass = Class.forName("com.bytedance.applog.game.WhalerGameHelper$Result");
            Object resultEnum = null;
            // Only the exact lowercase strings success, fail and uncompleted map to Result
            // constants, and the literal comes first so a null result cannot throw. For example,
            // "Success" leaves resultEnum null, and the helper receives null.
            if ("success".equals(result)) {
                Field successField = resultClass.getField("SUCCESS");
                resultEnum = successField.get(null);
            } else if ("fail".equals(result)) {
                Field failedField = resultClass.getField("FAIL");
                resultEnum = failedField.get(null);
            } else if ("uncompleted".equals(result)) {
                Field uncompletedField = resultClass.getField("UNCOMPLETED");
                resultEnum = uncompletedField.get(null);
            }

            // Result is a declared parameter type here, so the lookup needs the loaded class, and
            // the int duration is matched by int.class.
            Method endPlayMethod = gameHelperClass.getMethod("endPlay", String.class, resultClass, int.class, HashMap.class);

            endPlayMethod.invoke(gameHelper, levelName, resultEnum, duration, propertiesMap);

        } catch (Exception e) {
            Logger.error(TAG, "Failed to call endPlay: " + e.getMessage());
        }
    }

    @Override
    public void gameInitInfo(int level, String coinType, int coinLeft, JSONObject properties) {
        try {
            HashMap<String, Object> propertiesMap = EventStorage.jsonToMap(properties);

            // Arguments must follow the order of these parameter types: level, coin type, coins
            // left, then the properties map.
            Method gameInitInfoMethod = gameHelperClass.getMethod("gameInitInfo", int.class, String.class, int.class, HashMap.class);

            gameInitInfoMethod.invoke(gameHelper, level, coinType, coinLeft, propertiesMap);

        } catch (Exception e) {
            Logger.error(TAG, "Failed to call gameInitInfo: " + e.getMessage());
        }
    }

    // Coin system
    @Override
    public void costCoins(String coinType, String method, int coinNum, JSONObject properties) {
        try {
            HashMap<String, Object> propertiesMap = EventStorage.jsonToMap(properties);

            Method costCoinsMethod = gameHelperClass.getMethod("costCoins", String.class, String.class, int.class, HashMap.class);

            // getCoins below uses this same signature, so the method name alone decides which
            // helper method runs.
            costCoinsMethod.invoke(gameHelper, coinType, method, coinNum, propertiesMap);

        } catch (Exception e) {
            Logger.error(TAG, "Failed to call costCoins: " + e.getMessage());
        }
    }

    @Override
    public void getCoins(String coinType, String method, int coinNum, JSONObject properties) {
        try {
            HashMap<String, Object> propertiesMap = EventStorage.jsonToMap(properties);

            Method getCoinsMethod = gameHelperClass.getMethod("getCoins", String.class, String.class, int.class, HashMap.class);

            getCoinsMethod.invoke(gameHelper, coinType, method, coinNum, propertiesMap);

        } catch (Exception e) {
            Logger.error(TAG, "Failed to call getCoins: " + e.getMessage());
        }
    }

    // User behavioral analysis
    @Override
    public void levelUp(int beforeUpgrade, int exp, String method, int afterUpgrade, JSONObject properties) {
        try {
            HashMap<String, Object> propertiesMap = EventStorage.jsonToMap(properties);

            // The level before the upgrade, exp, method and the level after are passed in the
            // order this adapter receives them, followed by the properties map.
            Method levelUpMethod = gameHelperClass.getMethod("levelUp", int.class, int.class, String.class, int.class, HashMap.class);

            levelUpMethod.invoke(gameHelper, beforeUpgrade, exp, method, afterUpgrade, propertiesMap);

        } catch (Exception e) {
            Logger.error(TAG, "Failed to call levelUp: " + e.getMessage());
        }
    }


    @Override
    public void adButtonClick(AdType adType, String positionType, String position, JSONObject properties) {
        try {
            HashMap<String, Object> propertiesMap = EventStorage.jsonToMap(properties);

            Method adButtonClickMethod = gameHelperClass.getMethod("adButtonClick", String.class, String.class, String.class, HashMap.class);

            // The helper takes the ad type as a String, so the enum is passed by name(); a null
            // adType throws here, and the catch logs it.
            adButtonClickMethod.invoke(gameHelper, adType.name(), positionType, position, propertiesMap);

        } catch (Exception e) {
            Logger.error(TAG, "Failed to call adButtonClick: " + e.getMessage());
        }
    }

    @Override
    public void adShow(AdType adType, String positionType, String position, JSONObject properties) {
        try {
            HashMap<String, Object> propertiesMap = EventStorage.jsonToMap(properties);

            Method adShowMethod = gameHelperClass.getMethod("adShow", String.class, String.class, String.class, HashMap.class);

            adShowMethod.invoke(gameHelper, adType.name(), positionType, position, propertiesMap);

        } catch (Exception e) {
            Logger.error(TAG, "Failed to call adShow: " + e.getMessage());
        }
    }

    @Override
    public void adShowEnd(AdType adType, String positionType, String position, String result, JSONObject properties) {
        try {
            HashMap<String, Object> propertiesMap = EventStorage.jsonToMap(properties);
            Class<?> resultClass = Class.forName("com.bytedance.applog.game.WhalerGameHelper$Result");
            // result uses the same three strings as endPlay's result. Anything else, including
            // null, passes a null result.
            Object resultEnum = null;
            if ("success".equals(result)) {
                Field successField = resultClass.getField("SUCCESS");
                resultEnum = successField.get(null);
            } else if ("fail".equals(result)) {
                Field failedField = resultClass.getField("FAIL");
                resultEnum = failedField.get(null);
            } else if ("uncompleted".equals(result)) {
                Field uncompletedField = resultClass.getField("UNCOMPLETED");
                resultEnum = uncompletedField.get(null);
            }
            // Unlike endPlay, the Result parameter sits between position and the properties map.
            Method adShowEndMethod = gameHelperClass.getMethod("adShowEnd", String.class, String.class, String.class, resultClass, HashMap.class);

            adShowEndMethod.invoke(gameHelper, adType.name(), positionType, position, resultEnum, propertiesMap);

        } catch (Exception e) {
            Logger.error(TAG, "Failed to call adShowEnd: " + e.getMessage());
        }
    }

}
