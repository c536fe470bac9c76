package app.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** The SDK start as an app calls it: SolarEngine.startSdk, then initialize with a config. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SolarEngineStartTest {
    @Rule
    public final SdkTestSupport.ServerRule sdk = new SdkTestSupport.ServerRule();

    @Test
    public void initializeReachesZeroAndTheInstallEventReachesTheServer() {
        assertEquals(0, SdkTestSupport.start(sdk.server));
        SdkTestSupport.await(() -> SdkTestSupport.received(sdk.server, "\"_event_name\":\"_appInstall\"") == 1);
    }

    @Test
    public void initializeFailsWithoutContextKeyOrStartSdk() {
        Application app = RuntimeEnvironment.getApplication();
        SolarEngineConfig config = SdkTestSupport.config(sdk.server);
        List<Integer> statuses = new ArrayList<>();
        SolarEngine.getInstance().initializeWithConfigAndCallback(null, "key", config, statuses::add);
        SolarEngine.getInstance().initializeWithConfigAndCallback(app, "", config, statuses::add);
        SolarEngine.getInstance().initializeWithConfigAndCallback(app, "key", config, statuses::add);
        assertEquals(List.of(103, 102, 101), statuses);
    }
}
