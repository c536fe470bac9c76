/*
 * Tests the remote-config channel end to end. setUp restarts the SDK against SdkServer and waits
 * until the greeting is stored. Each test calls a channel method through Dart, reads the values
 * the app pushes back with pushed, and may check the request bodies the server recorded. Some
 * methods answer at once, while others answer null and push the value later.
 */
package com.talleto.speedx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sdk.SdkTestSupport;
import app.tracking3.SdkCore;
import launcher.Launcher;
import remoteconfig.db.DbManager;
import standin.SdkServer;

/**
 * The remote-config channel as Dart uses it, on the app's engine, with the SDK as MyApplication
 * starts it against the server stand-in (greeting = "hello", stubs/data/remote-config.json).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigPluginTest {
    private static final String CHANNEL = "com.solar.engine.remote.config.sdk/api";
    private SdkServer server;
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        dart = Dart.launch();
        // Robolectric keeps the SDK of earlier tests: once the app's start has run its course,
        // the SDK is dropped and MyApplication starts it again, with the server stand-in up at the
        // manifest's custom domain.
        dart.await(() -> SdkCore.getInstance().isInitialized(), 5000);
        SdkTestSupport.reset();
        // Started before onCreate, so the restarted SDK's first requests reach it.
        server = SdkServer.start(Launcher.SDK_SERVER_PORT);
        MyApplication.instance.onCreate();
        // The stored greeting shows that the restarted SDK has fetched and saved the server's
        // config.
        assertTrue(dart.await(() -> DbManager.getInstance().findOne("greeting") != null, 20000));
    }

    @After
    public void tearDown() throws Exception {
        // Frees the port so the next setUp can start the server again.
        server.stop();
    }

    private Object call(String method, Object arguments) {
        Dart.Reply reply = dart.call(CHANNEL, method, arguments);
        assertTrue(reply.answered);
        return reply.value;
    }

    /** The result the app pushes with method once the count of those pushes reaches count. */
    private Object pushed(String method, int count) throws InterruptedException {
        // Waits for exactly count pushes, so an extra push arriving first fails the wait; with
        // count 1 it returns the result entry of the push at index 0.
        assertTrue(dart.await(() -> dart.calls(method).size() == count, 20000));
        return ((Map<?, ?>) dart.calls(method).get(count - 1)).get("result");
    }

    @Test
    public void asyncFetchRemoteConfigAnswersAtOnceThenPushesTheServersValue() throws Exception {
        assertNull(call("asyncFetchRemoteConfig", "greeting"));
        assertEquals("hello", pushed("se-on-remote-config-received-data", 1));
    }

    @Test
    public void asyncFetchRemoteConfigAllPushesEveryValue() throws Exception {
        // This method never answers the call; its only output is the push.
        assertFalse(dart.call(CHANNEL, "asyncFetchRemoteConfigAll", null).answered);
        assertEquals("{\"greeting\":\"hello\"}", pushed("se-on-remote-config-received-all-data", 1));
    }

    @Test
    public void fastFetchRemoteConfigReadsTheStoredValue() {
        assertEquals("hello", call("fastFetchRemoteConfig", "greeting"));
        // A missing key comes back as the string "null", not as a null reply.
        assertEquals("null", call("fastFetchRemoteConfig", "missing"));
    }

    @Test
    public void fastFetchRemoteConfigAllReadsEveryStoredValue() {
        assertEquals("{\"greeting\":\"hello\"}", call("fastFetchRemoteConfigAll", null));
    }

    @Test
    public void setRemoteConfigEventPropertiesGoWithTheNextFetch() throws Exception {
        assertNull(call("setRemoteConfigEventProperties", Collections.singletonMap("level", 3)));
        call("asyncFetchRemoteConfig", "greeting");
        pushed("se-on-remote-config-received-data", 1);
        // Properties are not sent when they are set; they appear in the JSON body of the next
        // fetch, matched as exact text.
        assertTrue(server.received().stream().anyMatch(r -> r.body.contains("\"event_properties\":{\"level\":3}")));
    }

    @Test
    public void setRemoteConfigUserPropertiesGoWithTheNextFetch() throws Exception {
        assertNull(call("setRemoteConfigUserProperties", Collections.singletonMap("vip", true)));
        call("asyncFetchRemoteConfig", "greeting");
        pushed("se-on-remote-config-received-data", 1);
        assertTrue(server.received().stream().anyMatch(r -> r.body.contains("\"user_properties\":{\"vip\":true}")));
    }

    @Test
    public void propertiesWithSpacesAndNestingGoWithTheNextFetch() throws Exception {
        assertNull(call("setRemoteConfigEventProperties", Collections.singletonMap("city", "New York, NY")));
        assertNull(call("setRemoteConfigUserProperties", Collections.singletonMap("tags", Collections.singletonMap("a", "b c"))));
        call("asyncFetchRemoteConfig", "greeting");
        pushed("se-on-remote-config-received-data", 1);
        assertTrue(server.received().stream().anyMatch(r -> r.body.contains("\"event_properties\":{\"city\":\"New York, NY\"}")
                && r.body.contains("\"user_properties\":{\"tags\":{\"a\":\"b c\"}}")));
    }

    @Test
    public void setRemoteDefaultConfigGivesTheValuesTheServerLacks() {
        // Defaults come as a JSON array of name and value pairs; theme is not on the server, so
        // the fast fetch reads the default.
        assertNull(call("setRemoteDefaultConfig", "[{\"name\":\"theme\",\"value\":\"dark\"}]"));
        assertEquals("dark", call("fastFetchRemoteConfig", "theme"));
    }
}
