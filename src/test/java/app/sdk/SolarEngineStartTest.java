/*
 * Checks SolarEngine's start sequence against a local SdkServer. A full start must reach status 0
 * and send the install event. Initialize must report distinct codes when its call lacks a context,
 * a key or an earlier startSdk. FileLogger must prune old log files and log again after a shutdown
 * and a new init.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import app.tracking2.FileLogger;

/** The SDK start as an app calls it: SolarEngine.startSdk, then initialize with a config. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SolarEngineStartTest {
    @Rule
    public final SdkTestSupport.ServerRule sdk = new SdkTestSupport.ServerRule();

    @Test
    public void initializeReachesZeroAndTheInstallEventReachesTheServer() {
        assertEquals(0, SdkTestSupport.start(sdk.server));
        // The wait ends once one request body carries the install event, and fails after 20 s if
        // none does.
        SdkTestSupport.await(() -> SdkTestSupport.received(sdk.server, "\"_event_name\":\"_appInstall\"") == 1);
    }

    @Test
    public void initializeFailsWithoutContextKeyOrStartSdk() {
        Application app = RuntimeEnvironment.getApplication();
        SolarEngineConfig config = SdkTestSupport.config(sdk.server);
        List<Integer> statuses = new ArrayList<>();
        // startSdk is never called here, so even the third call, which has a context and a key,
        // fails. The list is checked with no wait, so each call must report before it returns.
        SolarEngine.getInstance().initializeWithConfigAndCallback(null, "key", config, statuses::add);
        SolarEngine.getInstance().initializeWithConfigAndCallback(app, "", config, statuses::add);
        SolarEngine.getInstance().initializeWithConfigAndCallback(app, "key", config, statuses::add);
        // A null context gives 103, an empty key 102, and a missing startSdk 101.
        assertEquals(List.of(103, 102, 101), statuses);
    }

    @Test
    public void theFileLoggerKeepsOneEarlierLogAndWritesAgainAfterShutdown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getExternalFilesDir(null), FileLogger.DIR_NAME);
        dir.mkdirs();
        File[] earlier = new File[3];
        for (int i = 0; i < 3; i++) {
            // The names use FileLogger's prefix and suffix, so init treats the files as its own
            // logs.
            earlier[i] = new File(dir, FileLogger.FILE_PREFIX + "2020-01-0" + (i + 1) + "_00-00-00" + FileLogger.FILE_SUFFIX);
            Files.write(earlier[i].toPath(), new byte[0]);
            // Modification times rise by 86400000 ms with i, so earlier[2] is the newest. A
            // refused setLastModified fails here rather than leaving the order unknown.
            assertTrue(earlier[i].setLastModified(1577836800000L + i * 86400000L));
        }
        FileLogger logger = new FileLogger();
        logger.init(app);
        // init deletes all but the newest earlier log.
        assertEquals(List.of(false, false, true), List.of(earlier[0].exists(), earlier[1].exists(), earlier[2].exists()));

        // After shutdown and a second init, the logger must be able to write again.
        logger.shutdown();
        logger.init(app);
        logger.log(FileLogger.LEVEL_INFO, "test", "after restart");
        Path log = Paths.get(logger.getCurrentLogPath());
        SdkTestSupport.await(() -> {
            // A read error fails the wait at once instead of being retried.
            try {
                return Files.readString(log).contains("after restart");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
