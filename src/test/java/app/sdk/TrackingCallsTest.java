/*
 * Exercises SolarEngine's public tracking calls after a start against a local SdkServer, and reads
 * the events back from the request bodies. Each test calls start, which waits for status 0 and the
 * install_report gate, then makes its calls. sent picks the nth event of a name and asks for an
 * immediate upload on every poll. props and custom split an event into the SDK's fields under
 * "properties" and the caller's under "custom_properties". restartWith starts the SDK again within
 * one test: stored values survive, and the server keeps every request it has received so far.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.Button;
import android.widget.RatingBar;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedSystemClock;

import analytics.events.AchieveLevelEventModel;
import analytics.events.AdButtonClickEventModel;
import analytics.events.AdImpressionEvent;
import analytics.events.AdShowEndEventModel;
import analytics.events.AdShowStartEventModel;
import analytics.events.AppAttributesEventModel;
import analytics.events.AppLifecycleType;
import analytics.events.CostCoinsEventModel;
import analytics.events.EndPlayModel;
import analytics.events.GameInitInfoModel;
import analytics.events.GetCoinsModel;
import analytics.events.LoginEvent;
import analytics.events.OrderEvent;
import analytics.events.PurchaseEvent;
import analytics.events.RegisterEvent;
import analytics.events.StartPlayModel;
import analytics.events.TrackEventWithExtras;
import analytics.events.UpdateLevelModel;
import app.track.DeleteMode;
import app.track.TrackEvent;
import app.track.TrackEventType;
import app.tracking3.SdkCore;
import app.wrapper.WrapperOnRatingBarChangeListener;
import autotrack.AutoTrackEventData;
import autotrack.AutoTrackManager;
import config.UrlConfig;
import sdk.event.GameResult;
import settings.SettingManager;

/** Each family of SolarEngine's tracking calls, made as an app makes them, read at the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackingCallsTest {
    /**
     * reset never touches SolarEngine, so this one instance serves every start in a test, restarts
     * included.
     */
    private final SolarEngine se = SolarEngine.getInstance();
    private Application app;
    @Rule
    public final SdkTestSupport.ServerRule sdk = new SdkTestSupport.ServerRule();

    /** A screen that names its view-screen event and gives it properties. */
    public static class HomeActivity extends Activity implements AutoTrackEventData {
        @Override
        public String getEventName() {
            return "home";
        }

        @Override
        public JSONObject getProperties() {
            return new JSONObject(Map.of("section", "main"));
        }
    }

    @Before
    public void setUp() throws Exception {
        // Every test begins with auto-tracking off; autoTrackSwitchesIgnoreListsAndViewMarks turns
        // the parts it checks back on.
        AutoTrackManager.getInstance().disableAll();
        app = RuntimeEnvironment.getApplication();
    }

    private void start() {
        start(SdkTestSupport.config(sdk.server));
    }

    private void start(SolarEngineConfig config) {
        assertEquals(0, SdkTestSupport.start(config));
        // Other events wait until the install event has been reported.
        SdkTestSupport.await(() -> SdkCore.getInstance().getEventDispatcher().getDependency("install_report").isReady());
    }

    /** The first event of the name at the stand-in, waited for while uploads are asked for. */
    private JSONObject sent(String name) {
        return sent(name, 1);
    }

    /** The nth event of the name at the stand-in. */
    private JSONObject sent(String name, int nth) {
        // An upload is asked for on every poll, because stored events otherwise wait for their
        // batch.
        SdkTestSupport.await(() -> {
            se.reportEventImmediately();
            return SdkTestSupport.events(sdk.server, name).size() >= nth;
        });
        // nth counts from 1 in arrival order across all request bodies, so events from earlier
        // requests come first.
        return SdkTestSupport.events(sdk.server, name).get(nth - 1);
    }

    private static JSONObject props(JSONObject event) {
        // optJSONObject gives null when the block is missing, so the caller's next get fails with
        // a NullPointerException.
        return event.optJSONObject("properties");
    }

    private static JSONObject custom(JSONObject event) {
        return event.optJSONObject("custom_properties");
    }

    /** Lets Robolectric's clock, which SDK durations read, move on. */
    private static void pass(long ms) {
        // idleFor moves Robolectric's clock by ms and runs the main-looper tasks due in that time;
        // SDK durations that read this clock move with it.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void theReadmeExampleAndACallMadeBeforeInitializeReachTheServer() {
        // Tracked before startSdk and initialize; the last check shows it still goes out, carrying
        // the key of the start that follows.
        se.trackCustomEvent("early", null);

        // The README's example.
        String domain = "http://127.0.0.1:" + sdk.server.getPort() + "/";
        SolarEngineConfig config = new SolarEngineConfig.SolarEngineConfigBuilder()
                .setCustomDomain(new UrlConfig(true, domain, domain, null, null, null))
                .build();
        SolarEngine.getInstance().startSdk(app, "your-app-key");
        // The listener tracks and uploads only on status 0, so after a failed start
        // "vpn_connected" never goes out and the wait below times out.
        SolarEngine.getInstance().initializeWithConfigAndCallback(app, "your-app-key", config, code -> {
            if (code == 0) {
                SolarEngine.getInstance().trackCustomEvent("vpn_connected", new JSONObject(Map.of("node", "n1")));
                SolarEngine.getInstance().reportEventImmediately();
            }
        });

        assertEquals("n1", custom(sent("vpn_connected")).optString("node"));
        assertEquals("your-app-key", sent("early").optString("_appkey"));
    }

    @Test
    public void identityCallsChangeWhatLaterEventsCarry() {
        start();
        // The account and visitor ids are read back both from the getters and from the next event.
        se.login("acc-1");
        se.setVisitorId("vis-1");
        assertEquals("acc-1", se.getAccountId());
        assertEquals("vis-1", se.getVisitorId());
        se.trackCustomEvent("signed_in", null);
        JSONObject event = sent("signed_in");
        assertEquals("acc-1", event.optString("_account_id"));
        assertEquals("vis-1", event.optString("_visitor_id"));
        // _distinct_id must equal what getDistinctId reports at that point.
        assertEquals(se.getDistinctId(), event.optString("_distinct_id"));

        // After logout the getter returns an empty string, while events leave _account_id out
        // entirely.
        se.logout();
        assertEquals("", se.getAccountId());
        se.trackCustomEvent("signed_out", null);
        assertFalse(sent("signed_out").has("_account_id"));
    }

    @Test
    public void userPropertyCallsSendUserSetEvents() throws Exception {
        start();
        // Each call goes out as its own event, named after the call, with the given values in
        // custom_properties.
        se.userInit(new JSONObject().put("level", 1));
        se.userUpdate(new JSONObject().put("level", 2));
        se.userAdd(new JSONObject().put("coins", 5));
        se.userAppend(new JSONObject().put("tags", new JSONArray().put("vip")));
        se.userUnset("level");
        se.userDelete(DeleteMode.DELETE_BY_ACCOUNTID);
        assertEquals(1, custom(sent("userInit")).getInt("level"));
        assertEquals(2, custom(sent("userUpdate")).getInt("level"));
        assertEquals(5, custom(sent("userAdd")).getInt("coins"));
        assertEquals("vip", custom(sent("userAppend")).getJSONArray("tags").getString(0));
        // userUnset sends the key with an empty string as its value.
        assertEquals("", custom(sent("userUnset")).getString("level"));
        // The delete goes out as userDeleteByAccountId with _type "userset".
        assertEquals("userset", sent("userDeleteByAccountId").getString("_type"));
    }

    /** A new process whose app calls `calls` between startSdk and initialize. */
    private void restartWith(Runnable calls) {
        // reset drops the SDK objects but leaves the app's stored state, so calls runs between a
        // new startSdk and the initialize that start makes.
        SdkTestSupport.reset();
        se.startSdk(app, "key");
        calls.run();
        start();
    }

    @Test
    public void superPropertiesGoIntoLaterEventsAndCallsBeforeTheStoredOnesAreReadKeepThem() {
        start();
        // plan and seats are stored here and checked after the restarts below.
        se.setSuperString(app, "plan", "pro");
        se.setSuperInt(app, "tier", 2);
        se.setSuperLong(app, "seats", 3);
        se.trackCustomEvent("with_super", null);
        assertEquals(2, custom(sent("with_super")).optInt("tier"));

        // setSuperBoolean runs after startSdk but before initialize. The next event must still
        // hold plan and seats as well as trial, so the early call adds to the stored set instead
        // of replacing it.
        restartWith(() -> se.setSuperBoolean(app, "trial", true));
        // The server keeps every earlier request, so each phase tracks a new event name to make
        // sent find that phase's event.
        se.trackCustomEvent("set_first", null);
        JSONObject properties = custom(sent("set_first"));
        assertEquals("pro|3|true", properties.optString("plan") + "|" + properties.optLong("seats") + "|" + properties.optBoolean("trial"));

        // Unsetting tier before initialize must remove it while plan stays.
        restartWith(() -> se.unsetSuperProperty(app, "tier"));
        se.trackCustomEvent("unset_first", null);
        assertEquals("pro|false", custom(sent("unset_first")).optString("plan") + "|" + custom(sent("unset_first")).has("tier"));

        // Clearing before initialize must leave none of the stored keys.
        restartWith(() -> se.clearSuperProperties(app));
        se.trackCustomEvent("cleared", null);
        assertFalse(custom(sent("cleared")).has("plan"));
    }

    @Test
    public void presetPropertiesAreReadAndTheSetOnesGoIntoAppStart() throws Exception {
        start();
        // The preset properties hold the app key used by start and the current distinct id.
        JSONObject preset = se.getPresetProperties();
        assertEquals("key", preset.getString("_appkey"));
        assertEquals(se.getDistinctId(), preset.getString("_distinct_id"));
        se.setPresetEventProperties(AppLifecycleType.AppStart, new JSONObject().put("source", "push"));
        // Building and starting an Activity sends _appStart even with auto-tracking off, and it
        // carries the properties set for AppStart.
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals("push", custom(sent("_appStart")).getString("source"));
    }

    @Test
    public void customEventsAndAFirstEventSentOncePerCheckId() throws Exception {
        start();
        // Of the pre-data object only _pay_amount is kept in properties; _other is dropped.
        se.trackCustomEventWithPreData("checkout", new JSONObject().put("cart", 3),
                new JSONObject().put("_pay_amount", 9.9).put("_other", 1));
        // The older TrackEvent call with the custom event type puts its last argument into
        // custom_properties.
        se.trackEvent(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_CUSTOM_EVENT, "legacy", null, null,
                new JSONObject().put("kept", 1)));
        RegisterEvent register = new RegisterEvent();
        // For a model with a fixed event name, _appReg here, setEventName supplies the first-event
        // check id, not the name that is sent.
        register.setEventName("check-1");
        register.setRegisterMethod("mail");
        se.trackFirstEvent(register);
        // The repeat has the same check id and must not produce a second _appReg; the count at the
        // end of the test checks this.
        se.trackFirstEvent(register);
        TrackEventWithExtras tutorial = new TrackEventWithExtras();
        tutorial.setEventName("tutorial_done");
        // A TrackEventWithExtras goes out under its own name, which also serves as its check id.
        se.trackFirstEvent(tutorial);

        JSONObject checkout = sent("checkout");
        assertEquals(3, custom(checkout).getInt("cart"));
        assertEquals(9.9, props(checkout).getDouble("_pay_amount"), 0);
        assertFalse(props(checkout).has("_other"));
        assertEquals(1, custom(sent("legacy")).getInt("kept"));
        JSONObject first = sent("_appReg");
        assertEquals("check-1", first.getString("_first_event_check_id"));
        assertEquals("mail", props(first).getString("_reg_type"));
        assertEquals("tutorial_done", sent("tutorial_done").getString("_first_event_check_id"));
        se.trackCustomEvent("after", null);
        se.trackCustomEvent("after", null);
        // only the first event of a name goes out as its first time
        assertNotEquals(props(sent("after")).getBoolean("_is_first_time"), props(sent("after", 2)).getBoolean("_is_first_time"));
        // The pause lets a second _appReg, had one been sent, reach the server before the count.
        Thread.sleep(500);
        assertEquals(1, SdkTestSupport.events(sdk.server, "_appReg").size());
    }

    @Test
    public void firstEventModelsPutEachFieldUnderItsOwnKey() throws Exception {
        start();
        // Each model goes out under its fixed name with every field under its own key; fields left
        // unset come out as empty strings.
        OrderEvent order = new OrderEvent();
        order.setOrderId("o-1");
        order.setCurrency("USD");
        order.setAmount(4.5);
        order.setPaymentChannel("card");
        se.trackFirstEvent(order);
        PurchaseEvent purchase = new PurchaseEvent();
        purchase.setOrderId("p-1");
        purchase.setCurrency("EUR");
        purchase.setPaymentChannel("paypal");
        purchase.setProductId("sku-1");
        purchase.setUserId("user-1");
        se.trackFirstEvent(purchase);
        AdImpressionEvent impression = new AdImpressionEvent();
        impression.setAdNetwork("admob");
        impression.setAdId("ad-1");
        impression.setAdRevenue(0.5);
        se.trackFirstEvent(impression);
        LoginEvent login = new LoginEvent();
        login.setLoginMethod("phone");
        login.setAccountId("acc-1");
        se.trackFirstEvent(login);
        AppAttributesEventModel attributes = new AppAttributesEventModel();
        attributes.setInstallId("install-1");
        se.trackFirstEvent(attributes);

        JSONObject o = props(sent("_appOrder"));
        assertEquals("o-1|USD|card", o.getString("_order_id") + "|" + o.getString("_currency_type") + "|" + o.getString("_pay_type"));
        JSONObject p = props(sent("_appPur"));
        assertEquals("p-1|EUR|paypal|sku-1|", p.getString("_order_id") + "|" + p.getString("_currency_type") + "|"
                + p.getString("_pay_type") + "|" + p.getString("_product_id") + "|" + p.getString("_fail_reason"));
        JSONObject i = props(sent("_appImp"));
        // The impression's revenue is reported under _ad_ecpm.
        assertEquals("admob|ad-1|0.5", i.getString("_ad_platform") + "|" + i.getString("_ad_id") + "|" + i.getDouble("_ad_ecpm"));
        assertEquals("phone|", props(sent("_appLogin")).getString("_login_type") + "|" + props(sent("_appLogin")).getString("_status"));
        assertEquals("", props(sent("_appAttr")).getString("_adnetwork"));
    }

    @Test
    public void revenueEventsCarryTheirOrder() throws Exception {
        start();
        // The first, second and seventh arguments come back as _order_id, _pay_amount and
        // _product_num, and the last object goes into custom_properties.
        se.trackPurchaseDetailed("p-2", 9.5, "CNY", "alipay", "sku-2", "Pro", 2, 1, "", new JSONObject().put("coupon", "x"));
        // The fifth argument of trackOrder is sent as _status.
        se.trackOrder("o-2", 1.5, "EUR", "card", "paid", null);
        JSONObject purchase = sent("_appPur");
        assertEquals("p-2", props(purchase).getString("_order_id"));
        assertEquals(9.5, props(purchase).getDouble("_pay_amount"), 0);
        assertEquals(2, props(purchase).getInt("_product_num"));
        assertEquals("x", custom(purchase).getString("coupon"));
        assertEquals("paid", props(sent("_appOrder")).getString("_status"));
    }

    @Test
    public void adEventsAndTheShownDuration() throws Exception {
        start();
        // The fifth argument of trackAdImpressionDetailed is sent as _ad_id, and the third
        // argument of trackAdClickDetailed as _ad_type.
        se.trackAdImpressionDetailed("admob", "max", 1, "app-1", "unit-1", 2.5, "USD", true, null);
        se.trackAdClickDetailed("admob", "max", 2, "unit-2", null);
        se.trackAppAdShowStart(new AdShowStartEventModel.AdShowStartPropertiesBuilder().setAdUniqueId("show-1").setAdType(1).build());
        // Show start and end share the unique id "show-1", and 600 ms pass on Robolectric's clock
        // between them, so _ad_show_time must be at least 600.
        pass(600);
        se.trackAppAdShowEnd(new AdShowEndEventModel.AdShowEndPropertiesBuilder().setAdUniqueId("show-1").setAdType(1)
                .setGameResult(GameResult.SUCCESS).build());
        se.trackAppAdButtonClick(new AdButtonClickEventModel.AdButtonClickPropertiesBuilder().setAdPosition("menu").build());
        assertEquals("unit-1", props(sent("_appImp")).getString("_ad_id"));
        assertEquals(2, props(sent("_appClick")).getInt("_ad_type"));
        assertEquals(1, props(sent("_appAdShowStart")).getInt("_ad_type"));
        assertTrue(props(sent("_appAdShowEnd")).getLong("_ad_show_time") >= 600);
        assertEquals("menu", props(sent("_appAdButtonClick")).getString("_ad_position"));
    }

    @Test
    public void gameEvents() throws Exception {
        start();
        se.trackAppStartPlay(new StartPlayModel.PropertiesBuilder().setEctypeName("e1").build());
        // GameResult.SUCCESS is sent as the string "success".
        se.trackAppEndPlay(new EndPlayModel.PropertiesBuilder().setEctypeName("e1").setResult(GameResult.SUCCESS).build());
        se.trackAppUpdateLevel(new UpdateLevelModel.PropertiesBuilder().setAfterUpgrade(2).build());
        se.trackAppAchieveLevel(new AchieveLevelEventModel.AchieveLevelEventBuilder().setStageNumber(4).build());
        se.trackAppGetCoins(new GetCoinsModel.PropertiesBuilder().setCoinNum(10).build());
        se.trackAppCostCoins(new CostCoinsEventModel.CostCoinsPropertiesBuilder().setCoinNum(3).build());
        se.trackAppGameInitInfo(new GameInitInfoModel.PropertiesBuilder().setLevel(5).build());
        assertEquals("e1", props(sent("_appStartPlay")).getString("_ectype_name"));
        assertEquals("success", props(sent("_appEndPlay")).getString("_result"));
        assertEquals(2, props(sent("_appUpdateLevel")).getInt("_after_upgrade"));
        assertEquals(4, props(sent("_appAchieveLevel")).getInt("_stage_number"));
        assertEquals(10, props(sent("_appGetCoins")).getInt("_coin_num"));
        assertEquals(3, props(sent("_appCostCoins")).getInt("_coin_num"));
        assertEquals(5, props(sent("_appGameInitInfo")).getInt("_level"));
    }

    @Test
    public void loginAndRegisterEvents() throws Exception {
        start();
        // The second argument of each call is sent as _status.
        se.trackAppLogin("phone", "success", null);
        se.trackAppRegister("mail", "failed", null);
        assertEquals("phone|success", props(sent("_appLogin")).getString("_login_type") + "|" + props(sent("_appLogin")).getString("_status"));
        assertEquals("mail|failed", props(sent("_appReg")).getString("_reg_type") + "|" + props(sent("_appReg")).getString("_status"));
    }

    @Test
    public void screenViewsNameTheirReferrerAndClicksTheirView() throws Exception {
        start();
        // The first view is of HomeActivity, so its section property lands in custom_properties.
        se.trackAppViewScreen(Robolectric.buildActivity(HomeActivity.class).setup().get(), null);
        assertEquals("main", custom(sent("_appViewScreen")).getString("section"));
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // The second view is of a plain Activity: its page name is the class name, and its
        // referrer is the previous screen's event name, "home".
        se.trackAppViewScreen(other, new JSONObject().put("from", "menu"));
        JSONObject second = sent("_appViewScreen", 2);
        assertEquals("android.app.Activity", props(second).getString("_page_name"));
        assertEquals("home", props(second).getString("_referrer_name"));
        assertEquals("menu", custom(second).getString("from"));

        // setViewId supplies _element_id, and the button's text supplies _element_content.
        Button button = new Button(other);
        button.setText("Connect");
        se.setViewId(button, "connect_button");
        se.trackAppClick(button, new JSONObject().put("screen", "main"));
        JSONObject click = sent("_applicationClick");
        assertEquals("connect_button", props(click).getString("_element_id"));
        assertEquals("Connect", props(click).getString("_element_content"));
        assertEquals("main", custom(click).getString("screen"));
    }

    @Test
    public void abTestShunt() throws Exception {
        start();
        // The arguments come back as _experiment_id, _experiment_group_id and _experiment_status.
        se.trackAbTestShunt("exp-1", "group-2", 1);
        JSONObject shunt = props(sent("_abtesting_shunt"));
        assertEquals("exp-1|group-2|1", shunt.getString("_experiment_id") + "|" + shunt.getString("_experiment_group_id")
                + "|" + shunt.getInt("_experiment_status"));
    }

    @Test
    public void timerEventsCarryTheirDuration() throws Exception {
        start();
        // Durations that span real Thread.sleep pauses must be at least the time slept.
        se.eventStart("download");
        Thread.sleep(500);
        se.eventFinish("download", new JSONObject().put("size", 7));
        // Timing starts when the event is created, so the 300 ms sleep before trackTimerEvent
        // counts toward its _duration.
        TrackEvent upload = se.createTimerEvent("upload", null);
        Thread.sleep(300);
        se.trackTimerEvent(upload);
        // The device restarts between start and finish: its time since boot begins again.
        se.eventStart("across_reboot");
        ShadowPausedSystemClock.reset();
        Thread.sleep(100);
        se.eventFinish("across_reboot", null);
        assertTrue(props(sent("download")).getLong("_duration") >= 500);
        assertEquals(7, custom(sent("download")).getInt("size"));
        assertTrue(props(sent("upload")).getLong("_duration") >= 300);
        // Even across the clock reset, the event must keep a _duration of at least the 100 ms
        // slept after it.
        assertTrue(props(sent("across_reboot")).getLong("_duration") >= 100);
    }

    @Test
    public void timerCallsRefuseAnEmptyNameAndAFinishWithoutStartHasNoDuration() throws Exception {
        start();
        // An empty name is refused by both calls, so no event with that name ever reaches the
        // server.
        se.eventStart("");
        se.eventFinish("", null);
        // A finish with no start still sends the event, only without _duration.
        se.eventFinish("never_started", null);
        assertFalse(props(sent("never_started")).has("_duration"));
        // Sleep, upload and sleep again give any empty-named event that was queued every chance to
        // arrive before the count.
        Thread.sleep(500);
        se.reportEventImmediately();
        Thread.sleep(500);
        assertEquals(0, SdkTestSupport.events(sdk.server, "").size());
    }

    /** Waits on the real clock only: Robolectric's stays, so the SDK's 5 s report timer does not fire. */
    private static void awaitReal(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart, about 5 s in all, and never idles the looper; a
        // condition still false at the end fails through assertTrue.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void reportEventImmediatelySendsAStoredEventWithoutWaitingForItsBatch() throws Exception {
        start();
        se.trackCustomEvent("now", null);
        // The event is first seen stored with status "1".
        awaitReal(() -> SdkTestSupport.stored("now", "1").size() == 1);
        // While Robolectric's clock stands still nothing is uploaded; only the explicit call below
        // sends the event.
        Thread.sleep(500);
        assertEquals(0, SdkTestSupport.events(sdk.server, "now").size());
        se.reportEventImmediately();
        awaitReal(() -> SdkTestSupport.events(sdk.server, "now").size() == 1);
    }

    @Test
    public void reportEventImmediatelySendsNothingWhileTheSettingsSwitchReportingOff() throws Exception {
        // The settings switch is in place before the start, and SdkTestSupport.start is called
        // directly, so no install_report wait is made.
        SettingManager.getInstance().settingsJson = new JSONObject().put("disableReportEvent", true);
        assertEquals(0, SdkTestSupport.start(SdkTestSupport.config(sdk.server)));
        se.trackCustomEvent("off", null);
        se.reportEventImmediately();
        // The sleep gives any upload time to arrive, and none may.
        Thread.sleep(500);
        assertEquals(0, SdkTestSupport.events(sdk.server, "off").size());
    }

    @Test
    public void autoTrackSwitchesIgnoreListsAndViewMarks() throws Exception {
        start();
        // Only the plain Activity is tracked. HomeActivity is ignored while view tracking is on,
        // and after it is restored, tracking is already off.
        se.enableAutoTrackApViewScreen();
        se.ignoreAutoTrackActivity(HomeActivity.class);
        Robolectric.buildActivity(HomeActivity.class).setup();
        Robolectric.buildActivity(Activity.class).setup();
        se.restoreAutoTrackActivity(HomeActivity.class);
        se.disableAutoTrackApViewScreen();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals("android.app.Activity", props(sent("_appViewScreen")).getString("_page_name"));

        se.enableAutoTrackAppClickEvents();
        // A RatingBar change made through WrapperOnRatingBarChangeListener counts as a click. Only
        // the first of the three changes is tracked: the second is on an ignored view, and the
        // third comes after click tracking is off.
        RatingBar bar = new RatingBar(app);
        se.setViewProperties(bar, new JSONObject().put("place", "rating"));
        WrapperOnRatingBarChangeListener listener = new WrapperOnRatingBarChangeListener((b, rating, fromUser) -> { });
        listener.onRatingChanged(bar, 4, true);
        se.ignoreView(bar);
        listener.onRatingChanged(bar, 4, true);
        se.disableAutoTrackAppClick();
        se.restoreView(bar);
        listener.onRatingChanged(bar, 4, true);
        assertEquals("rating", custom(sent("_applicationClick")).getString("place"));
        // Sleep, upload and sleep again, so any extra event would arrive before the checks for
        // exactly one of each.
        Thread.sleep(500);
        se.reportEventImmediately();
        Thread.sleep(500);
        assertEquals(1, SdkTestSupport.events(sdk.server, "_appViewScreen").size());
        assertEquals(1, SdkTestSupport.events(sdk.server, "_applicationClick").size());
    }

    @Test
    public void theGdprSwitchKeepsDeviceIdsOutAndConsentFlagsAreSentAsConfigured() {
        // Only the custom domain is copied from the usual config, and ad user data is switched on.
        start(new SolarEngineConfig.SolarEngineConfigBuilder()
                .setCustomDomain(SdkTestSupport.config(sdk.server).getCustomDomain()).setAdUserDataEnabled(true).build());
        se.setGaid("gaid-1");
        se.trackCustomEvent("with_ids", null);
        JSONObject withIds = sent("with_ids");
        // Before the GDPR switch the set _gaid is sent; ad personalization was never enabled, so
        // it reads false.
        assertEquals("gaid-1", withIds.optString("_gaid"));
        assertTrue(props(withIds).optBoolean("_ad_user_data_enabled"));
        assertFalse(props(withIds).optBoolean("_ad_personalization_enabled"));

        // With the GDPR area on, later events leave out _gaid and carry _isGDPRArea true.
        se.setGdprArea(true);
        se.trackCustomEvent("without_ids", null);
        JSONObject withoutIds = sent("without_ids");
        assertFalse(withoutIds.has("_gaid"));
        assertTrue(props(withoutIds).optBoolean("_isGDPRArea"));
    }

    @Test
    public void channelAndSdkSourceAreCarried() throws Exception {
        start();
        // setChannel shows up at once in the preset properties.
        se.setChannel("store-a");
        assertEquals("store-a", se.getPresetProperties().getString("_channel"));
        SdkSource source = new SdkSource();
        // The source's type and sub-library version go into the next event's properties as
        // _sdk_type and _sub_lib_version.
        source.setSdkType("flutter");
        source.setSubLibVersion("2.0");
        se.setSeSdkSource(source);
        se.trackCustomEvent("sourced", null);
        JSONObject properties = props(sent("sourced"));
        assertEquals("flutter|2.0", properties.getString("_sdk_type") + "|" + properties.getString("_sub_lib_version"));
    }
}
