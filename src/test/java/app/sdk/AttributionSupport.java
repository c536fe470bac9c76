package app.sdk;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;

import org.junit.rules.ExternalResource;

import app.installreferrer.InstallReferrerManager;
import app.ipv6.IPv6Manager;
import app.tracking2.AmazonIdManager;
import app.tracking3.DeferredDeeplinkManager;
import oaid.OaidManager;
import sdk.event.PartnerManager;
import sdk.event.PartnerType;
import standin.SdkServer;

/**
 * For the attribution, deep link, partner and device id tests: drops the singletons of those parts
 * too, on top of SdkTestSupport.reset.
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
