/*
 * Routes game and ad events to partner SDK adapters and to a SolarEngine reporting adapter,
 * choosing per partner from a reporting strategy carried inside each event. Each report method
 * packs its event into a JSON envelope holding the type value, the strategy and the properties,
 * then passes it to dispatchEvent. dispatchEvent runs executeStrategy for every partner and then
 * hands the envelope to the reporting adapter, along with flags saying which partners received it.
 * A partner whose strategy waits for attribution causes the envelope to be queued and persisted
 * instead. Once parseAttribution, a failed fetch or a 4-second timeout sets a result,
 * flushPendingEvents replays the queue. initialize must run first: it restores the stored queue,
 * registers adapters in the static partnersMap and starts attribution.
 */
package sdk.event;

import android.content.Context;
import android.util.Pair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import analytics.events.AdButtonClickEventModel;
import analytics.events.AdShowEndEventModel;
import analytics.events.AdShowStartEventModel;
import analytics.events.CostCoinsEventModel;
import analytics.events.EndPlayModel;
import analytics.events.GameInitInfoModel;
import analytics.events.GetCoinsModel;
import analytics.events.StartPlayModel;
import analytics.events.UpdateLevelModel;

import app.sdk.AdType;
import app.sdk.SolarEngine;

import app.tracking3.AttributionManager;
import app.tracking3.SdkCore;

import app.tracking2.LogHelper;
import app.tracking2.Logger;

import sdk.config.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.adapter.DummySdkAdapter;
import sdk.adapter.ReflectiveRangerAppLogSdkAdapter;
import sdk.adapter.ReportingSdkAdapter;
import sdk.adapter.SdkAdapter;

/**
 * Used as a singleton through getInstance. executeStrategy and the queue locks reach state through
 * getInstance() rather than through the object they run on, so they always see the singleton's
 * attributedResult and pendingEvents.
 */
public class PartnerManager {
    public static final String TAG = "SolarEnginePartnerManager";
    /**
     * Created lazily by getInstance and never reset in this class.
     */
    public static PartnerManager instance;
    /**
     * Static, so it is shared by every PartnerManager. initPartnerSdks fills it; dispatchEvent
     * reads the SOLAR_ENGINE entry and executeStrategy reads the partner entries. A partner with
     * no entry yields null from get, which dispatchToAdapter logs and ignores.
     */
    public static final Map<PartnerType, SdkAdapter> partnersMap = new HashMap<>();

    /**
     * Holds the Context without keeping it alive. get() returns null once the Context has been
     * collected, and that null is then what the EventStorage calls receive.
     */
    public WeakReference<Context> context;

    /**
     * Synchronized on the class so that two threads calling it at once cannot each create an
     * instance.
     */
    public static synchronized PartnerManager getInstance() {
        if (instance == null) {
            instance = new PartnerManager();
        }
        return instance;
    }

    /**
     * Becomes true only at the end of a successful initialize, and every report method returns
     * early while it is false. A failed initialize leaves it false, so initialize can be called
     * again.
     */
    public boolean initialized = false;
    /**
     * Envelopes waiting for an attribution result. Writers lock on the list itself:
     * executeStrategy, flushPendingEvents and initialize. Every change is also written through
     * EventStorage, so initialize can restore the queue on a later start.
     */
    public final List<JSONObject> pendingEvents = new LinkedList<>();
    /**
     * Volatile because it is written from the attribution callback, the timeout thread and
     * parseAttribution, but read without a lock in executeStrategy. UNDEFINED means Attributed
     * events are queued rather than reported.
     */
    public volatile ResultType attributedResult = ResultType.UNDEFINED;

    /**
     * Keys of the event envelope. Because the strategy and the type value live inside the
     * envelope, a stored envelope can be replayed by flushPendingEvents without the original model
     * object.
     */
    public static final String EVENT_TYPE_NAME_KEY = "SolarEngine_EventTypeName";
    public static final String REPORTING_STRATEGY_KEY = "SolarEngine_reporting_strategy";
    public static final String PROPERTIES_KEY = "properties_key";
    public static final String CUSTOM_PROPERTIES_KEY = "customProperties_key";
    /**
     * Written only by flushPendingEvents. executeStrategy reads it with optBoolean, so an envelope
     * without the key counts as not flushed.
     */
    public static final String FLUSHED_KEY = "SolarEngine_flushed";

    /**
     * Static setter used by the anonymous listener; it returns the value it stored. Unlike
     * parseAttribution and onAttributionTimeout, it does not lock on the manager.
     */
    public static ResultType setAttributedResult(PartnerManager manager, ResultType result) {
        manager.attributedResult = result;
        return result;
    }

    /**
     * Starts an asynchronous fetch. On success the result goes back through initAttribution; on
     * failure the result becomes OTHER and the queue is replayed.
     */
    public final void requestAttribution() {
        SdkCore.getInstance().getAttributionManager().fetchAttribution(new AttributionManager.AttributionListener() {
            @Override
            public void onSuccess(JSONObject attribution) {
                Logger.debug(TAG, "onAttributionSuccess");

                // The attribution argument is not used. initAttribution reads SolarEngine's
                // attribution again: if present, it is parsed and the queue flushed; if still
                // null, another fetch and another timeout are started.
                onAttributionReady(PartnerManager.this);
            }

            @Override
            public void onFailure(int errorCode) {
                // A failed fetch marks the result OTHER, so later Attributed events are reported
                // to SolarEngine only instead of being queued, and the queued ones go out now.
                setAttributedResult(PartnerManager.this, ResultType.OTHER);
                flushPendingEvents();
                Logger.debug(TAG, "onAttributionFail, errorCode: " + errorCode);
            }
        });
    }

    /**
     * Has two paths. If SolarEngine already holds an attribution, it is parsed and the queue is
     * replayed at once on the calling thread. If not, a fetch and a timeout are started and the
     * method returns without flushing, so queued envelopes wait for a callback or the timeout.
     */
    public final void initAttribution() {
        JSONObject attribution = SolarEngine.getInstance().getAttribution();

        if (attribution == null) {
            requestAttribution();
            // Started alongside the fetch so Attributed events are released even if neither
            // callback arrives; it acts only if the result is still UNDEFINED after 4 seconds.
            scheduleAttributionTimeout();
            return;
        }

        // Parsed before the flush so the replay sees the new result. If the attribution has no
        // channel_id, the result stays UNDEFINED and every replayed Attributed envelope is queued
        // again.
        parseAttribution(attribution);
        flushPendingEvents();
    }

    /**
     * Turns the envelope's properties object into a call to the adapter method matching the event
     * type. Missing keys fall back to AdType.OTHER, an empty string or -1. Any exception, such as
     * a value that cannot be read as an int, is caught and logged, so this adapter gets no call
     * for the event and the caller sees no failure.
     */
    public final void dispatchToAdapter(SdkAdapter adapter, EventType eventType, JSONObject eventData) {
        try {
            // Happens when partnersMap has no entry for the partner being dispatched to.
            if (adapter == null) {
                Logger.error(TAG, "dispatchAdapters, adapter is null");
                return;
            }
            Logger.debug(TAG, "eventType: " + eventType.toString() + " adapter: " + adapter);
            // Without a properties object, no adapter method is called, even if custom properties
            // exist. The report methods add PROPERTIES_KEY only when the model returns non-null
            // properties.
            if (eventData.has(PROPERTIES_KEY)) {
                JSONObject properties = eventData.getJSONObject(PROPERTIES_KEY);
                JSONObject customProperties;
                // An absent custom object becomes an empty JSONObject, so adapters are always
                // passed a non-null value here.
                if (eventData.has(CUSTOM_PROPERTIES_KEY)) {
                    customProperties = eventData.getJSONObject(CUSTOM_PROPERTIES_KEY);
                } else {
                    customProperties = new JSONObject();
                }
                // An event type with no case below produces no adapter call.
                switch (eventType) {
                    case adButtonClick:
                        AdType adButtonClickAdType = AdType.OTHER;
                        String adButtonClickPositionType = "";
                        String adButtonClickPosition = "";
                        // Example: properties {"_ad_position":"p1"} with no other keys gives
                        // adButtonClick(AdType.OTHER, "", "p1", customProperties).
                        if (properties.has("_ad_type")) {
                            // If getInt cannot read the value as a number, it throws
                            // JSONException. The catch at the bottom then skips the whole event
                            // for this adapter.
                            adButtonClickAdType = AdType.fromValue(properties.getInt("_ad_type"));
                        }
                        if (properties.has("_ad_position_type")) {
                            adButtonClickPositionType = properties.getString("_ad_position_type");
                        }
                        if (properties.has("_ad_position")) {
                            adButtonClickPosition = properties.getString("_ad_position");
                        }
                        adapter.adButtonClick(adButtonClickAdType, adButtonClickPositionType, adButtonClickPosition, customProperties);
                        break;
                    case adShow:
                        AdType adShowAdType = AdType.OTHER;
                        String adShowPositionType = "";
                        String adShowPosition = "";
                        if (properties.has("_ad_type")) {
                            adShowAdType = AdType.fromValue(properties.getInt("_ad_type"));
                        }
                        if (properties.has("_ad_position_type")) {
                            adShowPositionType = properties.getString("_ad_position_type");
                        }
                        if (properties.has("_ad_position")) {
                            adShowPosition = properties.getString("_ad_position");
                        }
                        adapter.adShow(adShowAdType, adShowPositionType, adShowPosition, customProperties);
                        break;
                    // Same three ad keys as adShow, plus "_result", which only adShowEnd and
                    // endPlay read.
                    case adShowEnd:
                        AdType adShowEndAdType = AdType.OTHER;
                        String adShowEndPositionType = "";
                        String adShowEndPosition = "";
                        String adShowEndResult = "";
                        if (properties.has("_ad_type")) {
                            adShowEndAdType = AdType.fromValue(properties.getInt("_ad_type"));
                        }
                        if (properties.has("_ad_position_type")) {
                            adShowEndPositionType = properties.getString("_ad_position_type");
                        }
                        if (properties.has("_ad_position")) {
                            adShowEndPosition = properties.getString("_ad_position");
                        }
                        if (properties.has("_result")) {
                            adShowEndResult = properties.getString("_result");
                        }
                        adapter.adShowEnd(adShowEndAdType, adShowEndPositionType, adShowEndPosition, adShowEndResult, customProperties);
                        break;
                    case levelUp:
                        // Integer fields default to -1. Example:
                        // {"_before_upgrade":3,"_after_upgrade":4} gives levelUp(3, -1, "", 4,
                        // customProperties).
                        int levelBeforeUpgrade = -1;
                        int expGet = -1;
                        String method = "";
                        int levelAfterUpgrade = -1;
                        if (properties.has("_before_upgrade")) {
                            levelBeforeUpgrade = properties.getInt("_before_upgrade");
                        }
                        if (properties.has("_get_exp")) {
                            expGet = properties.getInt("_get_exp");
                        }
                        if (properties.has("_method")) {
                            method = properties.getString("_method");
                        }
                        if (properties.has("_after_upgrade")) {
                            levelAfterUpgrade = properties.getInt("_after_upgrade");
                        }
                        adapter.levelUp(levelBeforeUpgrade, expGet, method, levelAfterUpgrade, customProperties);
                        break;
                    // Reads only "_ectype_name"; endPlay reads the same key plus "_result" and
                    // "_duration".
                    case startPlay:
                        String startPlayEctypeName = "";
                        if (properties.has("_ectype_name")) {
                            startPlayEctypeName = properties.getString("_ectype_name");
                        }
                        adapter.startPlay(startPlayEctypeName, customProperties);
                        break;
                    case endPlay:
                        String endPlayEctypeName = "";
                        String endPlayResult = "";
                        int endPlayDuration = -1;
                        if (properties.has("_ectype_name")) {
                            endPlayEctypeName = properties.getString("_ectype_name");
                        }
                        if (properties.has("_result")) {
                            endPlayResult = properties.getString("_result");
                        }
                        if (properties.has("_duration")) {
                            endPlayDuration = properties.getInt("_duration");
                        }
                        adapter.endPlay(endPlayEctypeName, endPlayResult, endPlayDuration, customProperties);
                        break;
                    // getCoins and costCoins read the same three keys and pass them as coin type,
                    // method, then count.
                    case getCoins:
                        String getCoinsCoinType = "";
                        String getCoinsMethod = "";
                        int getCoinsCoinNum = -1;
                        if (properties.has("_coin_type")) {
                            getCoinsCoinType = properties.getString("_coin_type");
                        }
                        if (properties.has("_method")) {
                            getCoinsMethod = properties.getString("_method");
                        }
                        if (properties.has("_coin_num")) {
                            getCoinsCoinNum = properties.getInt("_coin_num");
                        }
                        adapter.getCoins(getCoinsCoinType, getCoinsMethod, getCoinsCoinNum, customProperties);
                        break;
                    case costCoins:
                        String costCoinsCoinType = "";
                        String costCoinsMethod = "";
                        int costCoinsCoinNum = -1;
                        if (properties.has("_coin_type")) {
                            costCoinsCoinType = properties.getString("_coin_type");
                        }
                        if (properties.has("_method")) {
                            costCoinsMethod = properties.getString("_method");
                        }
                        if (properties.has("_coin_num")) {
                            costCoinsCoinNum = properties.getInt("_coin_num");
                        }
                        adapter.costCoins(costCoinsCoinType, costCoinsMethod, costCoinsCoinNum, customProperties);
                        break;
                    // The adapter is called with level, coin type, then coins left, which is not
                    // the order the keys are read in.
                    case gameInitInfo:
                        int gameInitInfoLevel = -1;
                        int gameInitInfoCoinLeft = -1;
                        String gameInitInfoCoinType = "";
                        if (properties.has("_level")) {
                            gameInitInfoLevel = properties.getInt("_level");
                        }
                        if (properties.has("_coin_type")) {
                            gameInitInfoCoinType = properties.getString("_coin_type");
                        }
                        if (properties.has("_coin_left")) {
                            gameInitInfoCoinLeft = properties.getInt("_coin_left");
                        }
                        adapter.gameInitInfo(gameInitInfoLevel, gameInitInfoCoinType, gameInitInfoCoinLeft, customProperties);
                        break;
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "_dispatchAdapters exception ", e);
        }
    }

    /**
     * Runs every partner's strategy first, then reports to SolarEngine only if no strategy
     * deferred the envelope. Example: strategies {BYTEDANCE_RANGERS_APP_LOG: ALL, DUMMY:
     * Attributed} while the result is UNDEFINED. The first partner is dispatched at once and DUMMY
     * queues the envelope, so SolarEngine gets nothing yet. After a timeout replay, ALL skips the
     * flushed envelope but still reports true, and SolarEngine receives it with flags
     * {BYTEDANCE_RANGERS_APP_LOG: true, DUMMY: false}.
     */
    public final void dispatchEvent(EventType eventType, JSONObject eventData) {
        try {
            // Records, for each partner, whether that partner received this event (the second
            // value of the pair).
            HashMap<PartnerType, Boolean> resultMap = new HashMap<>();
            // Becomes false only when the Attributed case returns first=false, which happens while
            // the result is UNDEFINED. A single deferring partner holds back the SolarEngine
            // report for the whole envelope.
            boolean allowed = true;
            if (eventData.has(REPORTING_STRATEGY_KEY)) {
                Map<PartnerType, ReportStrategy> strategies = StrategyJson.parseStrategies(eventData.getString(REPORTING_STRATEGY_KEY));
                for (Map.Entry<PartnerType, ReportStrategy> entry : strategies.entrySet()) {
                    Pair<Boolean, Boolean> ret = executeStrategy(entry.getKey(), entry.getValue(), eventType, eventData);
                    resultMap.put(entry.getKey(), ret.second);
                    // The loop does not stop early, so ALL partners still receive the event and
                    // Attributed still queues it after another partner has deferred.
                    if (!ret.first) allowed = false;
                }
            } else {
                // With no strategy key, allowed stays true and the flags stay empty, so the event
                // goes only to the reporting adapter.
                Logger.error(TAG, "strategy_key not found in eventData");
            }
            if (allowed) {
                LogHelper.check(partnersMap != null, "partnersMap is null");
                if (partnersMap == null) {
                    Logger.debug(TAG, "partnersMap is null");
                    return;
                }
                // initPartnerSdks stores a ReportingSdkAdapter under this key. Any other type here
                // would make the cast throw, and that is caught and logged below.
                ReportingSdkAdapter sdkAdapter = (ReportingSdkAdapter)partnersMap.get(PartnerType.SOLAR_ENGINE);
                if (sdkAdapter != null) {
                    Logger.debug(TAG, "SolarEngine adapter will report");
                    Logger.debug(TAG, "resultMap: " + resultMap.toString());
                    // The flags tell the reporting adapter which partners got this event. They are
                    // reset right after dispatch so the next event does not inherit this one's
                    // flags, and the adapter's lock keeps another thread's event (such as the
                    // timeout's flush) from setting its own in between.
                    synchronized (sdkAdapter) {
                        sdkAdapter.setFlags(resultMap);
                        dispatchToAdapter(sdkAdapter, eventType, eventData);
                        sdkAdapter.setFlags(new HashMap<>());
                    }
                } else {
                    // Reached when no SOLAR_ENGINE entry exists, for example after initPartnerSdks
                    // ran with an empty list. Partners dispatched by the strategies above have
                    // still received the event.
                    Logger.error(TAG, "SolarEngine adapter is null");
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "_dispatchEvent exception : ", e);
        }
    }

    /**
     * Returns a pair: first says whether SolarEngine may report now, second says whether this
     * partner received the event. ALL gives (true,true); ONLY_SOLAR and the default give
     * (true,false). Attributed gives (false,false) while the result is UNDEFINED, (true,true) when
     * the result names this partner, and (true,false) otherwise.
     */
    public final Pair<Boolean, Boolean> executeStrategy(PartnerType partnerType, ReportStrategy strategy, EventType eventType, JSONObject eventData) {
        try {
            // Read once, so every branch below uses the same value even if a callback changes it
            // meanwhile.
            ResultType result = PartnerManager.getInstance().attributedResult;
            switch (strategy) {
                case ALL:
                    // Report to both
                    Logger.debug(TAG, "Event reported to " + eventType + " with ALL strategy.");
                    // ALL dispatches to the partner immediately, whatever the attribution state
                    // is. A flushed event got it when first reported, so it is not sent again.
                    if (!eventData.optBoolean(FLUSHED_KEY)) {
                        // Skipping flushed envelopes means an ALL partner gets the event once, on
                        // first report, even when the envelope is replayed later because another
                        // partner deferred it.
                        dispatchToAdapter(partnersMap.get(partnerType), eventType, eventData);
                    }
                    return new Pair<>(true, true);
                // The partner is neither dispatched to nor allowed to delay the SolarEngine
                // report.
                case ONLY_SOLAR:
                    // Report to SolarEngine only
                    return new Pair<>(true, false);
                case Attributed:
                    Logger.debug(TAG, "Event conditionally reported to " + eventType);
                    if (result == ResultType.UNDEFINED) {
                        // 存储并在稍后确定
                        Logger.debug(TAG, "Attribution result not available yet, adding event to pending queue");
                        // The whole envelope is queued and persisted once, however many partners
                        // use Attributed, including the strategies for every partner. A later flush
                        // therefore runs every strategy for it again.
                        synchronized (PartnerManager.getInstance().pendingEvents) {
                            // A replayed envelope was removed from the list by flushPendingEvents,
                            // so queuing it again adds it back exactly once.
                            if (!PartnerManager.getInstance().pendingEvents.contains(eventData)) {
                                PartnerManager.getInstance().pendingEvents.add(eventData);
                            }
                            // The whole list is rewritten after each add, so the queue survives if
                            // the process ends before attribution arrives.
                            EventStorage.saveEventData(PartnerManager.getInstance().context.get(), PartnerManager.getInstance().pendingEvents);
                        }
                        // first=false is what holds back the SolarEngine report in dispatchEvent;
                        // this partner's flag is recorded as false.
                        return new Pair<>(false, false);
                    } else if (result == ResultType.UNKNOWN_TIMEOUT
                            || result == ResultType.NORMAL
                            || result == ResultType.OTHER) {
                        // A timeout, NORMAL or OTHER result all end the wait. The partner gets
                        // nothing and SolarEngine reports.
                        Logger.debug(TAG, "Not attributed to specified platform or timeout, reporting only to SE");
                        return new Pair<>(true, false);
                    } else if (result == ResultType.BYTEDANCE_RANGERS_APP_LOG && partnerType == PartnerType.BYTEDANCE_RANGERS_APP_LOG) {
                        // 匹配字节系
                        Logger.debug(TAG, "Attributed to ByteDance, reporting to both SE and ByteDance");
                        // Not checked against FLUSHED_KEY, because a queued envelope reaches this
                        // partner for the first time when it is replayed.
                        dispatchToAdapter(partnersMap.get(partnerType), eventType, eventData);
                        return new Pair<>(true, true);
                    } else if (result == ResultType.DUMMY && partnerType == PartnerType.DUMMY) {
                        // 匹配虚构
                        Logger.debug(TAG, "Attributed to Dummy, reporting to both SE and Dummy");
                        dispatchToAdapter(partnersMap.get(partnerType), eventType, eventData);
                        return new Pair<>(true, true);
                    } else {
                        // Reached when the result names a different partner, e.g.
                        // BYTEDANCE_RANGERS_APP_LOG for a DUMMY strategy. The break leads to the
                        // (true,false) below, so SolarEngine still reports.
                        Logger.error(TAG, "result is unknown");
                    }
                    break;
                default:
                    // Default strategy, report to SolarEngine only
                    return new Pair<>(true, false);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "_executeStrategy exception : ", e);
        }
        // Shared exit for the unmatched-result break and for caught exceptions: SolarEngine
        // reports and the partner is not flagged.
        return new Pair<>(true, false);
    }

    /**
     * Re-dispatches every queued event through dispatchEvent; afterwards the queue and its stored
     * copy hold only the events queued again.
     */
    public final void flushPendingEvents() {
        List<JSONObject> pending;
        // Takes the queue under the lock and dispatches outside it. dispatchEvent can reach
        // executeStrategy, which adds to this same list, so iterating the live list could throw
        // ConcurrentModificationException.
        synchronized (PartnerManager.getInstance().pendingEvents) {
            pending = new ArrayList<>(pendingEvents);
            // Cleared before replay, so envelopes that executeStrategy queues again during the
            // loop land in the now-empty list.
            pendingEvents.clear();
        }
        for (JSONObject eventData : pending) {
            try {
                // Marked so that ALL partners, which got it when it was first reported, are skipped.
                eventData.put(FLUSHED_KEY, true);
                // put changes the envelope object itself, so a re-queued envelope keeps the flag
                // in memory and in storage. A missing or non-integer type key throws here; that
                // envelope is logged and, since the list was cleared, dropped.
                dispatchEvent(EventType.fromValue(eventData.getInt(EVENT_TYPE_NAME_KEY)), eventData);
            } catch (JSONException e) {
                Logger.error(TAG, "_serialize PendingEventData error: " + e);
            }
        }
        // 清除缓存
        Logger.debug(TAG, "_handle PendingEventData, will delete cached event data.");
        // The stored copy keeps only the events queued again while the result is still
        // undefined.
        synchronized (PartnerManager.getInstance().pendingEvents) {
            // An empty queue is saved as null rather than as an empty list.
            EventStorage.saveEventData(context.get(), pendingEvents.isEmpty() ? null : pendingEvents);
        }
    }

    /**
     * Static bridge used by the anonymous listener to re-enter initAttribution on the given
     * manager.
     */
    public static void onAttributionReady(PartnerManager manager) {
        manager.initAttribution();
    }

    /**
     * Creates, initialises and registers an adapter for each recognised partner type. Types
     * without a case, including SOLAR_ENGINE, register nothing of their own.
     */
    public final void initPartnerSdks(Context context, List<PartnerType> partners) {
        for (PartnerType partnerType : partners) {
            PartnerInfo partnerInfo = PartnerType.getPartnerInfo(partnerType);
            SdkConfig config = partnerInfo.getConfig();
            Logger.debug(TAG, "Will initiate SDK: " + partnerInfo.getPartnerType());
            switch (partnerType) {
                case BYTEDANCE_RANGERS_APP_LOG:
                    ReflectiveRangerAppLogSdkAdapter reflectiveAppLogSdk = new ReflectiveRangerAppLogSdkAdapter();
                    reflectiveAppLogSdk.init(context, config);
                    Logger.debug(TAG, "RangersAppLogSDK initialized.");
                    partnersMap.put(PartnerType.BYTEDANCE_RANGERS_APP_LOG, reflectiveAppLogSdk);
                    break;
                case DUMMY:
                    DummySdkAdapter dummy = new DummySdkAdapter();
                    dummy.init(context, config);
                    Logger.debug(TAG, "Dummy_SDK initialized.");
                    partnersMap.put(PartnerType.DUMMY, dummy);
                    break;
                default:
                    break;
            }
            // A new reporting adapter replaces the SOLAR_ENGINE entry on every loop pass, so the
            // one from the last pass is kept. With an empty list, no entry is made.
            ReportingSdkAdapter reportingSdkAdapter = new ReportingSdkAdapter();
            Logger.debug(TAG, "SolarEngine adapter initialized.");
            partnersMap.put(PartnerType.SOLAR_ENGINE, reportingSdkAdapter);
        }
    }

    /**
     * Maps the attribution's channel_id to a result. Locking on the manager keeps this from
     * interleaving with onAttributionTimeout's check-then-set.
     */
    public final synchronized void parseAttribution(JSONObject attribution) {
        String result;
        if (attribution == null) {
            attributedResult = ResultType.UNDEFINED;
            result = "_parse AttributeSDK,attribution is null";
        } else {
            if (attribution.has("channel_id")) {
                String channelId = attribution.optString("channel_id");
                Logger.debug(TAG, "_parse AttributeSDK,channel_id: " + channelId);
                // optString turns a non-string value into its string form, so a numeric 514 also
                // matches here. Example: {"channel_id":"-1"} gives NORMAL, and any other present
                // value gives OTHER.
                if (Objects.equals(channelId, "514")) {
                    attributedResult = ResultType.BYTEDANCE_RANGERS_APP_LOG;
                } else if (Objects.equals(channelId, "-1")) {
                    attributedResult = ResultType.NORMAL;
                } else {
                    attributedResult = ResultType.OTHER;
                }
            } else {
                Logger.debug(TAG, "_parse AttributeSDK,channel_id not exist");
                // A missing channel_id leaves the result UNDEFINED, so Attributed events keep
                // queuing on this path.
                attributedResult = ResultType.UNDEFINED;
            }
            result = "_parse AttributeSDK, attributedSDK: " + attributedResult;
        }
        Logger.debug(TAG, result);
    }

    /**
     * Creates a one-shot executor for each call, so every fetch started by initAttribution gets
     * its own timer.
     */
    public final void scheduleAttributionTimeout() {
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.schedule(this::onAttributionTimeout, 4, TimeUnit.SECONDS);
        // The scheduled timeout still runs after shutdown, and the thread then ends.
        scheduledExecutorService.shutdown();
    }

    /**
     * Acts only while the result is UNDEFINED. Every shown path that sets another result replays
     * the queue itself, so a late timeout has nothing left to do. The flush runs on the timer
     * thread while holding the manager's lock.
     */
    public final synchronized void onAttributionTimeout() {
        Logger.debug(TAG, "ScheduledExecutorService timeout, current attributedResult: " + attributedResult);
        if (attributedResult == ResultType.UNDEFINED) {
            // 超时且仍然未知结果，标记为UNKNOWN_TIMEOUT
            attributedResult = ResultType.UNKNOWN_TIMEOUT;
            Logger.debug(TAG, "ScheduledExecutorService AttributedSDK.UNKNOWN_TIMEOUT");
            flushPendingEvents();
        }
    }

    public PartnerManager() {
    }

    /**
     * Builds a self-contained envelope and dispatches it. Example: {SolarEngine_EventTypeName:
     * adButtonClick's value, SolarEngine_reporting_strategy: the builder's JSON, properties_key:
     * {...}}. Only JSONException is caught here, because dispatchEvent catches its own failures.
     */
    public void reportAdButtonClick(AdButtonClickEventModel event, StrategyBuilder strategyBuilder) {
        if (!initialized) {
            Logger.error(TAG, "You should initialize partners in SolarEngineConfig while initialize SolarEngine SDK");
            return;
        }
        Logger.debug(TAG, "adButtonClick");
        // A null event is ignored after the debug log, before any envelope is built.
        if (event == null) {
            return;
        }
        try {
            JSONObject eventData = new JSONObject();
            EventType eventType = EventType.adButtonClick;
            eventData.put(EVENT_TYPE_NAME_KEY, eventType.getValue());
            // Kept in the envelope so a replay can run every partner's strategy again.
            eventData.put(REPORTING_STRATEGY_KEY, StrategyJson.toJson(strategyBuilder));
            JSONObject properties = event.getProperties();
            JSONObject customProperties = event.getCustomProperties();
            if (properties != null) {
                eventData.put(PROPERTIES_KEY, properties);
            }
            if (customProperties != null) {
                eventData.put(CUSTOM_PROPERTIES_KEY, customProperties);
            }
            dispatchEvent(eventType, eventData);
        } catch (JSONException e) {
            Logger.error(TAG, e.toString());
        }
    }

    /**
     * Builds an adShowEnd envelope; dispatchToAdapter later reads "_ad_type", "_ad_position_type",
     * "_ad_position" and "_result" from its properties.
     */
    public void reportAdShowEnd(AdShowEndEventModel event, StrategyBuilder strategyBuilder) {
        if (!initialized) {
            Logger.error(TAG, "You should initialize partners in SolarEngineConfig while initialize SolarEngine SDK");
            return;
        }
        Logger.debug(TAG, "adShowEnd");
        try {
            JSONObject eventData = new JSONObject();
            EventType eventType = EventType.adShowEnd;
            eventData.put(EVENT_TYPE_NAME_KEY, eventType.getValue());
            eventData.put(REPORTING_STRATEGY_KEY, StrategyJson.toJson(strategyBuilder));
            JSONObject properties = event.getProperties();
            JSONObject customProperties = event.getCustomProperties();
            if (properties != null) {
                eventData.put(PROPERTIES_KEY, properties);
            }
            if (customProperties != null) {
                eventData.put(CUSTOM_PROPERTIES_KEY, customProperties);
            }
            dispatchEvent(eventType, eventData);
        } catch (JSONException e) {
            Logger.error(TAG, e.toString());
        }
    }

    /**
     * Same envelope as adButtonClick under the adShow type; the adapter receives the same three ad
     * fields.
     */
    public void reportAdShow(AdShowStartEventModel event, StrategyBuilder strategyBuilder) {
        if (!initialized) {
            Logger.error(TAG, "You should initialize partners in SolarEngineConfig while initialize SolarEngine SDK");
            return;
        }
        Logger.debug(TAG, "adShow");
        try {
            JSONObject eventData = new JSONObject();
            EventType eventType = EventType.adShow;
            eventData.put(EVENT_TYPE_NAME_KEY, eventType.getValue());
            eventData.put(REPORTING_STRATEGY_KEY, StrategyJson.toJson(strategyBuilder));
            JSONObject properties = event.getProperties();
            JSONObject customProperties = event.getCustomProperties();
            if (properties != null) {
                eventData.put(PROPERTIES_KEY, properties);
            }
            if (customProperties != null) {
                eventData.put(CUSTOM_PROPERTIES_KEY, customProperties);
            }
            dispatchEvent(eventType, eventData);
        } catch (JSONException e) {
            Logger.error(TAG, e.toString());
        }
    }

    /**
     * dispatchToAdapter reads "_coin_type", "_method" and "_coin_num" from this envelope's
     * properties.
     */
    public void reportCostCoins(CostCoinsEventModel event, StrategyBuilder strategyBuilder) {
        if (!initialized) {
            Logger.error(TAG, "You should initialize partners in SolarEngineConfig while initialize SolarEngine SDK");
            return;
        }
        Logger.debug(TAG, "costCoins");
        try {
            JSONObject eventData = new JSONObject();
            EventType eventType = EventType.costCoins;
            eventData.put(EVENT_TYPE_NAME_KEY, eventType.getValue());
            eventData.put(REPORTING_STRATEGY_KEY, StrategyJson.toJson(strategyBuilder));
            JSONObject properties = event.getProperties();
            JSONObject customProperties = event.getCustomProperties();
            if (properties != null) {
                eventData.put(PROPERTIES_KEY, properties);
            }
            if (customProperties != null) {
                eventData.put(CUSTOM_PROPERTIES_KEY, customProperties);
            }
            dispatchEvent(eventType, eventData);
        } catch (JSONException e) {
            Logger.error(TAG, e.toString());
        }
    }

    /**
     * dispatchToAdapter reads "_ectype_name", "_result" and "_duration" for endPlay.
     */
    public void reportEndPlay(EndPlayModel event, StrategyBuilder strategyBuilder) {
        if (!initialized) {
            Logger.error(TAG, "You should initialize partners in SolarEngineConfig while initialize SolarEngine SDK");
            return;
        }
        Logger.debug(TAG, "endPlay");
        try {
            JSONObject eventData = new JSONObject();
            EventType eventType = EventType.endPlay;
            eventData.put(EVENT_TYPE_NAME_KEY, eventType.getValue());
            eventData.put(REPORTING_STRATEGY_KEY, StrategyJson.toJson(strategyBuilder));
            JSONObject properties = event.getProperties();
            JSONObject customProperties = event.getCustomProperties();
            if (properties != null) {
                eventData.put(PROPERTIES_KEY, properties);
            }
            if (customProperties != null) {
                eventData.put(CUSTOM_PROPERTIES_KEY, customProperties);
            }
            dispatchEvent(eventType, eventData);
        } catch (JSONException e) {
            Logger.error(TAG, e.toString());
        }
    }

    /**
     * dispatchToAdapter reads "_level", "_coin_type" and "_coin_left" for gameInitInfo.
     */
    public void reportGameInitInfo(GameInitInfoModel event, StrategyBuilder strategyBuilder) {
        if (!initialized) {
            Logger.error(TAG, "You should initialize partners in SolarEngineConfig while initialize SolarEngine SDK");
            return;
        }
        Logger.debug(TAG, "gameInitInfo");
        try {
            JSONObject eventData = new JSONObject();
            EventType eventType = EventType.gameInitInfo;
            eventData.put(EVENT_TYPE_NAME_KEY, eventType.getValue());
            eventData.put(REPORTING_STRATEGY_KEY, StrategyJson.toJson(strategyBuilder));
            JSONObject properties = event.getProperties();
            JSONObject customProperties = event.getCustomProperties();
            if (properties != null) {
                eventData.put(PROPERTIES_KEY, properties);
            }
            if (customProperties != null) {
                eventData.put(CUSTOM_PROPERTIES_KEY, customProperties);
            }
            dispatchEvent(eventType, eventData);
        } catch (JSONException e) {
            Logger.error(TAG, e.toString());
        }
    }

    /**
     * Same keys as costCoins, dispatched to the adapter's getCoins method.
     */
    public void reportGetCoins(GetCoinsModel event, StrategyBuilder strategyBuilder) {
        if (!initialized) {
            Logger.error(TAG, "You should initialize partners in SolarEngineConfig while initialize SolarEngine SDK");
            return;
        }
        Logger.debug(TAG, "getCoins");
        try {
            JSONObject eventData = new JSONObject();
            EventType eventType = EventType.getCoins;
            eventData.put(EVENT_TYPE_NAME_KEY, eventType.getValue());
            eventData.put(REPORTING_STRATEGY_KEY, StrategyJson.toJson(strategyBuilder));
            JSONObject properties = event.getProperties();
            JSONObject customProperties = event.getCustomProperties();
            if (properties != null) {
                eventData.put(PROPERTIES_KEY, properties);
            }
            if (customProperties != null) {
                eventData.put(CUSTOM_PROPERTIES_KEY, customProperties);
            }
            dispatchEvent(eventType, eventData);
        } catch (JSONException e) {
            Logger.error(TAG, e.toString());
        }
    }

    /**
     * Only "_ectype_name" is read from this envelope's properties.
     */
    public void reportStartPlay(StartPlayModel event, StrategyBuilder strategyBuilder) {
        if (!initialized) {
            Logger.error(TAG, "You should initialize partners in SolarEngineConfig while initialize SolarEngine SDK");
            return;
        }
        Logger.debug(TAG, "startPlay");
        try {
            JSONObject eventData = new JSONObject();
            EventType eventType = EventType.startPlay;
            eventData.put(EVENT_TYPE_NAME_KEY, eventType.getValue());
            eventData.put(REPORTING_STRATEGY_KEY, StrategyJson.toJson(strategyBuilder));
            JSONObject properties = event.getProperties();
            JSONObject customProperties = event.getCustomProperties();
            if (properties != null) {
                eventData.put(PROPERTIES_KEY, properties);
            }
            if (customProperties != null) {
                eventData.put(CUSTOM_PROPERTIES_KEY, customProperties);
            }
            dispatchEvent(eventType, eventData);
        } catch (JSONException e) {
            Logger.error(TAG, e.toString());
        }
    }

    /**
     * Sent under the levelUp type; dispatchToAdapter reads "_before_upgrade", "_get_exp",
     * "_method" and "_after_upgrade".
     */
    public void reportLevelUp(UpdateLevelModel event, StrategyBuilder strategyBuilder) {
        if (!initialized) {
            Logger.error(TAG, "You should initialize partners in SolarEngineConfig while initialize SolarEngine SDK");
            return;
        }
        Logger.debug(TAG, "appUpdateLevel");
        try {
            JSONObject eventData = new JSONObject();
            EventType eventType = EventType.levelUp;
            eventData.put(EVENT_TYPE_NAME_KEY, eventType.getValue());
            eventData.put(REPORTING_STRATEGY_KEY, StrategyJson.toJson(strategyBuilder));
            JSONObject properties = event.getProperties();
            JSONObject customProperties = event.getCustomProperties();
            if (properties != null) {
                eventData.put(PROPERTIES_KEY, properties);
            }
            if (customProperties != null) {
                eventData.put(CUSTOM_PROPERTIES_KEY, customProperties);
            }
            dispatchEvent(eventType, eventData);
        } catch (JSONException e) {
            Logger.error(TAG, e.toString());
        }
    }

    /**
     * The order matters. The context is set first because storage and flush use it. The stored
     * queue is loaded next. Adapters are registered before initAttribution, which may replay the
     * queue at once and needs partnersMap filled. initialized is set last, so report calls are
     * rejected until everything above has run. On an exception, adapters already placed in the
     * static map stay there.
     */
    public void initialize(Context context, List<PartnerType> partnerTypes) {
        if (initialized) {
            Logger.debug(TAG, "PartnerSDKs  has been initialized, should not initialize again");
            return;
        }
        try {
            this.context = new WeakReference<>(context);
            // Loaded envelopes keep any FLUSHED_KEY set by an earlier replay.
            List<JSONObject> pending = EventStorage.loadEventData(context);
            synchronized (pendingEvents) {
                // Clearing and adding under the list's lock replaces whatever was queued in memory
                // with the stored copy.
                pendingEvents.clear();
                pendingEvents.addAll(pending);
            }
            initPartnerSdks(context, partnerTypes);
            initAttribution();
            this.initialized = true;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG,"initialize PartnerSDKs", e);
        }
    }
}
