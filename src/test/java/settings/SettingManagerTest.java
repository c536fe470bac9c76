/*
 * Checks that a settings download fetched from the local SdkServer is applied, cached in shared
 * preferences, and reused on a fresh start without a second request. setUp resets the SDK
 * singletons and gives the core a config and an app key. It initialises preferences for that key
 * and then points the global-info HTTP domain, TCP host and port at the server.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.sdk.SdkTestSupport;
import app.sdk.SolarEngineConfig;
import app.tracking2.SharedPrefManager;
import app.tracking3.DomainNameManager;
import app.tracking3.SdkCore;
import standin.SdkServer;

/**
 * The settings download as initSdk runs it without a custom domain (with one, settings are
 * frozen), the settings host pointed at the server stand-in through DomainNameManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingManagerTest {
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 starts the server on a free port, which the domain settings below read back.
        server = SdkServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        SdkTestSupport.reset();
        SdkCore.getInstance().sdkConfig = new SolarEngineConfig.SolarEngineConfigBuilder().build();
        SdkCore.getInstance().appKey = "key";
        // Preferences must be initialised for the key, because the downloaded settings are cached
        // there.
        SharedPrefManager.getInstance().init(app, "key");
        DomainNameManager domains = DomainNameManager.getInstance();
        domains.updateHttpDomain(DomainNameManager.TYPE_GLOBAL_INFO, "http://127.0.0.1:" + server.getPort() + "/");
        domains.updateTcpHost(DomainNameManager.TYPE_GLOBAL_INFO, "127.0.0.1");
        // The HTTP domain, the TCP host and the port all point at the server, so a request by
        // either transport lands there.
        domains.getConfig(DomainNameManager.TYPE_GLOBAL_INFO).setPort(server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private long settingRequests() {
        // This counts only requests for the settings path, not other SDK traffic.
        return server.received().stream().filter(r -> r.path.equals("rule/config/global/info")).count();
    }

    @Test
    public void settingsFromTheServerAreAppliedAndCached() throws Exception {
        // -1 is the default, which shows that nothing is cached or loaded before the download.
        assertEquals(-1, SettingManager.getInstance().getInt("enableTcp", -1));
        SettingManager.getInstance().loadSettings(false);
        long end = System.currentTimeMillis() + 20000;
        // The loop polls for up to 20 s. idleFor runs main-looper tasks the download posts, and
        // the sleep gives background threads time to finish.
        while (SettingManager.getInstance().getInt("enableTcp", -1) != 1 && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals(1, SettingManager.getInstance().getInt("enableTcp", -1));
        assertEquals(1, settingRequests());
        // The raw settings are cached under "setting_data".
        assertTrue(SharedPrefManager.getInstance().getString("setting_data", "").contains("enableTcp"));

        // A new start reads the cached settings and, within settingInterval, asks for none.
        SettingManager.instance = null;
        SettingManager.getInstance().loadSettings(false);
        assertEquals(1, SettingManager.getInstance().getInt("enableTcp", -1));
        assertEquals(1, settingRequests());
    }
}
