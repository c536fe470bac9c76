/*
 * Builds the SolarEvent objects that the tracking pipeline records, one static method per kind of
 * event, from models, JSON, views, activities or SDK state. Most builders go through
 * createBaseEvent, which stamps a random UUID, a type code, the current time, the next log count,
 * the session id and a status, and then runs attachStorageInfo so the dispatcher sets report type,
 * priority, dependencies and readiness. Each caller then adds event properties (underscore keys)
 * and custom properties, and most of them log and return null on null input or on any exception.
 * isDuplicateId keeps the last check id per key in shared preferences under LOCK, which gates
 * first-time register and custom events. createViewScreenEvent reads and rewrites referrer state
 * in AutoTrackManager, so screen views must be built in the order the screens appear.
 */
package app.tracking3;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import java.util.UUID;

import analytics.events.AchieveLevelEventModel;
import analytics.events.AdButtonClickEventModel;
import analytics.events.AdClickEventModel;
import analytics.events.AdClickTrackEvent;
import analytics.events.AdImpressionEvent;
import analytics.events.AdImpressionEventModel;
import analytics.events.AdInfoModel;
import analytics.events.AdShowEndEventModel;
import analytics.events.AdShowStartEventModel;
import analytics.events.AppAttributesEventModel;
import analytics.events.AppLifecycleType;
import analytics.events.AttrEventModel;
import analytics.events.CostCoinsEventModel;
import analytics.events.CustomEventModel;
import analytics.events.EndPlayModel;
import analytics.events.GameInitInfoModel;
import analytics.events.GetCoinsModel;
import analytics.events.LoginEvent;
import analytics.events.LoginEventModel;
import analytics.events.OrderEvent;
import analytics.events.OrderEventModel;
import analytics.events.PurchaseEvent;
import analytics.events.PurchaseEventModel;
import analytics.events.RegisterEvent;
import analytics.events.RegisterEventModel;
import analytics.events.StartPlayModel;
import analytics.events.TrackEventWithExtras;
import analytics.events.UpdateLevelModel;
import analytics.events.ViewEventModel;
import analytics.events.ViewScreenEventModel;

import app.installreferrer.InstallReferrerManager;
import app.track.DeleteMode;
import app.track.TrackEvent;
import app.track.TrackEventType;

import autotrack.AutoTrackEventData;
import autotrack.AutoTrackInfo;
import autotrack.AutoTrackManager;

import app.tracking2.Logger;
import app.tracking2.ObjectUtils;
import app.tracking2.SharedPrefManager;
import app.tracking2.SolarEngineUtils;
import app.tracking2.TrackerUtils;

import oaid.OaidManager;

import org.json.JSONObject;

import res.R;

import common.AppUtil;
import common.ViewElementHelper;

/**
 * Holds only static members, and the only object it owns is LOCK. Type codes passed to
 * createBaseEvent here are 1 for install, start and end, 2 for crash, A/B shunt and crash-time
 * view or click events, 3 for most predefined events, 4 for custom and track events, and -1 for
 * delete; createLogEvent sets -1 directly.
 */
public class EventFactory {
    public static final String TAG = "EventFactory";
    /**
     * Makes the read-then-write in isDuplicateId one step, so two threads cannot both read the
     * same stored id before either writes; without it, two calls with one new id could both be
     * treated as new.
     */
    public static final Object LOCK = new Object();


    /**
     * 创建归因事件
     */
    public static SolarEvent createAttrEvent(AttrEventModel seAttrEventModel) {
        // A null model returns before createBaseEvent, so no event is created and no log count is
        // taken.
        if (seAttrEventModel == null) {
            Logger.debug(TAG, "createSolarEngineEventAttr: seAttrEventModel is null");
            return null;
        }
        SolarEvent event;
        try {
            // createBaseEvent has already run attachStorageInfo at this point, so the dispatcher
            // saw the event before any of the attribution properties below existed.
            event = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_APP_ATTR, 3, new NormalEventTracker(), 1);
            event.setCustomProperties(seAttrEventModel.getCustomProperties());
            // _is_attr is written as true no matter which attribution fields are filled.
            event.putEventProperty("_is_attr", Boolean.TRUE);
            // Each of the eleven string fields below is turned from null into an empty string
            // before it is put, so every key is always present; for example, a model with only
            // adNetwork "x" gives _adnetwork "x" and ten other keys holding an empty string.
            String adNetwork = seAttrEventModel.getAdNetwork();
            if (adNetwork == null) {
                adNetwork = "";
            }
            event.putEventProperty("_adnetwork", adNetwork);
            String subChannel = seAttrEventModel.getSubChannel();
            if (subChannel == null) {
                subChannel = "";
            }
            event.putEventProperty("_sub_channel", subChannel);
            String adAccountId = seAttrEventModel.getAdAccountId();
            if (adAccountId == null) {
                adAccountId = "";
            }
            event.putEventProperty("_adaccount_id", adAccountId);
            String adAccountName = seAttrEventModel.getAdAccountName();
            if (adAccountName == null) {
                adAccountName = "";
            }
            event.putEventProperty("_adaccount_name", adAccountName);
            String adCampaignId = seAttrEventModel.getAdCampaignId();
            if (adCampaignId == null) {
                adCampaignId = "";
            }
            event.putEventProperty("_adcampaign_id", adCampaignId);
            String adCampaignName = seAttrEventModel.getAdCampaignName();
            if (adCampaignName == null) {
                adCampaignName = "";
            }
            event.putEventProperty("_adcampaign_name", adCampaignName);
            String adOfferId = seAttrEventModel.getAdOfferId();
            if (adOfferId == null) {
                adOfferId = "";
            }
            event.putEventProperty("_adoffer_id", adOfferId);
            String adOfferName = seAttrEventModel.getAdOfferName();
            if (adOfferName == null) {
                adOfferName = "";
            }
            event.putEventProperty("_adoffer_name", adOfferName);
            String adCreativeId = seAttrEventModel.getAdCreativeId();
            if (adCreativeId == null) {
                adCreativeId = "";
            }
            event.putEventProperty("_adcreative_id", adCreativeId);
            String adCreativeName = seAttrEventModel.getAdCreativeName();
            if (adCreativeName == null) {
                adCreativeName = "";
            }
            event.putEventProperty("_adcreative_name", adCreativeName);
            String attributionPlatform = seAttrEventModel.getAttributionPlatform();
            if (attributionPlatform == null) {
                attributionPlatform = "";
            }
            event.putEventProperty("_attribution_platform", attributionPlatform);
            Logger.debug(TAG, "createSolarEngineEventAttr: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventAttr error", e);
        }
        return null;
    }

    /**
     * 创建崩溃事件
     */
    public static SolarEvent createCrashEvent(JSONObject crashInfo) {
        // A null crash JSON yields null without creating an event.
        if (crashInfo == null) {
            Logger.debug(TAG, "createSolarEngineEventCrash: crashInfo is null");
            return null;
        }
        SolarEvent event;
        try {
            // The whole crash JSON becomes the custom properties, and no event property is added
            // here.
            event = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_APP_CRASH, 2, new NormalEventTracker(), 1);
            event.setCustomProperties(crashInfo);
            Logger.debug(TAG, "createSolarEngineEventCrash: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventCrash error", e);
        }
        return null;
    }

    public static SolarEvent createCustomEvent(CustomEventModel seCustomEventModel) {
        if (seCustomEventModel == null) {
            Logger.debug(TAG, "createSolarEngineEventCustom: seCustomEventModel is null");
            return null;
        }
        try {
            // Shares type code 4 with createCustomFirstEvent and createTrackEvent.
            SolarEvent solarEvent = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_CUSTOM_EVENT, 4, new NormalEventTracker(), 1);
            String customEventName = seCustomEventModel.getCustomEventName();
            // The custom name is written both as the event's name and, through updateProperty,
            // under _event_name, so the two carry the same value; a null name is passed on
            // unchanged.
            solarEvent.setName(customEventName);
            solarEvent.updateProperty("_event_name", customEventName);
            solarEvent.setCustomProperties(seCustomEventModel.getCustomProperties());

            // Only keys accepted by TrackerUtils.filterAllowedKeys survive from the pre-event
            // data, and the filtered object is set after the custom properties.
            JSONObject properties = TrackerUtils.filterAllowedKeys(seCustomEventModel.getPreEventData());
            solarEvent.setEventProperties(properties);

            Logger.debug(TAG, "createSolarEngineEventCustom: " + solarEvent);
            return solarEvent;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventCustom error", e);
        }
        return null;
    }

    /**
     * Picks the builder from the model's concrete class. The instanceof checks are separate ifs,
     * so a model matching several of them ends with the event from the last matching branch. A
     * model matching none leaves solarEvent null, which is logged and returned.
     */
    public static SolarEvent createFirstEvent(analytics.events.TrackEvent seBaseFirstEventModel) {
        if (seBaseFirstEventModel == null) {
            Logger.debug(TAG, "createSolarEngineEventFirst: seBaseFirstEventModel is null");
            return null;
        }
        SolarEvent solarEvent = null;
        try {
            // The stored-id key comes from the event name, e.g. event name "level_up" gives key
            // "se_first_level_up"; the check id is the model's getEventType() value.
            String eventName = seBaseFirstEventModel.getEventName();
            String checkId = seBaseFirstEventModel.getEventType();
            String key = "se_first_" + eventName;

            if (seBaseFirstEventModel instanceof RegisterEvent) {
                // isDuplicateId also stores the current id before the event is built. With "A"
                // stored, id "A" returns null here, while id "B" builds the event and leaves "B"
                // stored. An empty id is always treated as a duplicate, and an id stays recorded
                // even if building then fails.
                if (isDuplicateId(key, checkId)) {
                    Logger.debug(TAG, "createSolarEngineEventFirst: SEAppRegisterFirstEventModel event create break by checkId");
                    return null;
                }
                // createRegisterFirstEvent calls createBaseEvent outside its own try, so a failure
                // there lands in this method's catch and gives null.
                solarEvent = createRegisterFirstEvent(((RegisterEvent) seBaseFirstEventModel), checkId);
            }
            if (seBaseFirstEventModel instanceof TrackEventWithExtras) {
                if (isDuplicateId(key, checkId)) {
                    Logger.debug(TAG, "createSolarEngineEventFirst: SECustomFirstEventModel event create break by checkId");
                    return null;
                }
                // createCustomFirstEvent has no try at all; any exception it throws is caught
                // below and turns into null.
                solarEvent = createCustomFirstEvent(((TrackEventWithExtras) seBaseFirstEventModel), checkId);
            }
            // Login, impression, attribution, click, order and purchase models skip the duplicate
            // check. They are rebuilt into their regular models, so an event is produced on every
            // call. Each field goes to the slot of the same meaning; a field with no such slot
            // (the login's account id, the order's product id...) is left out.
            if (seBaseFirstEventModel instanceof LoginEvent) {
                LoginEvent seLoginEvent = (LoginEvent) seBaseFirstEventModel;
                // The status argument is null, so createLoginEvent writes _status as an empty
                // string.
                LoginEventModel seLoginEventModel = new LoginEventModel(seLoginEvent.getLoginMethod(), null, seLoginEvent.getProperties());
                solarEvent = createLoginEvent(seLoginEventModel);
            }
            //广告曝光事件
            if (seBaseFirstEventModel instanceof AdImpressionEvent) {
                AdImpressionEvent seAdImpressionEvent = (AdImpressionEvent) seBaseFirstEventModel;
                // An impression is of a rendered ad.
                AdImpressionEventModel seAdImpressionEventModel = new AdImpressionEventModel(
                        seAdImpressionEvent.getAdNetwork(), null, 0,
                        null, seAdImpressionEvent.getAdId(), seAdImpressionEvent.getAdRevenue(),
                        null, true, seAdImpressionEvent.getProperties());
                // Any string slot left null here is written as an empty string by
                // createAdImpressionEvent, while the numeric and boolean slots are written as
                // given.
                solarEvent = createAdImpressionEvent(seAdImpressionEventModel);
            }
            //app归因事件
            if (seBaseFirstEventModel instanceof AppAttributesEventModel) {
                AppAttributesEventModel seAttrFirstEvent = (AppAttributesEventModel) seBaseFirstEventModel;
                // Its fields are device facts, none of them an attribution field.
                AttrEventModel seAttrEventModel = new AttrEventModel();
                seAttrEventModel.setCustomProperties(seAttrFirstEvent.getProperties());
                solarEvent = createAttrEvent(seAttrEventModel);
            }
            //广告点击事件
            if (seBaseFirstEventModel instanceof AdClickTrackEvent) {
                AdClickTrackEvent seAdClickTrackEvent = (AdClickTrackEvent) seBaseFirstEventModel;
                AdClickEventModel seAdClickEventModel = new AdClickEventModel(seAdClickTrackEvent.getAdPlatform(), seAdClickTrackEvent.getMediationPlatform(),
                        seAdClickTrackEvent.getAdType(), seAdClickTrackEvent.getAdNetworkAdId(), seAdClickTrackEvent.getProperties());
                // The click model keeps all four click fields plus the properties, so
                // createAdClickEvent applies its usual empty-string defaults.
                solarEvent = createAdClickEvent(seAdClickEventModel);
            }
            if (seBaseFirstEventModel instanceof OrderEvent) {
                OrderEvent seOrderEvent = (OrderEvent) seBaseFirstEventModel;
                // String slots passed as null, here and in the purchase model below, become empty
                // strings in the order and purchase builders.
                OrderEventModel seOrderEventModel = new OrderEventModel(seOrderEvent.getOrderId(),
                        seOrderEvent.getAmount(), seOrderEvent.getCurrency(), seOrderEvent.getPaymentChannel(),
                        null, seOrderEvent.getProperties());
                solarEvent = createOrderEvent(seOrderEventModel);
            }
            if (seBaseFirstEventModel instanceof PurchaseEvent) {
                PurchaseEvent sePurchaseEvent = (PurchaseEvent) seBaseFirstEventModel;
                PurchaseEventModel sePurchaseEventModel = new PurchaseEventModel(sePurchaseEvent.getOrderId(), sePurchaseEvent.getPrice(),
                        sePurchaseEvent.getCurrency(), sePurchaseEvent.getPaymentChannel(), sePurchaseEvent.getProductId(),
                        sePurchaseEvent.getProductName(), sePurchaseEvent.getQuantity(), 0,
                        null, sePurchaseEvent.getProperties());
                solarEvent = createPurchaseEvent(sePurchaseEventModel);
            }
            // Also reached when no branch matched, in which case null is logged and returned.
            Logger.debug(TAG, "createSolarEngineEventFirst: " + solarEvent);
            return solarEvent;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventFirst error", e);
        }
        return null;
    }

    /**
     * 创建登陆事件
     */
    public static SolarEvent createLoginEvent(LoginEventModel seLoginEventModel) {
        if (seLoginEventModel == null) {
            Logger.debug(TAG, "createSolarEngineEventLogin: seLoginEventModel is null");
            return null;
        }
        SolarEvent event;
        try {
            // The rest of the builders of this kind differ only in event type and the keys they
            // write; each uses code 3 and status 1.
            event = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_LOGIN, 3, new NormalEventTracker(), 1);
            event.setCustomProperties(seLoginEventModel.getCustomProperties());
            // _login_type and _status are always present, and each is empty when the model returns
            // null.
            String loginType = seLoginEventModel.getLoginType();
            if (loginType == null) {
                loginType = "";
            }
            event.putEventProperty("_login_type", loginType);
            String status = seLoginEventModel.getStatus();
            if (status == null) {
                status = "";
            }
            event.putEventProperty("_status", status);
            Logger.debug(TAG, "createSolarEngineEventLogin: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventLogin error", e);
        }
        return null;
    }

    /**
     * 创建订单事件
     */
    public static SolarEvent createOrderEvent(OrderEventModel seOrderEventModel) {
        if (seOrderEventModel == null) {
            Logger.debug(TAG, "createSolarEngineEventOrder: seOrderEventModel is null");
            return null;
        }
        SolarEvent event;
        try {
            // _pay_amount below is written exactly as getPayAmount returns it, while the four
            // string fields (order id, currency, pay type, status) default to empty strings.
            event = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_ORDER, 3, new NormalEventTracker(), 1);
            event.setCustomProperties(seOrderEventModel.getCustomProperties());
            String orderId = seOrderEventModel.getOrderId();
            if (orderId == null) {
                orderId = "";
            }
            event.putEventProperty("_order_id", orderId);
            event.putEventProperty("_pay_amount", seOrderEventModel.getPayAmount());
            String currencyType = seOrderEventModel.getCurrencyType();
            if (currencyType == null) {
                currencyType = "";
            }
            event.putEventProperty("_currency_type", currencyType);
            String payType = seOrderEventModel.getPayType();
            if (payType == null) {
                payType = "";
            }
            event.putEventProperty("_pay_type", payType);
            String status = seOrderEventModel.getStatus();
            if (status == null) {
                status = "";
            }
            event.putEventProperty("_status", status);
            Logger.debug(TAG, "createSolarEngineEventOrder: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventOrder error", e);
        }
        return null;
    }

    /**
     * 创建支付事件
     */
    public static SolarEvent createPurchaseEvent(PurchaseEventModel sePurchaseEventModel) {
        if (sePurchaseEventModel == null) {
            Logger.debug(TAG, "createSolarEngineEventPurchase: sePurchaseEventModel is null");
            return null;
        }
        SolarEvent event;
        try {
            // Six string fields default to empty strings: order id, currency, pay type, product
            // id, product name and fail reason. Amount, product count and pay status are written
            // unchanged.
            event = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_PURCHASE, 3, new NormalEventTracker(), 1);
            event.setCustomProperties(sePurchaseEventModel.getCustomProperties());
            String orderId = sePurchaseEventModel.getOrderId();
            if (orderId == null) {
                orderId = "";
            }
            event.putEventProperty("_order_id", orderId);
            event.putEventProperty("_pay_amount", sePurchaseEventModel.getPayAmount());
            String currencyType = sePurchaseEventModel.getCurrencyType();
            if (currencyType == null) {
                currencyType = "";
            }
            event.putEventProperty("_currency_type", currencyType);
            String payType = sePurchaseEventModel.getPayType();
            if (payType == null) {
                payType = "";
            }
            event.putEventProperty("_pay_type", payType);
            String productId = sePurchaseEventModel.getProductId();
            if (productId == null) {
                productId = "";
            }
            event.putEventProperty("_product_id", productId);
            String productName = sePurchaseEventModel.getProductName();
            if (productName == null) {
                productName = "";
            }
            event.putEventProperty("_product_name", productName);
            event.putEventProperty("_product_num", sePurchaseEventModel.getProductNum());
            event.putEventProperty("_pay_status", sePurchaseEventModel.getPayStatus());
            String failReason = sePurchaseEventModel.getFailReason();
            if (failReason == null) {
                failReason = "";
            }
            event.putEventProperty("_fail_reason", failReason);
            Logger.debug(TAG, "createSolarEngineEventPurchase: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventPurchase error", e);
        }
        return null;
    }

    /**
     * 创建注册事件
     */
    public static SolarEvent createRegisterEvent(RegisterEventModel seRegisterEventModel) {
        if (seRegisterEventModel == null) {
            Logger.debug(TAG, "createSolarEngineEventRegister: seRegisterEventModel is null");
            return null;
        }
        SolarEvent event;
        try {
            // Uses the same event type and code as createRegisterFirstEvent, but reads a
            // RegisterEventModel, and there is no duplicate check here.
            event = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_REGISTER, 3, new NormalEventTracker(), 1);
            event.setCustomProperties(seRegisterEventModel.getCustomProperties());
            String regType = seRegisterEventModel.getRegType();
            if (regType == null) {
                regType = "";
            }
            event.putEventProperty("_reg_type", regType);
            String status = seRegisterEventModel.getStatus();
            if (status == null) {
                status = "";
            }
            event.putEventProperty("_status", status);
            Logger.debug(TAG, "createSolarEngineEventRegister: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventRegister error", e);
        }
        return null;
    }

    /**
     * 创建用户add事件
     */
    public static SolarEvent createUserAddEvent(JSONObject json) {
        SolarEvent event;
        try {
            // Built on createUserSetEvent, so there is no log count or type code. The name and
            // _userset_type are changed after attachStorageInfo has already run on the generic
            // user-set event, so the dispatcher never sees "userAdd".
            event = createUserSetEvent(json);
            event.setName("userAdd");
            event.updateProperty("_userset_type", "userAdd");
            Logger.debug(TAG, "createSolarEngineEventUserAdd: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventUserAdd error", e);
        }
        return null;
    }

    /**
     * 创建用户append事件
     */
    public static SolarEvent createUserAppendEvent(JSONObject json) {
        SolarEvent event;
        try {
            // Same shape as createUserAddEvent; only the name written to both places differs.
            event = createUserSetEvent(json);
            event.setName("userAppend");
            event.updateProperty("_userset_type", "userAppend");
            Logger.debug(TAG, "createSolarEngineEventUserAppend: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventUserAppend error", e);
        }
        return null;
    }

    /**
     * 创建用户删除类型事件
     */
    public static SolarEvent createUserDeleteEvent(DeleteMode seUserDeleteType) {
        // A null mode yields null before any event is built.
        if (seUserDeleteType == null) {
            Logger.debug(TAG, "createSolarEngineEventUserDelete: seUserDeleteType is null");
            return null;
        }
        SolarEvent event;
        try {
            // Null custom properties: the event carries only its delete type.
            event = createUserSetEvent(null);
            String deleteType;
            // Only DELETE_BY_ACCOUNTID selects the account-id name; any other DeleteMode value
            // gives the visitor-id name.
            if (seUserDeleteType == DeleteMode.DELETE_BY_ACCOUNTID) {
                deleteType = "userDeleteByAccountId";
            } else {
                deleteType = "userDeleteByVisitorId";
            }
            event.setName(deleteType);
            event.updateProperty("_userset_type", deleteType);
            Logger.debug(TAG, "createSolarEngineEventUserDelete: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventUserDelete error", e);
        }
        return null;
    }

    /**
     * 创建用户init事件
     */
    public static SolarEvent createUserInitEvent(JSONObject json) {
        SolarEvent event;
        try {
            // Same shape as createUserAddEvent, with "userInit" as the name.
            event = createUserSetEvent(json);
            event.setName("userInit");
            event.updateProperty("_userset_type", "userInit");
            Logger.debug(TAG, "createSolarEngineEventUserInit: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventUserInit error", e);
        }
        return null;
    }

    /**
     * 创建用户unset事件
     */
    public static SolarEvent createUserUnsetEvent(String... properties) {
        SolarEvent event;
        try {
            JSONObject json = new JSONObject();
            // Each non-empty name becomes a key with an empty-string value; null or empty names
            // are skipped and repeated names collapse into one key, e.g. ("level", "", "level",
            // "vip") gives {"level":"", "vip":""}. With no names the event carries an empty
            // object, and a null array throws inside the try and yields null.
            for (String property : properties) {
                if (TextUtils.isEmpty(property)) {
                    continue;
                }
                json.put(property, "");
            }
            event = createUserSetEvent(json);
            event.setName("userUnset");
            event.updateProperty("_userset_type", "userUnset");
            Logger.debug(TAG, "createSolarEngineEventUserUnset: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventUserUnset error", e);
        }
        return null;
    }

    /**
     * 创建用户update事件
     */
    public static SolarEvent createUserUpdateEvent(JSONObject json) {
        SolarEvent event;
        try {
            // Same shape as createUserAddEvent, with "userUpdate" as the name.
            event = createUserSetEvent(json);
            event.setName("userUpdate");
            event.updateProperty("_userset_type", "userUpdate");
            Logger.debug(TAG, "createSolarEngineEventUserUpdate: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventUserUpdate error", e);
        }
        return null;
    }

    /**
     * 创建页面浏览事件
     */
    public static SolarEvent createViewScreenEvent(ViewScreenEventModel seViewScreenModel, boolean isCrash) {
        if (seViewScreenModel == null) {
            Logger.debug(TAG, "createSolarEngineEventViewScreen: seViewScreenModel is null");
            return null;
        }
        SolarEvent event;
        try {
            // A model without an activity returns null without logging, before createBaseEvent, so
            // no log count is taken.
            Activity activity = seViewScreenModel.getActivity();
            if (activity == null) {
                return null;
            }

            // The second argument of createBaseEvent is stored as the event type code. A screen view
            // recorded during a crash gets 2 instead of 3.
            int eventTypeCode = isCrash ? 2 : 3;
            event = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_APP_VIEW_SCREEN, eventTypeCode, new NormalEventTracker(), 1);
            // The caller's properties; an activity implementing AutoTrackEventData replaces them
            // with its own below.
            event.setCustomProperties(seViewScreenModel.getCustomProperties());

            // The title and the canonical class name are added only when non-empty;
            // getCanonicalName returns null for anonymous or local classes, so such activities get
            // no _page_name.
            String title = AppUtil.getActivityTitle(activity);
            if (!ObjectUtils.isEmpty(title)) {
                event.putEventProperty("_page_title", title);
            }
            String pageName = activity.getClass().getCanonicalName();
            if (!ObjectUtils.isEmpty(pageName)) {
                event.putEventProperty("_page_name", pageName);
            }
            // elementName stays empty unless the activity implements AutoTrackEventData; in that
            // case its event name is remembered for the next screen, and its properties replace
            // the ones set above.
            String elementName = "";
            if (activity instanceof AutoTrackEventData) {
                AutoTrackEventData viewScreenChange = (AutoTrackEventData) activity;
                elementName = viewScreenChange.getEventName();
                event.setCustomProperties(viewScreenChange.getProperties());
            }

            // AutoTrackInfo is state shared between screen views, and this method changes it even
            // if the event it returns is never recorded, which moves the referrer chain forward.
            AutoTrackManager autoTrackManager = AutoTrackManager.getInstance();
            AutoTrackInfo autoTrackInfo = autoTrackManager.getAutoTrackInfo();
            // Read before this screen's name replaces it, so _referrer_name carries the event name
            // stored by the previous screen view (empty when that activity did not implement
            // AutoTrackEventData).
            String referrerName = autoTrackInfo.getElementName();
            autoTrackInfo.setElementName(elementName);

            // _referrer_title is the title stored by the previous screen view: screen "Home"
            // followed by screen "Cart" gives the Cart event _referrer_title "Home". The new title
            // is stored even when it is empty, which leaves the next screen without a referrer
            // title.
            String referrerTitle = autoTrackInfo.getPageName();
            if (!ObjectUtils.isEmpty(referrerTitle)) {
                event.putEventProperty("_referrer_title", referrerTitle);
            }
            autoTrackInfo.setPageName(title);

            if (!ObjectUtils.isEmpty(referrerName)) {
                event.putEventProperty("_referrer_name", referrerName);
            }
            Logger.debug(TAG, "createSolarEngineEventViewScreen: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventViewScreen error", e);
        }
        return null;
    }

    /**
     * 创建日志事件
     */
    public static SolarEvent createLogEvent(boolean isCache) {
        // Log events bypass attachStorageInfo. They are always ready, get event type code -1 and no
        // log count, and whether they are stored follows isCache.
        SolarEvent solarEvent = new SolarEvent(TrackEventType.TRACK_EVENT_TYPE_SDK_RECORD, new LogEventTracker());
        // Unlike the other builders there is no try, so an exception from SdkCore reaches the
        // caller.
        solarEvent.setEventId(UUID.randomUUID().toString());
        solarEvent.setEventTypeCode(-1);
        solarEvent.setTimestamp(System.currentTimeMillis());
        solarEvent.setSessionId(SdkCore.getInstance().getSessionId());
        solarEvent.setStatus(1);
        solarEvent.setReady(true);
        solarEvent.setStorage(isCache);
        Logger.debug(TAG, "createSolarEngineLogEvent: " + solarEvent);
        return solarEvent;
    }

    /**
     * 创建定时器事件
     */
    public static SolarEvent createTimerEvent(TrackEvent trackEvent) {
        if (trackEvent == null) {
            Logger.debug(TAG, "createSolarEngineTimerEvent: trackEvent is null");
            return null;
        }
        // createTrackEvent catches its own failures and returns null, so a null result here means
        // either a null argument or a failed build; only the logging sits inside this try.
        SolarEvent solarEvent = createTrackEvent(trackEvent);
        try {
            Logger.debug(TAG, "createSolarEngineTimerEvent: " + solarEvent);
            return solarEvent;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineTimerEvent error", e);
        }
        return null;
    }

    /**
     * Unlike createBaseEvent, this sets no event type code and no log count. Custom properties are
     * attached after attachStorageInfo, so they are not yet on the event when the dispatcher
     * receives it. This method has no try, so any exception reaches the caller.
     */
    public static SolarEvent createUserSetEvent(JSONObject customProperties) {
        // The tracker is a UserSetEvent rather than a NormalEventTracker. Every user builder above
        // shares this event type and differs only in the name and _userset_type it writes
        // afterwards.
        SolarEvent solarEvent = new SolarEvent(TrackEventType.TRACK_EVENT_TYPE_USER_SET, new UserSetEvent());
        solarEvent.setEventId(UUID.randomUUID().toString());
        solarEvent.setTimestamp(System.currentTimeMillis());
        solarEvent.setSessionId(SdkCore.getInstance().getSessionId());
        solarEvent.setStatus(1);
        attachStorageInfo(solarEvent);
        solarEvent.setCustomProperties(customProperties);
        return solarEvent;
    }


    /**
     * 校验事件是否重复
     *
     * @return true 重复， false 不重复
     */
    public static boolean isDuplicateId(String key, String currentCheckId) {
        // Starts as a duplicate and is cleared only when the current id is non-empty and differs
        // from the stored one; the stored value defaults to "" when the key is absent.
        boolean duplicate = true;
        synchronized (LOCK) {
            String storedId = SharedPrefManager.getInstance().getString(key, "");
            // The current id is written every time, even when it is empty or a duplicate. With "A"
            // stored, a call with "" returns true and stores "", and a later call with "A" then
            // returns false.
            SharedPrefManager.getInstance().putString(key, currentCheckId);
            if (!TextUtils.isEmpty(currentCheckId) && !TextUtils.equals(storedId, currentCheckId)) {
                duplicate = false;
            }
        }
        return duplicate;
    }


    public static void attachStorageInfo(SolarEvent solarEvent) {
        // The DependConfigManager comes from getEventDispatcher and decides from the event as it
        // stands at this call, so properties added later by the builders play no part.
        DependConfigManager dependConfigManager = SdkCore.getInstance().getEventDispatcher();
        // 上报类型设置
        int reportType = dependConfigManager.getReportType(solarEvent);
        solarEvent.setReportType(reportType);
        // Report type 1 gives priority 3; any other report type, including 0 or a negative value,
        // gives priority 2.
        int priority = reportType == 1 ? 3 : 2;
        solarEvent.setPriority(priority);
        // 依赖设置
        DependencyProxy dependencyProxy = dependConfigManager.getEventDependenciesOf(solarEvent);
        solarEvent.setDependency(dependencyProxy);
        // Ready follows the dependency proxy: an event created while any dependency is pending
        // carries ready false.
        solarEvent.setReady(dependencyProxy.allReady());
    }


    //app安装
    public static SolarEvent createInstallEvent() {
        SolarEvent event;
        try {
            // Install uses code 1. OAID timing and attempt count are attached as custom properties
            // on every install event.
            event = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL, 1, new NormalEventTracker(), 1);
            event.putCustomProperty("get_oaid_duration", OaidManager.getInstance().getAllDuration());
            event.putCustomProperty("oaid_retry_times", OaidManager.getInstance().getAttemptCount());

            if (!TextUtils.isEmpty("get_gaid_duration")) {
                event.putCustomProperty("get_gaid_duration", SdkCore.getInstance().getGaidManager().getGaidDuration());
            }
            if (!TextUtils.isEmpty("gaid_retry_times")) {
                event.putCustomProperty("gaid_retry_times", SdkCore.getInstance().getGaidManager().getGaidRetryTimes());
            }
            // sdk_set_up_time is SdkCore's init duration at the moment the install event is built.
            event.putCustomProperty("sdk_set_up_time", SdkCore.getInstance().getInitDuration());
            // Properties registered for AppInstall are merged into the custom properties after the
            // SDK metrics, so SolarEngineUtils.mergeProperties decides any clash with those keys;
            // install_type is put after the merge.
            EventProperty lifecycleProperty = SdkCore.getInstance().getPageTracker().getLifecycleProperty(AppLifecycleType.AppInstall);
            if (lifecycleProperty != null) {
                JSONObject customProperty = lifecycleProperty.load();
                SolarEngineUtils.mergeProperties(
                        SolarEngineUtils.PropertyType.CUSTOM_PROPERTY, event, customProperty);
            }
            event.putCustomProperty("install_type", InstallChecker.getInstallType());
            // All referrer values are read first, and then each is added only when present:
            // strings when non-empty, timestamps when greater than zero. A timestamp of 0 or less
            // leaves its key out.
            InstallReferrerManager installReferrerManager = InstallReferrerManager.getInstance();
            String installReferrer = installReferrerManager.getReferrer();
            long referrerClickTimestampSeconds = installReferrerManager.getReferrerClickTimestampSeconds();
            long referrerClickTimestampServerSeconds = installReferrerManager.getReferrerClickTimestampServerSeconds();
            long installBeginTimestampSeconds = installReferrerManager.getInstallBeginTimestampSeconds();
            long installBeginTimestampServerSeconds = installReferrerManager.getInstallBeginTimestampServerSeconds();
            String installVersion = installReferrerManager.getInstallVersion();
            boolean googlePlayInstant = installReferrerManager.isGooglePlayInstant();
            if (!TextUtils.isEmpty(installReferrer)) {
                event.putEventProperty("_install_referrer",
                        installReferrer);
            }
            if (referrerClickTimestampSeconds > 0) {
                event.putEventProperty("_referrer_click_timestamp_seconds",
                        referrerClickTimestampSeconds);
            }

            if (referrerClickTimestampServerSeconds > 0) {
                event.putEventProperty("_referrer_click_timestamp_server_seconds",
                        referrerClickTimestampServerSeconds);
            }
            if (installBeginTimestampSeconds > 0) {
                event.putEventProperty("_install_begin_timestamp_seconds",
                        installBeginTimestampSeconds);
            }
            if (installBeginTimestampServerSeconds > 0) {
                event.putEventProperty("_install_begin_timestamp_server_seconds",
                        installBeginTimestampServerSeconds);
            }
            if (!TextUtils.isEmpty(installVersion)) {
                event.putEventProperty("_install_version",
                        installVersion);
            }
            // _google_play_instant is reported only when a version or a referrer was obtained; a
            // referrer with no version still includes it.
            if (!TextUtils.isEmpty(installVersion) || !TextUtils.isEmpty(installReferrer)) {
                event.putEventProperty("_google_play_instant", googlePlayInstant);
            }
            if (!TextUtils.isEmpty("_meta_install_referrer")) {
                // The Meta referrer data is added as a nested JSON object only when the manager
                // returns one.
                JSONObject metaReferrerData = installReferrerManager.getMetaReferrerData();
                if (metaReferrerData != null) {
                    event.putEventProperty("_meta_install_referrer", metaReferrerData);
                }
            }
            Logger.debug(TAG, "createAppInstallEvent: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createAppInstallEvent error", e);
        }
        return null;
    }

    /**
     * 创建App注册首次事件
     */
    public static SolarEvent createRegisterFirstEvent(RegisterEvent seRegisterFirstEventModel, String checkId) {
        // createBaseEvent sits outside the try, so a failure there reaches the caller. A failure
        // while setting properties is logged, and the partly filled event is still returned.
        SolarEvent solarEvent = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_REGISTER, 3, new NormalEventTracker(), 1);
        try {
            String registerMethod = seRegisterFirstEventModel.getRegisterMethod();
            if (registerMethod == null) {
                registerMethod = "";
            }
            solarEvent.putEventProperty("_reg_type", registerMethod);
            String userId = seRegisterFirstEventModel.getUserId();
            if (userId == null) {
                userId = "";
            }
            solarEvent.putEventProperty("_status", userId);
            JSONObject properties = seRegisterFirstEventModel.getProperties();
            solarEvent.setCustomProperties(properties);
            // Records on the event the same id that isDuplicateId has just stored.
            solarEvent.setCheckId(checkId);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createAppRegisterFirstEvent exception : ", e);
        }
        return solarEvent;
    }

    /**
     * 创建自定义首次事件
     */
    public static SolarEvent createCustomFirstEvent(TrackEventWithExtras seCustomFirstEventModel, String checkId) {
        // Unlike createCustomEvent, the name is not copied into _event_name here. Extras pass
        // through filterAllowedKeys before they become event properties.
        SolarEvent solarEvent = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_CUSTOM_EVENT, 4, new NormalEventTracker(), 1);
        solarEvent.setName(seCustomFirstEventModel.getEventName());
        solarEvent.setCustomProperties(seCustomFirstEventModel.getProperties());
        JSONObject extras = seCustomFirstEventModel.getExtras();
        JSONObject properties = TrackerUtils.filterAllowedKeys(extras);
        solarEvent.setEventProperties(properties);
        solarEvent.setCheckId(checkId);
        return solarEvent;
    }

    /**
     * 创建删除事件
     */
    public static SolarEvent createDeleteEvent() {
        // Not wrapped in a try: exceptions from createBaseEvent reach the caller. The event type code
        // is -1.
        return createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_DELETE, -1, new NormalEventTracker(), 1);
    }

    /**
     * 从数据库恢复事件
     */
    public static SolarEvent createDatabaseRestoreEvent(String eventName, String eventId, JSONObject properties) {
        SolarEvent solarEvent;
        try {
            // The event type is looked up from the stored name, and that name is also set as the
            // event's name below.
            TrackEventType eventType = TrackEventType.fromEventName(eventName);
            solarEvent = new SolarEvent(eventType, new NormalEventTracker());
            // getJSONObject throws when either nested object is missing, and a null properties
            // argument throws too; both are caught and give null.
            JSONObject jsonObject = properties.getJSONObject("custom_properties");
            solarEvent.setCustomProperties(jsonObject);
            JSONObject eventProperties = properties.getJSONObject("properties");
            solarEvent.setEventProperties(eventProperties);
            // Both nested keys are removed from the caller's object in place, so what remains
            // becomes the top-level properties.
            properties.remove("custom_properties");
            properties.remove("properties");
            solarEvent.setProperties(properties);
            // Restored events skip attachStorageInfo. They are marked ready with no dependency set
            // here, get a fixed priority 2, and keep the stored event id instead of a new UUID.
            solarEvent.setReady(true);
            solarEvent.setStatus(1);
            solarEvent.setName(eventName);
            solarEvent.setEventId(eventId);
            solarEvent.setPriority(2);
            // The log count comes from the event properties; session, event type code and timestamp
            // come from the top-level fields, with "_type" read back as the event type code. A missing
            // "_ts" falls back to the restore time.
            solarEvent.setLogCount(eventProperties.optInt("_log_count", -1));
            solarEvent.setSessionId(properties.optString("_session_id", ""));
            solarEvent.setEventTypeCode(properties.optInt("_type", -1));
            solarEvent.setTimestamp(properties.optLong("_ts", System.currentTimeMillis()));
            Logger.debug(TAG, "createSolarEngineDatabaseRestoreEvent: " + solarEvent);
            return solarEvent;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventUserSet error", e);
        }
        return null;
    }

    /**
     * attachStorageInfo runs last, after id, type code, timestamp, log count, session and status
     * are set, so the dispatcher can use any of them. There is no try, so exceptions from the
     * counter, SdkCore or the dispatcher propagate.
     */
    public static SolarEvent createBaseEvent(TrackEventType trackEventType, int eventTypeCode, NormalEventTracker normalEventTracker, int status) {
        SolarEvent event = new SolarEvent(trackEventType, normalEventTracker);
        event.setEventId(UUID.randomUUID().toString());
        event.setEventTypeCode(eventTypeCode);
        event.setTimestamp(System.currentTimeMillis());
        // Each call takes the next count from LogCounter, even when the caller fails afterwards
        // and returns null.
        event.setLogCount(LogCounter.nextLogCount());
        event.setSessionId(SdkCore.getInstance().getSessionId());
        event.setStatus(status);
        attachStorageInfo(event);
        return event;
    }

    public static SolarEvent createTrackEvent(TrackEvent trackEvent) {
        if (trackEvent == null) {
            Logger.debug(TAG, "createSolarEngineEvent: trackEvent is null");
            return null;
        }
        SolarEvent solarEvent;
        try {
            // The type comes from the TrackEvent, with code 4. Custom data is set first; then
            // trackEventData and predefinedData are merged into the event properties in that
            // order, and either one is skipped when null.
            solarEvent = createBaseEvent(trackEvent.getTrackEventType(), 4, new NormalEventTracker(), 1);
            solarEvent.setCustomProperties(trackEvent.getCustomData());
            JSONObject trackEventData = trackEvent.getTrackEventData();
            if (trackEventData != null) {
                SolarEngineUtils.mergeProperties(SolarEngineUtils.PropertyType.EVENT_PROPERTY, solarEvent, trackEventData);
            }
            JSONObject predefinedData = trackEvent.getPredefinedData();
            if (predefinedData != null) {
                SolarEngineUtils.mergeProperties(SolarEngineUtils.PropertyType.EVENT_PROPERTY, solarEvent, predefinedData);
            }
            String trackEventName = trackEvent.getCustomEventName();
            solarEvent.setName(trackEventName);
            // _duration is added only when positive: 1500 gives _duration 1500, and 0 or a
            // negative value leaves no key. Unlike most builders, a successful build is not logged
            // here.
            long duration = trackEvent.getDuration();
            if (duration > 0) {
                solarEvent.putEventProperty("_duration", duration);
            }
            return solarEvent;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEvent error", e);
        }
        return null;
    }

    /**
     * 创建AB测试分流事件
     */
    public static SolarEvent createAbTestShuntEvent(String experimentId, String experimentGroupId, int experimentStatus) {
        SolarEvent event;
        try {
            // No null checks: the two ids and the status are written as given, with code 2.
            event = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_ABTESTING_SHUNT, 2, new NormalEventTracker(), 1);
            event.putEventProperty("_experiment_id", experimentId);
            event.putEventProperty("_experiment_group_id", experimentGroupId);
            event.putEventProperty("_experiment_status", experimentStatus);
            Logger.debug(TAG, "createSolarEngineEventABtestShunt: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventABtestShunt error", e);
        }
        return null;
    }

    /**
     * 创建广告点击事件
     */
    public static SolarEvent createAdClickEvent(AdClickEventModel seAdClickEventModel) {
        if (seAdClickEventModel == null) {
            Logger.debug(TAG, "createSolarEngineEventAdClick: seAdClickEventModel is null");
            return null;
        }
        SolarEvent event;
        try {
            // The three strings default to empty, while the ad type is written exactly as
            // returned.
            event = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_AD_CLICK, 3, new NormalEventTracker(), 1);
            event.setCustomProperties(seAdClickEventModel.getCustomProperties());
            String adPlatform = seAdClickEventModel.getAdPlatform();
            if (adPlatform == null) {
                adPlatform = "";
            }
            event.putEventProperty("_ad_platform", adPlatform);
            String mediationPlatform = seAdClickEventModel.getMediationPlatform();
            if (mediationPlatform == null) {
                mediationPlatform = "";
            }
            event.putEventProperty("_mediation_platform", mediationPlatform);
            String adNetworkAdId = seAdClickEventModel.getAdNetworkAdId();
            if (adNetworkAdId == null) {
                adNetworkAdId = "";
            }
            event.putEventProperty("_ad_id", adNetworkAdId);
            event.putEventProperty("_ad_type", seAdClickEventModel.getAdType());
            Logger.debug(TAG, "createSolarEngineEventAdClick: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventAdClick error", e);
        }
        return null;
    }

    /**
     * 创建广告曝光事件
     */
    public static SolarEvent createAdImpressionEvent(AdImpressionEventModel seAdImpEventModel) {
        if (seAdImpEventModel == null) {
            Logger.debug(TAG, "createSolarEngineEventAdImpression: adImpEventModel is null");
            return null;
        }
        SolarEvent event;
        try {
            // Five string fields (platform, mediation, app id, ad id, currency) default to empty
            // strings; ad type, eCPM and the rendered flag are written unchanged.
            event = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_IMPRESSION, 3, new NormalEventTracker(), 1);
            event.setCustomProperties(seAdImpEventModel.getCustomProperties());

            String adImpressionEvent_adNetworkPlatform = seAdImpEventModel.getAdNetworkPlatform();
            if (adImpressionEvent_adNetworkPlatform == null) {
                adImpressionEvent_adNetworkPlatform = "";
            }
            event.putEventProperty("_ad_platform", adImpressionEvent_adNetworkPlatform);

            String adImpressionEvent_mediationPlatform = seAdImpEventModel.getMediationPlatform();
            if (adImpressionEvent_mediationPlatform == null) {
                adImpressionEvent_mediationPlatform = "";
            }
            event.putEventProperty("_mediation_platform", adImpressionEvent_mediationPlatform);

            String adImpressionEvent_adNetworkAppId = seAdImpEventModel.getAdNetworkAppId();
            if (adImpressionEvent_adNetworkAppId == null) {
                adImpressionEvent_adNetworkAppId = "";
            }
            event.putEventProperty("_ad_appid", adImpressionEvent_adNetworkAppId);

            String adImpressionEvent_adNetworkAdId = seAdImpEventModel.getAdNetworkAdId();
            if (adImpressionEvent_adNetworkAdId == null) {
                adImpressionEvent_adNetworkAdId = "";
            }
            event.putEventProperty("_ad_id", adImpressionEvent_adNetworkAdId);

            event.putEventProperty("_ad_type", seAdImpEventModel.getAdType());
            event.putEventProperty("_ad_ecpm", seAdImpEventModel.getEcpm());
            String currencyType = seAdImpEventModel.getCurrencyType();
            if (currencyType == null) {
                currencyType = "";
            }
            event.putEventProperty("_currency_type", currencyType);
            event.putEventProperty("_is_rendered", seAdImpEventModel.isRenderSuccess());
            Logger.debug(TAG, "createSolarEngineEventAdImpression: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventAdImpression error", e);
        }
        return null;
    }

    /**
     * 创建关卡达成事件
     */
    public static SolarEvent createAchieveLevelEvent(AchieveLevelEventModel appAchieveLevelModel) {
        if (appAchieveLevelModel == null) {
            Logger.debug(TAG, "createSolarEngineEventAppAchieveLevel: appAchieveLevelModel is null");
            return null;
        }

        SolarEvent event;
        try {
            event = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_APP_ACHIEVE_LEVEL, 3, new NormalEventTracker(), 1);
            // Event properties are filtered by filterAllowedKeys and custom properties are taken
            // whole. Ad button click, ad show end and start, cost and get coins, end and start
            // play, game init and update level follow the same pattern, each with code 3.
            JSONObject properties = TrackerUtils.filterAllowedKeys(appAchieveLevelModel.getProperties());
            event.setEventProperties(properties);
            event.setCustomProperties(appAchieveLevelModel.getCustomProperties());
            Logger.debug(TAG, "createSolarEngineEventAppAchieveLevel: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventAppAchieveLevel error", e);
        }
        return null;

    }

    /**
     * 广告按钮点击事件
     */
    public static SolarEvent createAppAdButtonClickEvent(AdButtonClickEventModel appAdButtonClickModel) {
        if (appAdButtonClickModel == null) {
            Logger.debug(TAG, "createSolarEngineEventAppAdButtonClick: appAdButtonClickModel is null");
            return null;
        }
        SolarEvent event;
        try {
            event = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_APP_AD_BUTTON_CLICK, 3, new NormalEventTracker(), 1);
            event.setCustomProperties(appAdButtonClickModel.getCustomProperties());
            // This builder sets the custom properties before the filtered event properties, while
            // most of the similar builders set them after.
            JSONObject properties = TrackerUtils.filterAllowedKeys(appAdButtonClickModel.getProperties());
            event.setEventProperties(properties);
            Logger.debug(TAG, "createSolarEngineEventAppAdButtonClick: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventAppAdButtonClick error", e);
        }
        return null;
    }

    /**
     * 广告结束播放事件
     */
    public static SolarEvent createAppAdShowEndEvent(AdShowEndEventModel appAdShowEndModel) {
        if (appAdShowEndModel == null) {
            Logger.debug(TAG, "createSolarEngineEventAppAdShowEnd: appAdShowEndModel is null");
            return null;
        }
        SolarEvent event;
        try {
            event = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_APP_AD_SHOW_END, 3, new NormalEventTracker(), 1);
            JSONObject properties = TrackerUtils.filterAllowedKeys(appAdShowEndModel.getProperties());
            event.setEventProperties(properties);
            event.setCustomProperties(appAdShowEndModel.getCustomProperties());
            Logger.debug(TAG, "createSolarEngineEventAppAdShowEnd: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventAppAdShowEnd error", e);
        }
        return null;
    }

    /**
     * 广告开始展示事件
     */
    public static SolarEvent createAppAdShowStartEvent(AdShowStartEventModel appAdShowStartModel) {
        if (appAdShowStartModel == null) {
            Logger.debug(TAG, "createSolarEngineEventAppAdShowStart: appAdShowStartModel is null");
            return null;
        }
        SolarEvent event;
        try {
            event = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_APP_AD_SHOW_START, 3, new NormalEventTracker(), 1);
            JSONObject properties = TrackerUtils.filterAllowedKeys(appAdShowStartModel.getProperties());
            event.setEventProperties(properties);
            event.setCustomProperties(appAdShowStartModel.getCustomProperties());
            Logger.debug(TAG, "createSolarEngineEventAppAdShowStart: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventAppAdShowStart error", e);
        }
        return null;
    }

    /**
     * 创建App点击事件
     */
    public static SolarEvent createAppClickEvent(ViewEventModel seAppClickModel, boolean isCrash) {
        if (seAppClickModel == null) {
            Logger.debug(TAG, "createSolarEngineEventAppClick: seAppClickModel is null");
            return null;
        }
        View view;
        SolarEvent event;
        try {
            // A model without a view returns null before any event is created.
            view = seAppClickModel.getView();
            if (view == null) {
                return null;
            }

            // A click recorded during a crash gets event type code 2 instead of 3, the same split as
            // screen views.
            event = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_CLICK, isCrash ? 2 : 3, new NormalEventTracker(), 1);
            event.setCustomProperties(seAppClickModel.getCustomProperties());

            // A String stored in the view's se_custom_click_id tag takes precedence over the
            // derived element id. A tag of any other type makes this cast throw, and the outer
            // catch turns that into null.
            String customClickId = (String) view.getTag(R.id.se_custom_click_id);
            if (ObjectUtils.isNotEmpty(customClickId)) {
                event.putEventProperty("_element_id", customClickId);
            } else {
                // The derived-id lookup has its own catch, so a failure there drops only
                // _element_id and not the event.
                try {
                    String elementId = ViewElementHelper.getElementId(view);
                    if (!ObjectUtils.isEmpty(elementId)) {
                        event.putEventProperty("_element_id", elementId);
                    }
                } catch (Exception e) {
                    // 获取元素 id 失败时忽略
                }
            }

            // getElementInfo is outside the inner try, so a failure there loses the whole event;
            // first is the content and second the type, and each is added only when non-empty.
            Pair<String, String> elementInfo = ViewElementHelper.getElementInfo(view);
            String elementContent = elementInfo.first;
            if (!ObjectUtils.isEmpty(elementContent)) {
                event.putEventProperty("_element_content", elementContent);
            }
            String elementType = elementInfo.second;
            if (!ObjectUtils.isEmpty(elementType)) {
                event.putEventProperty("_element_type", elementType);
            }
            Logger.debug(TAG, "createSolarEngineEventAppClick: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventAppClick error", e);
        }
        return null;
    }

    /**
     * 消耗金币事件
     */
    public static SolarEvent createCostCoinsEvent(CostCoinsEventModel appCostCoinsModel) {
        if (appCostCoinsModel == null) {
            Logger.debug(TAG, "createSolarEngineEventAppCostCoins: appCostCoinsModel is null");
            return null;
        }
        SolarEvent event;
        try {
            event = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_APP_COST_COINS, 3, new NormalEventTracker(), 1);
            JSONObject properties = TrackerUtils.filterAllowedKeys(appCostCoinsModel.getProperties());
            event.setEventProperties(properties);
            event.setCustomProperties(appCostCoinsModel.getCustomProperties());
            Logger.debug(TAG, "createSolarEngineEventAppCostCoins: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventAppCostCoins error", e);
        }
        return null;

    }

    /**
     * 创建App结束事件
     */
    public static SolarEvent createAppEndEvent() {
        SolarEvent event;
        try {
            // App end uses code 1, like install and start, but status 0; it is the only builder
            // here that passes 0.
            event = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_QUIT, 1, new NormalEventTracker(), 0);
            // Properties registered for the AppEnd lifecycle are merged into the custom properties
            // when they exist.
            EventProperty lifecycleProperty = SdkCore.getInstance().getPageTracker().getLifecycleProperty(AppLifecycleType.AppEnd);
            if (lifecycleProperty != null) {
                JSONObject customProperty = lifecycleProperty.load();
                SolarEngineUtils.mergeProperties(
                        SolarEngineUtils.PropertyType.CUSTOM_PROPERTY, event, customProperty);
            }
            Logger.debug(TAG, "createSolarEngineEventAppEnd: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventAppEnd error", e);
        }
        return null;

    }

    /**
     * 玩法结束事件
     */
    public static SolarEvent createEndPlayEvent(EndPlayModel appEndPlayModel) {
        if (appEndPlayModel == null) {
            Logger.debug(TAG, "createSolarEngineEventAppEndPlay: appEndPlayModel is null");
            return null;
        }
        SolarEvent solarEvent;
        try {
            solarEvent = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_APP_END_PLAY, 3, new NormalEventTracker(), 1);
            // Same filter-then-custom pattern as createAchieveLevelEvent.
            JSONObject properties = TrackerUtils.filterAllowedKeys(appEndPlayModel.getProperties());
            solarEvent.setEventProperties(properties);
            solarEvent.setCustomProperties(appEndPlayModel.getCustomProperties());
            Logger.debug(TAG, "createSolarEngineEventAppEndPlay: " + solarEvent);
            return solarEvent;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventAppEndPlay error", e);
        }
        return null;

    }

    /**
     * 游戏初始信息事件
     */
    public static SolarEvent createGameInitInfoEvent(GameInitInfoModel appGameInitInfoModel) {
        if (appGameInitInfoModel == null) {
            Logger.debug(TAG, "createSolarEngineEventAppGameInitInfo: appGameInitInfoModel is null");
            return null;
        }
        SolarEvent event;
        try {
            event = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_APP_GAME_INIT_INFO, 3, new NormalEventTracker(), 1);
            JSONObject properties = TrackerUtils.filterAllowedKeys(appGameInitInfoModel.getProperties());
            event.setEventProperties(properties);
            event.setCustomProperties(appGameInitInfoModel.getCustomProperties());
            Logger.debug(TAG, "createSolarEngineEventAppGameInitInfo: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventAppGameInitInfo error", e);
        }
        return null;
    }

    /**
     * 获得金币事件
     */
    public static SolarEvent createGetCoinsEvent(GetCoinsModel appGetCoinsModel) {
        if (appGetCoinsModel == null) {
            Logger.debug(TAG, "createSolarEngineEventAppGetCoins: appGetCoinsModel is null");
            return null;
        }
        SolarEvent event;
        try {
            event = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_APP_GET_COINS, 3, new NormalEventTracker(), 1);
            JSONObject properties = TrackerUtils.filterAllowedKeys(appGetCoinsModel.getProperties());
            event.setEventProperties(properties);
            event.setCustomProperties(appGetCoinsModel.getCustomProperties());
            Logger.debug(TAG, "createSolarEngineEventAppGetCoins: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventAppGetCoins error", e);
        }
        return null;
    }

    /**
     * 创建App唤醒事件
     */
    public static SolarEvent createReEngagementEvent(AdInfoModel seAppReEngagementModel) {
        if (seAppReEngagementModel == null) {
            Logger.debug(TAG, "createSolarEngineEventAppReEngagement: seAppReEngagementModel is null");
            return null;
        }
        SolarEvent event;
        try {
            event = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_APP_RE_ENGAGEMENT, 3, new NormalEventTracker(), 1);
            event.setCustomProperties(seAppReEngagementModel.getCustomProperties());
            // The fields are read directly instead of through getters, and each is added only when
            // non-empty, so a missing value leaves no key rather than the empty string most
            // builders above write.
            String network = seAppReEngagementModel.adNetwork;
            if (ObjectUtils.isNotEmpty(network)) {
                event.putEventProperty("_sedp_link", network);
            }
            String adId = seAppReEngagementModel.adId;
            if (ObjectUtils.isNotEmpty(adId)) {
                event.putEventProperty("_turl_id", adId);
            }
            String adPlacement = seAppReEngagementModel.adPlacement;
            if (ObjectUtils.isNotEmpty(adPlacement)) {
                event.putEventProperty("_se_from", adPlacement);
            }
            String adName = seAppReEngagementModel.adName;
            if (ObjectUtils.isNotEmpty(adName)) {
                event.putEventProperty("_deeplink_url", adName);
            }
            Logger.debug(TAG, "createSolarEngineEventAppReEngagement: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventAppReEngagement error", e);
        }
        return null;
    }

    /**
     * 创建App启动事件
     */
    public static SolarEvent createAppStartEvent() {
        SolarEvent event;
        try {
            // Start uses code 1, status 1, and merges properties registered for the AppStart
            // lifecycle into the custom properties.
            event = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_START, 1, new NormalEventTracker(), 1);
            EventProperty lifecycleProperty = SdkCore.getInstance().getPageTracker().getLifecycleProperty(AppLifecycleType.AppStart);
            if (lifecycleProperty != null) {
                JSONObject customProperty = lifecycleProperty.load();
                SolarEngineUtils.mergeProperties(
                        SolarEngineUtils.PropertyType.CUSTOM_PROPERTY, event, customProperty);
            }
            Logger.debug(TAG, "createSolarEngineEventAppStart: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventAppStart error", e);
        }
        return null;
    }

    /**
     * 玩法开始事件
     */
    public static SolarEvent createStartPlayEvent(StartPlayModel appStartPlayModel) {
        if (appStartPlayModel == null) {
            Logger.debug(TAG, "createSolarEngineEventAppStartPlay: appStartPlayModel is null");
            return null;
        }
        SolarEvent event;
        try {
            event = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_APP_START_PLAY, 3, new NormalEventTracker(), 1);
            JSONObject properties = TrackerUtils.filterAllowedKeys(appStartPlayModel.getProperties());
            event.setEventProperties(properties);
            event.setCustomProperties(appStartPlayModel.getCustomProperties());
            Logger.debug(TAG, "createSolarEngineEventAppStartPlay: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventAppStartPlay error", e);
        }
        return null;

    }

    /**
     * 角色升级事件
     */
    public static SolarEvent createUpdateLevelEvent(UpdateLevelModel appUpdateLevelModel) {
        if (appUpdateLevelModel == null) {
            Logger.debug(TAG, "createSolarEngineEventAppUpdateLevel: appUpdateLevelModel is null");
            return null;
        }
        SolarEvent event;
        try {
            // Any exception after createBaseEvent yields null, and the log count it took stays
            // used.
            event = createBaseEvent(TrackEventType.TRACK_EVENT_TYPE_APP_UPDATE_LEVEL, 3, new NormalEventTracker(), 1);
            JSONObject properties = TrackerUtils.filterAllowedKeys(appUpdateLevelModel.getProperties());
            event.setEventProperties(properties);
            event.setCustomProperties(appUpdateLevelModel.getCustomProperties());
            Logger.debug(TAG, "createSolarEngineEventAppUpdateLevel: " + event);
            return event;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createSolarEngineEventAppUpdateLevel error", e);
        }
        return null;

    }


}
