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
    void gameInitInfo(int balance, String coinType, int highestLevel,
                      JSONObject properties);

    /**
     * Coins consume events
     */
    void costCoins(String costSource, String costChannel, int coinNum,
                   JSONObject properties);

    /**
     * Coins info
     */
    void getCoins(String getSource, String getChannel, int coinNum,
                  JSONObject properties);

    /**
     * Level up event
     */
    void levelUp(int level, int exp, String achievement, int isWin,
                 JSONObject properties);

    /**
     * Ad Click event
     */
    void adButtonClick(AdType adType, String location, String adSource, JSONObject properties);

    /**
     * Ad show start event
     */
    void adShow(AdType adType, String location, String adSource, JSONObject properties);

    /**
     * Ad show end event
     */
    void adShowEnd(AdType adType, String location, String adSource, String isGameWin, JSONObject properties);
}
