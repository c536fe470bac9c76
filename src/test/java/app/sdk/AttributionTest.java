/*
 * Drives the SDK against a local SdkServer to check how attribution is fetched, cached and
 * retried, how the TimerScheduler replaces a task under a taken id, and how opened and deferred
 * deep links are parsed and reported. Each test starts the SDK through SdkTestSupport, polls with
 * SdkTestSupport.await until a condition holds, then inspects listener results or the paths and
 * bodies the server received. setUp and tearDown both call SdkTestSupport.reset so singleton SDK
 * state from one test cannot reach the next; tearDown also stops the server, if a test started
 * one.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import analytics.events.AdInfoModel;
import analytics.events.SedpLink;
import app.tracking2.TimerScheduler;
import app.tracking3.SdkCore;
import standin.SdkServer;

/** Attribution, opened and deferred deep links, as an app asks for them through SolarEngine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttributionTest {
    /**
     * Path of the attribution request; counting it in paths() tells a fetched attribution from one
     * served from the cache.
     */
    private static final String ATTRIBUTION = "receiver/api/sdk/attr/v3";

    /**
     * Stays null in tests that never start a server, which is why tearDown checks it before
     * stopping.
     */
    private SdkServer server;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
        SdkTestSupport.reset();
    }

    /** What a ReportListener (or RequestListener) heard: a JSON on success, an Integer on error. */
    static final class Heard implements ReportListener, RequestListener, ResponseListener {
        /**
         * Results in arrival order; copy-on-write so await can poll the list while callbacks add
         * to it.
         */
        final List<Object> results = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccess(JSONObject configuration) {
            results.add(configuration);
        }

        @Override
        public void onError(int errorCode) {
            // Errors are boxed as Integer, so the tests' casts of results.get(0) to JSONObject
            // fail if an error arrived first.
            results.add(errorCode);
        }
    }

    private List<String> paths() {
        // The indexOf comparisons in the tests rely on received() keeping the order in which
        // requests arrived.
        return server.received().stream().map(r -> r.path).collect(Collectors.toList());
    }

    @Test
    public void attributionIsFetchedAfterTheInstallIsReportedThenCachedAndHandedOn() throws Exception {
        // Port 0 lets the server take any free port.
        server = SdkServer.start(0);
        SolarEngineConfig config = SdkTestSupport.builder(server).build();
        Heard listener = new Heard();
        config.setEventListener(listener);
        assertEquals(0, SdkTestSupport.start(config));

        // The first result must be the attribution JSON; an error code here would fail the cast on
        // the next line.
        SdkTestSupport.await(() -> !listener.results.isEmpty());
        JSONObject attribution = (JSONObject) listener.results.get(0);
        assertEquals("-1", attribution.getString("channel_id"));
        assertEquals(attribution.toString(), SolarEngine.getInstance().getAttribution().toString());
        List<String> paths = paths();
        // If the attribution path were never requested, indexOf gives -1 and the check fails, as
        // it does when attribution comes before the install report.
        assertTrue(paths.indexOf(ATTRIBUTION) > paths.indexOf("datareceiver/receive/v1/api"));

        // Each of these two calls must produce exactly one request, one carrying _adnetwork net
        // and one carrying _sedp_link link.
        SolarEngine.getInstance().trackAttrDetailed("net", "sub", "acc", "accName", "camp", "campName",
                "offer", "offerName", "creative", "creativeName", "platform", null);
        AdInfoModel reEngagement = new AdInfoModel();
        reEngagement.adNetwork = "link";
        SolarEngine.getInstance().trackAppReEngagement(reEngagement);
        SdkTestSupport.await(() -> SdkTestSupport.received(server, "\"_adnetwork\":\"net\"") == 1
                && SdkTestSupport.received(server, "\"_sedp_link\":\"link\"") == 1);

        // The next start answers from the cache, without asking the server again.
        long asked = paths().stream().filter(ATTRIBUTION::equals).count();
        // The server keeps running and keeps its log across this reset; for the test to pass, the
        // cached attribution must outlive reset as well.
        SdkTestSupport.reset();
        config = SdkTestSupport.builder(server).build();
        Heard again = new Heard();
        config.setEventListener(again);
        assertEquals(0, SdkTestSupport.start(config));
        SdkTestSupport.await(() -> !again.results.isEmpty());
        assertEquals(attribution.toString(), again.results.get(0).toString());
        // Equal counts before and after the second start show the second listener was answered
        // without a new attribution request.
        assertEquals(asked, paths().stream().filter(ATTRIBUTION::equals).count());
    }

    @Test
    public void aFailedAttributionRequestIsRetriedOnTheTimerUntilTheServerAnswers() throws Exception {
        int port;
        // Opening and closing a socket on port 0 yields a port where nothing listens until
        // SdkServer.start(port) binds it further down.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        SolarEngineConfig config = SdkTestSupport.builder("http://127.0.0.1:" + port + "/").build();
        Heard listener = new Heard();
        config.setEventListener(listener);
        assertEquals(0, SdkTestSupport.start(config));
        // Nothing listens yet: the requests after the install report (attempts 1 and 2) fail,
        // and the timer sends attempt 3.
        SdkTestSupport.await(() -> SdkCore.getInstance().getAttributionManager().retryCount >= 3);
        // No error reaches the listener while retries are still being made.
        assertTrue(listener.results.isEmpty());

        // Binding the same port lets a later timer retry reach the server and deliver the
        // attribution.
        server = SdkServer.start(port);
        SdkTestSupport.await(() -> !listener.results.isEmpty());
        assertEquals("-1", ((JSONObject) listener.results.get(0)).getString("channel_id"));
        assertTrue(paths().contains(ATTRIBUTION));
    }

    @Test
    public void aTimerTaskUnderATakenIdReplacesTheOldOne() {
        // A TimerScheduler of its own with its own looper thread; the looper is quit at the end so
        // that thread ends.
        TimerScheduler scheduler = new TimerScheduler();
        scheduler.startThread();
        List<String> fired = new CopyOnWriteArrayList<>();
        scheduler.scheduleTask("retry", 100, 100, id -> fired.add("old"));
        // The one-shot task takes the id retry from the repeating task, which must then be
        // cancelled.
        scheduler.scheduleOnceWithId("retry", 100, id -> fired.add("new"));
        SdkTestSupport.await(() -> fired.contains("new"));
        // Exactly [new]: had the repeating task survived, it could have fired old before or after
        // new.
        assertEquals(List.of("new"), fired);
        scheduler.handler.getLooper().quit();
    }

    @Test
    public void anOpenedDeepLinkOfTheSdkIsParsedAndReportedAnotherIsRefused() throws Exception {
        server = SdkServer.start(0);
        assertEquals(0, SdkTestSupport.start(SdkTestSupport.builder(server).build()));
        List<Object[]> results = new CopyOnWriteArrayList<>();
        // The callback records the result code and the parsed link of each handled deep link.
        SolarEngine.getInstance().setDeepLinkCallback((code, link) -> results.add(new Object[]{code, link}));

        // A link without the se_from, sedp_link and turl_id parameters is refused with code 2 and
        // a null link.
        SolarEngine.getInstance().handleDeeplink(Uri.parse("speedx://home?campaign=7"));
        SdkTestSupport.await(() -> results.size() == 1);
        assertEquals(2, results.get(0)[0]);
        assertNull(results.get(0)[1]);

        SolarEngine.getInstance().handleDeeplink(
                Uri.parse("speedx://home/open?se_from=urlscheme&sedp_link=offer&turl_id=t1&campaign=7"));
        SdkTestSupport.await(() -> results.size() == 2);
        assertEquals(0, results.get(1)[0]);
        SedpLink link = (SedpLink) results.get(1)[1];
        assertEquals("offer", link.sedpLink);
        assertEquals("t1", link.turlId);
        assertEquals("speedx://home/open?campaign=7", link.url);
        SdkTestSupport.await(() -> SdkTestSupport.received(server, "\"_turl_id\":\"t1\"") == 1);
        assertEquals(1, SdkTestSupport.received(server, "_appReEngagement"));

        // The two parameters in the other order.
        SolarEngine.getInstance().handleDeeplink(Uri.parse("speedx://home/open?se_from=urlscheme&turl_id=t2&sedp_link=offer2"));
        // Parsing does not depend on parameter order: sedp_link offer2 and turl_id t2 are still
        // read.
        SdkTestSupport.await(() -> results.size() == 3);
        assertEquals(0, results.get(2)[0]);
        assertEquals("offer2|t2", ((SedpLink) results.get(2)[1]).sedpLink + "|" + ((SedpLink) results.get(2)[1]).turlId);
    }

    @Test
    public void theDeferredDeepLinkIsAskedOnTheFirstStartOnceIpv6AnswersAndHandedToBothCallbacks() throws Exception {
        server = SdkServer.start(0);
        Heard adCallback = new Heard();
        Heard delayCallback = new Heard();
        SolarEngine.getInstance().setAdCallback(adCallback);
        SolarEngine.getInstance().setDelayDeepLinkCallback(delayCallback);
        // setDeferredDeeplinkEnabled(true) is what makes this first start ask
        // receiver/api/sdk/deeplink.
        assertEquals(0, SdkTestSupport.start(SdkTestSupport.builder(server).setDeferredDeeplinkEnabled(true).build()));

        // The same deferred link must reach both the ad callback and the delay callback, with
        // sedp_link, turl_id and sedp_urlscheme set.
        SdkTestSupport.await(() -> !adCallback.results.isEmpty() && !delayCallback.results.isEmpty());
        JSONObject deepLink = (JSONObject) adCallback.results.get(0);
        assertEquals("speedx://home", deepLink.getString("sedp_link"));
        assertEquals("1", deepLink.getString("turl_id"));
        assertEquals("speedx", deepLink.getString("sedp_urlscheme"));
        assertEquals(deepLink.toString(), delayCallback.results.get(0).toString());
        // Exactly one deep-link request is made even though two callbacks receive the result.
        assertEquals(1, paths().stream().filter("receiver/api/sdk/deeplink"::equals).count());
    }
}
