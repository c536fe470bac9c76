package sdk.adapter;

import android.content.Context;

import app.sdk.AdType;

import org.json.JSONObject;

import sdk.config.SdkConfig;

/**
 * Interface defining the contract for accessing the game events
 */
public interface SdkAdapter {

    /**
     * Initialization of SDK core
     *
     * @param context   android context
     * @param sdkConfig sdkConfig to get the app config
     */
    void init(Context context, SdkConfig sdkConfig);

    /**
     * Start play event
     */
    void startPlay(String levelName, JSONObject properties);

    /**
     * End play event
     */
    void endPlay(String levelName, String result, int duration, JSONObject properties);

    /**
     * User game initial info
     */
    void gameInitInfo(int level, String coinType, int coinLeft,
                      JSONObject properties);

    /**
     * Coins consume events
     */
    void costCoins(String coinType, String method, int coinNum,
                   JSONObject properties);

    /**
     * Coins info
     */
    void getCoins(String coinType, String method, int coinNum,
                  JSONObject properties);

    /**
     * Level up event
     */
    void levelUp(int beforeUpgrade, int exp, String method, int afterUpgrade,
                 JSONObject properties);

    /**
     * Ad Click event
     */
    void adButtonClick(AdType adType, String positionType, String position, JSONObject properties);

    /**
     * Ad show start event
     */
    void adShow(AdType adType, String positionType, String position, JSONObject properties);

    /**
     * Ad show end event
     */
    void adShowEnd(AdType adType, String positionType, String position, String result, JSONObject properties);
}
