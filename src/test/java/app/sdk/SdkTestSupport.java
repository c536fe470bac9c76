/*
 * Gives the SDK tests a fresh SDK per test, plus helpers to read what reached the local SdkServer.
 * ServerRule calls reset before it starts the server and again after it stops it. reset closes
 * databases, stops the dropped SDK's executor and looper, and nulls each static singleton. start
 * calls startSdk and then initializeWithConfigAndCallback with a builder whose custom domain
 * points at the server. await polls a condition while it runs the main looper. received, events
 * and stored read results back: raw request bodies, parsed event batches, and rows in the SDK's
 * event table.
 */
package app.sdk;

import android.app.Application;
import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.installreferrer.InstallReferrerManager;
import app.ipv6.IPv6Manager;
import app.tracking.TrackManager;
import app.tracking2.AmazonIdManager;
import app.tracking2.SharedPrefManager;
import app.tracking3.DeferredDeeplinkManager;
import app.tracking3.DeviceInfoManager;
import app.tracking3.DomainNameManager;
import app.tracking3.SdkCore;
import app.tracking3.SolarEvent;
import cache.ConfigCache;
import config.UrlConfig;
import oaid.OaidManager;
import remoteconfig.RemoteConfigGlobal;
import remoteconfig.db.DbManager;
import sdk.event.PartnerManager;
import sdk.event.PartnerType;
import settings.SettingManager;
import standin.SdkServer;

/**
 * Starts the SDK as an app does, against the server stand-in, from a clean process state. The SDK
 * test classes run with a plain Application (@Config), so no app code starts the SDK before them.
 */
public final class SdkTestSupport {
    private SdkTestSupport() {
    }

    /** Robolectric keeps static state between tests: the SDK's singletons are dropped here. */
    public static void reset() {
        // Each TrackManager's timer is paused and its database helper closed before the map is
        // cleared, so no dropped tracker keeps running or keeps its database open.
        for (TrackManager tracker : TrackManager.INSTANCES.values()) {
            tracker.getCore().getTimer().pause();
            tracker.getCore().getDatabaseManager().dbHelper.close();
        }
        TrackManager.INSTANCES.clear();
        if (SdkCore.instance != null) {
            // The dropped SDK's delayed work (registry gates such as install_report, timer tasks)
            // must not fire into the next test's SDK.
            SdkCore.instance.getEventDispatcher().timerExecutor.shutdownNow();
            // The handler may never have been created; when it exists, quitting its looper ends
            // that loop.
            if (SdkCore.instance.getTimerScheduler().handler != null) {
                SdkCore.instance.getTimerScheduler().handler.getLooper().quit();
            }
        }
        // Each singleton and static holder below is cleared, so nothing from the previous SDK
        // reaches the next test's start.
        SdkCore.instance = null;
        SharedPrefManager.instance = null;
        SharedPrefManager.PrefsHolder.mpDefault = null;
        SharedPrefManager.PrefsHolder.mpBackup = null;
        SharedPrefManager.PrefsHolder.kvDefault = null;
        SharedPrefManager.PrefsHolder.kvBackup = null;
        SettingManager.instance = null;
        DomainNameManager.instance = null;
        // The custom domain flag is static, so it is put back to false along with the instance.
        DomainNameManager.customDomainEnabled = false;
        // A user agent read that an earlier test's main looper never ran would block this one.
        DeviceInfoManager.isRequesting = false;
        // RemoteConfigGlobal itself is kept; only its flag and the event and user properties a
        // test may have set are cleared.
        RemoteConfigGlobal.getInstance().initialized = false;
        RemoteConfigGlobal.getInstance().eventProperties = null;
        RemoteConfigGlobal.getInstance().userProperties = null;
        // DbManager is kept as well. Its helper is closed and nulled, and the null check covers a
        // reset that runs before any start has opened one.
        if (DbManager.getInstance().dbHelper != null) {
            DbManager.getInstance().dbHelper.close();
            DbManager.getInstance().dbHelper = null;
        }
        ConfigCache.getInstance().params = new ArrayList<>();
        PartnerManager.instance = null;
        PartnerManager.partnersMap.clear();
        PartnerType.partnerInfos.clear();
        DeferredDeeplinkManager.instance = null;
        InstallReferrerManager.INSTANCE = null;
        AmazonIdManager.instance = null;
        dropSingleton(OaidManager.class, "instance");
        dropSingleton(IPv6Manager.class, "sInstance");
    }

    /**
     * Sets a static field to null through reflection with setAccessible, whatever its visibility.
     * A missing field raises AssertionError, which fails the test instead of leaving the singleton
     * in place.
     */
    private static void dropSingleton(Class<?> type, String field) {
        try {
            Field instance = type.getDeclaredField(field);
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * One test's server stand-in on a free port, around clean singletons; they are dropped again
     * afterwards, so no later test class meets this test's SDK.
     */
    static final class ServerRule extends ExternalResource {
        /**
         * Set in before, so it is null until the rule has run.
         */
        SdkServer server;

        @Override
        protected void before() throws IOException {
            reset();
            // Port 0 lets the system choose a free port; builder reads it back with getPort.
            server = SdkServer.start(0);
        }

        @Override
        protected void after() {
            try {
                // after cannot throw a checked exception, so a failed stop is rethrown unchecked,
                // and then reset is skipped.
                server.stop();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            reset();
        }
    }

    static SolarEngineConfig config(SdkServer server) {
        return builder(server).build();
    }

    static SolarEngineConfig.SolarEngineConfigBuilder builder(SdkServer server) {
        return builder("http://127.0.0.1:" + server.getPort() + "/");
    }

    /** A config builder whose requests go to base, such as "http://127.0.0.1:port/". */
    static SolarEngineConfig.SolarEngineConfigBuilder builder(String base) {
        // The same base fills both URL fields of the UrlConfig, so both point at the one server.
        return new SolarEngineConfig.SolarEngineConfigBuilder()
                .setCustomDomain(new UrlConfig(true, base, base, null, null, null));
    }

    /** startSdk then initialize; returns the status the listener got. */
    static int start(SdkServer server) {
        return start(config(server));
    }

    static int start(SolarEngineConfig config) {
        Application app = RuntimeEnvironment.getApplication();
        // -1 means the listener has not been called yet; any status it reports, 0 or an error
        // code, ends the wait.
        AtomicInteger status = new AtomicInteger(-1);
        // startSdk comes first; SolarEngineStartTest shows that initialize without it reports 101.
        SolarEngine.getInstance().startSdk(app, "key");
        SolarEngine.getInstance().initializeWithConfigAndCallback(app, "key", config, status::set);
        await(() -> status.get() != -1);
        return status.get();
    }

    /**
     * Waits up to 20 s. Meanwhile the main looper runs (the user agent is read there) and
     * Robolectric's clock follows the real one, so the SDK's Handler timers fire.
     */
    static void await(BooleanSupplier condition) {
        // The deadline is checked only after the condition is false, so a condition that turns
        // true on the last poll still passes.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor runs the main looper's due tasks and moves Robolectric's clock 50 ms, and
            // the sleep then gives the SDK's own threads 50 ms of real time.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static long received(SdkServer server, String text) {
        // Counts requests, not matches: a body that holds the text twice still counts once.
        return server.received().stream().filter(r -> r.body.contains(text)).count();
    }

    /** The events of one name that reached the server stand-in, as they were sent. */
    static List<JSONObject> events(SdkServer server, String name) {
        List<JSONObject> events = new ArrayList<>();
        try {
            for (SdkServer.Received r : server.received()) {
                // Only bodies that start with "[" are read as event batches; any other body adds
                // nothing.
                JSONArray batch = r.body.startsWith("[") ? new JSONArray(r.body) : new JSONArray();
                for (int i = 0; i < batch.length(); i++) {
                    // With null as the fallback, an event without _event_name never matches,
                    // because equals(null) is false.
                    if (name.equals(batch.getJSONObject(i).optString("_event_name", null))) {
                        events.add(batch.getJSONObject(i));
                    }
                }
            }
        } catch (JSONException e) {
            // A body that starts with "[" but does not parse fails the calling test.
            throw new AssertionError(e);
        }
        return events;
    }

    /** The stored "se_event" rows of one event name with one of the statuses. */
    static List<SolarEvent> stored(String name, String... statuses) {
        // The statuses go to getEventsByName as given; TrackingCallsTest asks for "1".
        return SdkCore.getInstance().getEventTracker().getCore().getDatabaseManager().getEventsByName(name, statuses);
    }
}
