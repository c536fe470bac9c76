/*
 * Turns each game or ad event into an event model, stamps it with one reporting flag per partner,
 * and hands the tracking work to SdkCore's tracker. Every event method takes the same path: it
 * builds the model on the calling thread, copies each entry of flags into the builder under the
 * partner's enum name, then wraps the track call in a Runnable for dispatch. setFlags must run
 * before any event method, because each one iterates flags directly. dispatch either posts the
 * work to the tracker executor or, while SdkCore is not initialized, hands it to SdkCore as
 * deferred work.
 */
package sdk.adapter;

import android.content.Context;
import android.text.TextUtils;

import app.sdk.AdType;

import app.tracking3.EventFactory;
import app.tracking3.SdkCore;

import app.tracking2.ExecutorManager;
import app.tracking2.Logger;

import java.util.Map;

import analytics.events.AdButtonClickEventModel;
import analytics.events.AdShowEndEventModel;
import analytics.events.AdShowStartEventModel;
import analytics.events.CostCoinsEventModel;
import analytics.events.EndPlayModel;
import analytics.events.GameInitInfoModel;
import analytics.events.GetCoinsModel;
import analytics.events.StartPlayModel;
import analytics.events.UpdateLevelModel;

import sdk.config.SdkConfig;
import sdk.event.GameResult;
import sdk.event.PartnerType;

import org.json.JSONObject;

/**
 * SDK adapter implementation that builds event models with the partner reporting flags
 * and tracks them through the SDK core.
 */
public class ReportingSdkAdapter implements SdkAdapter {
  public static final String TAG = "SDKAdapter";
  /**
   * Read on each event call. An entry (P, true) becomes setReportingFlag(P.name(), true) on the
   * builder.
   */
  public Map<PartnerType, Boolean> flags;

  public ReportingSdkAdapter() {
  }

  /**
   * Does no setup: this adapter depends on SdkCore and setFlags rather than on init, so the
   * context and the config are ignored.
   */
  @Override
  public void init(Context context, SdkConfig sdkConfig) {

  }

  @Override
  public void startPlay(String levelName, JSONObject properties) {
    Logger.debug(TAG, "startPlay invoked");
    StartPlayModel.Builder builder = new StartPlayModel.Builder();
    builder.setEctypeName(levelName)
            .setProperties(properties);

    // Each partner's flag is written under its enum constant name; an empty map adds no flags in
    // this loop.
    for (Map.Entry<PartnerType, Boolean> entry : flags.entrySet()) {
      builder.setReportingFlag(entry.getKey().name(), entry.getValue());
    }
    // The model is built here on the calling thread, so the Runnable captures only the finished
    // model, not the builder or the arguments.
    StartPlayModel startPlayModel = builder.build();

    // SdkCore.getInstance() is resolved when the Runnable runs, not when it is created.
    Runnable runnable = () -> SdkCore.getInstance().getAppTracker().track(EventFactory
            .createStartPlayEvent(startPlayModel));
    dispatch(runnable);
  }

  @Override
  public void endPlay(String levelName, String result, int duration, JSONObject properties) {
    Logger.debug(TAG, "endPlay invoked");
    EndPlayModel.Builder builder = new EndPlayModel.Builder();
    // duration is passed through unchanged, with no unit conversion or range check.
    builder.setEctypeName(levelName)
            .setProperties(properties)
            .setDuration(duration);
    // The result is optional: PartnerManager passes "" when the model has none.
    if (!TextUtils.isEmpty(result)) {
      // TextUtils.isEmpty is true for both null and "", so neither reaches GameResult.fromString,
      // and setResult is not called.
      builder.setResult(GameResult.fromString(result));
    }

    for (Map.Entry<PartnerType, Boolean> entry : flags.entrySet()) {
      builder.setReportingFlag(entry.getKey().name(), entry.getValue());
    }
    EndPlayModel endPlayModel = builder.build();

    Runnable runnable = () -> SdkCore.getInstance().getAppTracker().track(EventFactory
            .createEndPlayEvent(endPlayModel));
    dispatch(runnable);
  }

  @Override
  public void gameInitInfo(int level, String coinType, int coinLeft, JSONObject properties) {
    Logger.debug(TAG, "gameInitInfo invoked");
    GameInitInfoModel.Builder builder = new GameInitInfoModel.Builder();
    builder.setLevel(level)
            .setCoinType(coinType)
            .setCoinLeft(coinLeft)
            .setProperties(properties);

    for (Map.Entry<PartnerType, Boolean> entry : flags.entrySet()) {
      builder.setReportingFlag(entry.getKey().name(), entry.getValue());
    }
    GameInitInfoModel gameInitInfoModel = builder.build();

    Runnable runnable = () -> SdkCore.getInstance().getAppTracker().track(EventFactory
            .createGameInitInfoEvent(gameInitInfoModel));
    dispatch(runnable);
  }

  @Override
  public void costCoins(String coinType, String method, int coinNum, JSONObject properties) {
    Logger.debug(TAG, "costCoins invoked");
    // The coin and ad builders use their own builder class names and setCustomProperties in place
    // of setProperties; the flag loop is the same.
    CostCoinsEventModel.CostCoinsEventBuilder builder = new CostCoinsEventModel.CostCoinsEventBuilder();
    builder.setCoinType(coinType)
            .setMethod(method)
            .setCoinNum(coinNum)
            .setCustomProperties(properties);

    for (Map.Entry<PartnerType, Boolean> entry : flags.entrySet()) {
      builder.setReportingFlag(entry.getKey().name(), entry.getValue());
    }
    CostCoinsEventModel costCoinsEventModel = builder.build();

    Runnable runnable = () -> SdkCore.getInstance().getAppTracker().track(EventFactory
            .createCostCoinsEvent(costCoinsEventModel));
    dispatch(runnable);
  }

  @Override
  public void getCoins(String coinType, String method, int coinNum, JSONObject properties) {
    Logger.debug(TAG, "getCoins invoked");
    GetCoinsModel.Builder builder = new GetCoinsModel.Builder();
    // Sets the same fields as costCoins, but on GetCoinsModel, and the event is created with
    // createGetCoinsEvent.
    builder.setCoinType(coinType)
            .setCoinNum(coinNum)
            .setMethod(method)
            .setProperties(properties);

    for (Map.Entry<PartnerType, Boolean> entry : flags.entrySet()) {
      builder.setReportingFlag(entry.getKey().name(), entry.getValue());
    }
    GetCoinsModel getCoinsModel = builder.build();

    Runnable runnable = () -> SdkCore.getInstance().getAppTracker().track(EventFactory.createGetCoinsEvent
            (getCoinsModel));
    dispatch(runnable);
  }

  @Override
  public void levelUp(int beforeUpgrade, int exp, String method, int afterUpgrade, JSONObject properties) {
    Logger.debug(TAG, "levelUp invoked");
    UpdateLevelModel.Builder builder = new UpdateLevelModel.Builder();

    builder.setBeforeUpgrade(beforeUpgrade)
            .setExp(exp)
            .setMethod(method)
            .setAfterUpgrade(afterUpgrade)
            .setProperties(properties);

    for (Map.Entry<PartnerType, Boolean> entry : flags.entrySet()) {
      builder.setReportingFlag(entry.getKey().name(), entry.getValue());
    }

    UpdateLevelModel updateLevelModel = builder.build();

    Runnable runnable = () -> SdkCore.getInstance().getAppTracker().track(EventFactory.createUpdateLevelEvent
            (updateLevelModel));
    dispatch(runnable);
  }

  @Override
  public void adShow(AdType adType, String positionType, String position, JSONObject properties) {
    Logger.debug(TAG, "adShow invoked");
    // The model stores the ad type as the int from getValue(), whereas the reflective adapter
    // sends the enum name. A null adType throws here, before anything is dispatched.
    int adTypeInt = adType.getValue();
    AdShowStartEventModel.AdShowStartEventBuilder builder = new AdShowStartEventModel.AdShowStartEventBuilder();
    builder.setAdType(adTypeInt)
            .setAdPositionType(positionType)
            .setAdPosition(position)
            .setCustomProperties(properties);

    for (Map.Entry<PartnerType, Boolean> entry : flags.entrySet()) {
      builder.setReportingFlag(entry.getKey().name(), entry.getValue());
    }
    AdShowStartEventModel adShowStartEventModel = builder.build();

    Runnable runnable = () -> SdkCore.getInstance().getAppTracker().track(EventFactory.createAppAdShowStartEvent
            (adShowStartEventModel));

    dispatch(runnable);
  }

  @Override
  public void adButtonClick(AdType adType, String positionType, String position, JSONObject properties) {
    // The conversion comes before the log call, so a null adType fails before the debug message is
    // written.
    int adTypeInt = adType.getValue();
    Logger.debug(TAG, "adButtonClick in adapter invoked ");
    AdButtonClickEventModel.AdButtonClickEventBuilder builder = new AdButtonClickEventModel.AdButtonClickEventBuilder();

    builder.setAdPosition(position)
            .setAdPositionType(positionType)
            .setAdType(adTypeInt)
            .setCustomProperties(properties);

    for (Map.Entry<PartnerType, Boolean> entry : flags.entrySet()) {
      builder.setReportingFlag(entry.getKey().name(), entry.getValue());
    }
    AdButtonClickEventModel adButtonClickEventModel = builder.build();

    Runnable runnable = () -> SdkCore.getInstance().getAppTracker().track(EventFactory.createAppAdButtonClickEvent
            (adButtonClickEventModel));

    dispatch(runnable);
  }

  @Override
  public void adShowEnd(AdType adType, String positionType, String position, String result, JSONObject properties) {
    Logger.debug(TAG, "adShowEnd invoked");

    int adTypeInt = adType.getValue();

    AdShowEndEventModel.AdShowEndEventBuilder builder = new AdShowEndEventModel.AdShowEndEventBuilder();

    builder.setAdType(adTypeInt)
            .setAdPositionType(positionType)
            .setAdPosition(position)
            .setCustomProperties(properties);
    // Same optional handling as endPlay: a null or empty result leaves setGameResult uncalled.
    if (!TextUtils.isEmpty(result)) {
      builder.setGameResult(GameResult.fromString(result));
    }

    for (Map.Entry<PartnerType, Boolean> entry : flags.entrySet()) {
      builder.setReportingFlag(entry.getKey().name(), entry.getValue());
    }
    AdShowEndEventModel adShowEndEventModel = builder.build();

    Runnable runnable = () -> SdkCore.getInstance().getAppTracker().track(EventFactory.createAppAdShowEndEvent
            (adShowEndEventModel));

    dispatch(runnable);
  }

  /**
   * Set the active reporting flags for this adapter.
   *
   * @param flags The flags indicating which partners are active
   */
  public void setFlags(Map<PartnerType, Boolean> flags) {
    // Stores the caller's map itself, not a copy, so later changes to that map affect every event
    // built afterwards.
    this.flags = flags;
  }

  /**
   * Posts a runnable to the tracker executor, or defers it if the SDK is not yet initialized.
   *
   * @param runnable The runnable to execute
   */
  public final void dispatch(Runnable runnable) {
    // The check runs once per event, so events dispatched before initialization go to SdkCore's
    // deferred list and later ones go to the tracker executor. The method is final, so no subclass
    // can change this routing.
    if (SdkCore.getInstance().isInitialized()) {
      ExecutorManager.postTracker(runnable);
    } else {
      SdkCore.getInstance().addDeferredRunnable(runnable);
    }
  }
}
