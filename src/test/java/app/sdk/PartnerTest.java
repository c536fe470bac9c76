package app.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Collections;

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
        SolarEngine.getInstance().trackAppStartPlayWithStrategy(
                new StartPlayModel.Builder().setEctypeName("level1").build(), StrategyBuilder.create(ReportStrategy.ALL));
        // No result: the end-play model leaves it out.
        SolarEngine.getInstance().trackAppEndPlayWithStrategy(
                new EndPlayModel.Builder().setEctypeName("level1").setDuration(30).build(),
                StrategyBuilder.create(ReportStrategy.Attributed));

        SdkTestSupport.await(() -> EventStorage.loadEventData(app).size() == 1);
        SdkTestSupport.await(() -> SdkTestSupport.received(sdk.server, "_appStartPlay") == 1);
        assertEquals(1, SdkTestSupport.received(sdk.server, "\"_is_reporting_to_bytedancesdk\":true"));
        SdkTestSupport.await(() -> SdkTestSupport.received(sdk.server, "_appEndPlay") == 1);
        assertEquals(1, SdkTestSupport.received(sdk.server, "\"_is_reporting_to_bytedancesdk\":false"));
        assertEquals(0, EventStorage.loadEventData(app).size());
    }

    @Test
    public void eventsStillWaitingWhenAnAttributionWithoutChannelComesGoOutOnTheTimeout() throws Exception {
        // Left by an earlier run: an attribution without channel_id and one waiting event.
        SolarEngine.getInstance().startSdk(app, "key");
        SharedPrefManager.getInstance().putString2("attribution_cache", "{\"ad_id\":\"1\"}");
        SharedPrefManager.getInstance().putBoolean2("install_send", true);
        JSONObject waiting = new JSONObject()
                .put(PartnerManager.EVENT_TYPE_NAME_KEY, EventType.startPlay.getValue())
                .put(PartnerManager.REPORTING_STRATEGY_KEY, StrategyJson.toJson(StrategyBuilder.create(ReportStrategy.Attributed)))
                .put(PartnerManager.PROPERTIES_KEY, new JSONObject().put("_ectype_name", "level2"));
        EventStorage.saveEventData(app, Collections.singletonList(waiting));

        assertEquals(0, start());
        SdkTestSupport.await(() -> SdkTestSupport.received(sdk.server, "\"_ectype_name\":\"level2\"") == 1);
    }
}
