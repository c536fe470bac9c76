package app.sdk;

import android.app.Application;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import app.installreferrer.InstallReferrerManager;
import app.ipv6.IPv6Manager;
import app.tracking2.AmazonIdManager;
import app.tracking3.DeferredDeeplinkManager;
import config.UrlConfig;
import oaid.OaidManager;
import sdk.event.PartnerManager;
import sdk.event.PartnerType;
import standin.SdkServer;

/**
 * Starts the SDK with a config of the test's own for the attribution, deep link, partner and
 * device id tests, after dropping the singletons of those parts too.
 */
final class AttributionSupport {
    private AttributionSupport() {
    }

    static void reset() {
        SdkTestSupport.reset();
        PartnerManager.instance = null;
        PartnerManager.partnersMap.clear();
        PartnerType.partnerInfos.clear();
        DeferredDeeplinkManager.instance = null;
        InstallReferrerManager.INSTANCE = null;
        AmazonIdManager.instance = null;
        dropSingleton(OaidManager.class, "instance");
        dropSingleton(IPv6Manager.class, "sInstance");
    }

    private static void dropSingleton(Class<?> type, String field) {
        try {
            Field instance = type.getDeclaredField(field);
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A config builder whose requests go to base, such as "http://127.0.0.1:port/". */
    static SolarEngineConfig.SolarEngineConfigBuilder builder(String base) {
        return new SolarEngineConfig.SolarEngineConfigBuilder()
                .setCustomDomain(new UrlConfig(true, base, base, null, null, null));
    }

    static SolarEngineConfig.SolarEngineConfigBuilder builder(SdkServer server) {
        return builder("http://127.0.0.1:" + server.getPort() + "/");
    }

    /** startSdk then initialize with the config; returns the status the listener got. */
    static int start(SolarEngineConfig config) {
        Application app = RuntimeEnvironment.getApplication();
        AtomicInteger status = new AtomicInteger(-1);
        SolarEngine.getInstance().startSdk(app, "key");
        SolarEngine.getInstance().initializeWithConfigAndCallback(app, "key", config, status::set);
        SdkTestSupport.await(() -> status.get() != -1);
        return status.get();
    }

    /**
     * One test's server stand-in on a free port, around clean singletons; they are dropped again
     * afterwards, so no later test class meets this test's SDK.
     */
    static final class ServerRule extends ExternalResource {
        SdkServer server;

        @Override
        protected void before() throws IOException {
            reset();
            server = SdkServer.start(0);
        }

        @Override
        protected void after() {
            try {
                server.stop();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            reset();
        }
    }
}
