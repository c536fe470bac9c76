/*
 * Runs partner report strategies with the AppLog partner registered but its SDK absent, checking
 * when events reach the server at once and when they wait for attribution. ALL sends at once,
 * while Attributed events are kept in EventStorage until an attribution arrives, an attribution
 * without channel_id times out, or the attribution request fails; they are then sent and removed
 * from storage. setUp registers the partner info before each test, and start() builds a config
 * with AppLog as the only partner. The last test adds a DUMMY partner with a counting adapter to
 * check that no event is sent twice.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import analytics.events.EndPlayModel;
import analytics.events.StartPlayModel;
import app.tracking2.SharedPrefManager;
import app.tracking3.SdkCore;
import sdk.adapter.DummySdkAdapter;
import sdk.config.AppLogConfig;
import sdk.event.EventStorage;
import sdk.event.EventType;
import sdk.event.PartnerInfo;
import sdk.event.PartnerManager;
import sdk.event.PartnerType;
import sdk.event.ReportStrategy;
import sdk.event.StrategyBuilder;
import sdk.event.StrategyJson;

/**
 * Partner strategies (track*WithStrategy) with the AppLog partner registered while its SDK is
 * absent, as an app without it runs them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PartnerTest {
    @Rule
    public final SdkTestSupport.ServerRule sdk = new SdkTestSupport.ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registered before any start so the partner info is there when the partner list is read.
        PartnerType.setPartnerInfo(PartnerType.BYTEDANCE_RANGERS_APP_LOG,
                PartnerInfo.ofPartnerType(new AppLogConfig("applog-app", "official")));
    }

    private int start() {
        return SdkTestSupport.start(SdkTestSupport.builder(sdk.server)
                .setPartners(Collections.singletonList(PartnerType.BYTEDANCE_RANGERS_APP_LOG)).build());
    }

    @Test
    public void allGoesOutAtOnceAndAttributedWaitsForTheAttribution() {
        assertEquals(0, start());
        // ALL: this start-play event goes out at once.
        SolarEngine.getInstance().trackAppStartPlayWithStrategy(
                new StartPlayModel.Builder().setEctypeName("level1").build(), StrategyBuilder.create(ReportStrategy.ALL));
        // No result: the end-play model leaves it out.
        SolarEngine.getInstance().trackAppEndPlayWithStrategy(
                new EndPlayModel.Builder().setEctypeName("level1").setDuration(30).build(),
                StrategyBuilder.create(ReportStrategy.Attributed));

        // Only the Attributed end-play event is kept in storage while the attribution is pending.
        SdkTestSupport.await(() -> EventStorage.loadEventData(app).size() == 1);
        SdkTestSupport.await(() -> SdkTestSupport.received(sdk.server, "_appStartPlay") == 1);
        // The start-play event is sent flagged as reported to the partner, the end-play event
        // later flagged false.
        assertEquals(1, SdkTestSupport.received(sdk.server, "\"_is_reporting_to_bytedancesdk\":true"));
        SdkTestSupport.await(() -> SdkTestSupport.received(sdk.server, "_appEndPlay") == 1);
        assertEquals(1, SdkTestSupport.received(sdk.server, "\"_is_reporting_to_bytedancesdk\":false"));
        // Once the attribution arrives the waiting event is sent and storage is emptied.
        assertEquals(0, EventStorage.loadEventData(app).size());
    }

    @Test
    public void eventsStillWaitingWhenAnAttributionWithoutChannelComesGoOutOnTheTimeout() throws Exception {
        // Left by an earlier run: an attribution without channel_id and one waiting event.
        SolarEngine.getInstance().startSdk(app, "key");
        // The cached attribution has no channel_id, and install_send true marks the install as
        // already reported.
        SharedPrefManager.getInstance().putString("attribution_cache", "{\"ad_id\":\"1\"}");
        SharedPrefManager.getInstance().putBoolean("install_send", true);
        // Built with PartnerManager's keys, as a waiting event is stored: event type, strategy
        // JSON and properties.
        JSONObject waiting = new JSONObject()
                .put(PartnerManager.EVENT_TYPE_NAME_KEY, EventType.startPlay.getValue())
                .put(PartnerManager.REPORTING_STRATEGY_KEY, StrategyJson.toJson(StrategyBuilder.create(ReportStrategy.Attributed)))
                .put(PartnerManager.PROPERTIES_KEY, new JSONObject().put("_ectype_name", "level2"));
        EventStorage.saveEventData(app, Collections.singletonList(waiting));

        assertEquals(0, start());
        // Nothing else releases level2, so its arrival shows the timeout sent it.
        SdkTestSupport.await(() -> SdkTestSupport.received(sdk.server, "\"_ectype_name\":\"level2\"") == 1);
    }

    @Test
    public void eventsWaitingWhenTheAttributionFailsGoOutAtOnce() {
        // The attribution window ran out long ago, so every attribution request fails (1004).
        SolarEngine.getInstance().startSdk(app, "key");
        // A first-request time of 1 places the first attribution request far in the past.
        SharedPrefManager.getInstance().putLong("first_request_attr_time", 1L);
        assertEquals(0, start());
        SolarEngine.getInstance().trackAppStartPlayWithStrategy(
                new StartPlayModel.Builder().setEctypeName("level3").build(), StrategyBuilder.create(ReportStrategy.Attributed));
        SdkTestSupport.await(() -> EventStorage.loadEventData(app).size() == 1);

        // This forced request fails, and the failure releases the waiting event at once and clears
        // storage.
        SdkCore.getInstance().getAttributionManager().requestAttribution(false);
        SdkTestSupport.await(() -> SdkTestSupport.received(sdk.server, "\"_ectype_name\":\"level3\"") == 1);
        assertEquals(0, EventStorage.loadEventData(app).size());
    }

    @Test
    public void aQueuedEventGoesOutOnceToEachPartnerAndToSolarEngine() throws Exception {
        // The DUMMY partner is registered with PartnerInfo.ofEventType(null) before start so that
        // start can read it.
        PartnerType.setPartnerInfo(PartnerType.DUMMY, PartnerInfo.ofEventType(null));
        assertEquals(0, SdkTestSupport.start(SdkTestSupport.builder(sdk.server)
                .setPartners(Arrays.asList(PartnerType.BYTEDANCE_RANGERS_APP_LOG, PartnerType.DUMMY)).build()));
        AtomicInteger dummyStartPlays = new AtomicInteger();
        // Replaces the DUMMY adapter after start to count the startPlay calls that reach it.
        PartnerManager.partnersMap.put(PartnerType.DUMMY, new DummySdkAdapter() {
            @Override
            public void startPlay(String levelName, JSONObject properties) {
                dummyStartPlays.incrementAndGet();
            }
        });
        // ALL for the dummy partner, which gets it at once; Attributed for AppLog.
        SolarEngine.getInstance().trackAppStartPlayWithStrategy(new StartPlayModel.Builder().setEctypeName("a").build(),
                StrategyBuilder.create(ReportStrategy.Attributed).setDummyStrategy(ReportStrategy.ALL));
        // Attributed for both partners.
        SolarEngine.getInstance().trackAppStartPlayWithStrategy(new StartPlayModel.Builder().setEctypeName("b").build(),
                StrategyBuilder.create(ReportStrategy.Attributed).setDummyStrategy(ReportStrategy.Attributed));

        SdkTestSupport.await(() -> SdkTestSupport.events(sdk.server, "_appStartPlay").size() >= 2);
        // The forced report and half-second pause give a duplicate the chance to appear before the
        // counts are checked.
        SolarEngine.getInstance().reportEventImmediately();
        Thread.sleep(500);
        // Each of the two events reaches the server once, and the counting adapter sees one
        // startPlay call.
        assertEquals(2, SdkTestSupport.events(sdk.server, "_appStartPlay").size());
        assertEquals(1, dummyStartPlays.get());
    }
}
