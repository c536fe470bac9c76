/*
 * Implements every SdkAdapter event method as a debug log entry under TAG and nothing more, so the
 * whole event flow can run without any analytics backend receiving data. No state is kept, so
 * calls may come in any order, init included.
 */
package sdk.adapter;

import android.content.Context;

import app.sdk.AdType;

import app.tracking2.Logger;

import org.json.JSONObject;

import sdk.config.SdkConfig;

/**
 * A no-op implementation of SdkAdapter.
 * This adapter provides no-op implementations that log the method calls.
 */
public class DummySdkAdapter implements SdkAdapter {
    /**
     * Log tag shared by every message this adapter writes.
     */
    public static final String TAG = "DummySDKAdapter";

    @Override
    public void getCoins(String coinType, String method, int coinNum, JSONObject properties) {
        // All arguments, properties included, are discarded; only the method name reaches the log.
        Logger.debug(TAG, "getCoins invoked");
    }


    @Override
    public void adShowEnd(AdType adType, String positionType, String position, String result, JSONObject properties) {
        Logger.debug(TAG, "adShowEnd invoked");
    }

    @Override
    public void levelUp(int beforeUpgrade, int exp, String method, int afterUpgrade, JSONObject properties) {
        Logger.debug(TAG, "levelUp invoked");
    }

    @Override
    public void endPlay(String levelName, String result, int duration, JSONObject properties) {
        Logger.debug(TAG, "endPlay invoked");
    }

    @Override
    public void adShow(AdType adType, String positionType, String position, JSONObject properties) {
        Logger.debug(TAG, "adShow invoked");
    }

    @Override
    public void adButtonClick(AdType adType, String positionType, String position, JSONObject properties) {
        Logger.debug(TAG, "adButtonClick invoked");
    }

    @Override
    public void gameInitInfo(int level, String coinType, int coinLeft, JSONObject properties) {
        Logger.debug(TAG, "gameInitInfo invoked");
    }

    @Override
    public void startPlay(String levelName, JSONObject properties) {
        Logger.debug(TAG, "startPlay invoked");
    }


    @Override
    public void costCoins(String coinType, String method, int coinNum, JSONObject properties) {
        Logger.debug(TAG, "costCoins invoked");
    }

    @Override
    public void init(Context context, SdkConfig sdkConfig) {
        // Both the context and the config are ignored, so no other method here depends on init
        // having run first.
        Logger.debug(TAG, "SDK initiate");
    }
}
