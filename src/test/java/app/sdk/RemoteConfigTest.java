/*
 * Checks the SDK's remote config against a local SdkServer, after a start with remote config
 * switched on has stored the server's params. setUp waits until the start-up fetch has put
 * "greeting" in the DbManager store, so later reads can come from the store even when the server
 * is gone. Values are read two ways. fetch wraps the asynchronous asyncFetchRemoteConfig and
 * blocks until its callback fires, while fastFetchRemoteConfig and fastFetchAllRemoteConfig answer
 * at once. occurrences counts how often a text appears across every request body the server has
 * received, and the tests use it to check sent properties and shunt events.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.tracking2.DeviceInfo;
import app.tracking3.SdkCore;
import config.ConfigResult;
import model.ConfigParam;
import remoteconfig.RemoteConfigInitializer;
import remoteconfig.RemoteConfigManager;
import remoteconfig.db.DbHelper;
import remoteconfig.db.DbManager;

/**
 * Remote config of an SDK started with it on, against the server stand-in, which holds
 * greeting = "hello" in experiment 10, group 11 (stubs/data/remote-config.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteConfigTest {
    @Rule
    public final SdkTestSupport.ServerRule sdk = new SdkTestSupport.ServerRule();

    @Before
    public void setUp() throws Exception {
        // The first argument switches remote config on before the start, so the start-up fetch
        // runs; any start status other than 0 fails setUp before the test body.
        ConfigResult remoteConfig = new ConfigResult(true, ConfigResult.DataSource.WITH_USER, null, null, null);
        assertEquals(0, SdkTestSupport.start(SdkTestSupport.builder(sdk.server).setRemoteConfig(remoteConfig).build()));
        // The start-up fetch stores the server's params.
        SdkTestSupport.await(() -> DbManager.getInstance().findOne("greeting") != null);
    }

    /**
     * Blocks until the asynchronous fetch's callback delivers a value. A callback that delivered
     * null would leave the reference empty, so the wait would fail with a timeout after 20 s.
     */
    private static Object fetch(String key, Object defaultValue) {
        AtomicReference<Object> value = new AtomicReference<>();
        RemoteConfigManager.getInstance().asyncFetchRemoteConfig(key, defaultValue, value::set);
        SdkTestSupport.await(() -> value.get() != null);
        return value.get();
    }

    private int occurrences(String text) {
        // The limit -1 keeps trailing empty parts, so splitting "a x b x" on "x" gives three parts
        // and counts 2. Without it the trailing empty part is dropped and only 1 is counted.
        // Counts from all received requests are summed.
        return sdk.server.received().stream().mapToInt(r -> r.body.split(Pattern.quote(text), -1).length - 1).sum();
    }

    @Test
    public void aFetchGivesTheServersValueAndSendsTheProperties() throws Exception {
        // Both property sets are set after the start-up fetch, so only the fetch below can carry
        // them; the check expects them once, event properties first.
        RemoteConfigManager.getInstance().setRemoteConfigEventProperties(new JSONObject().put("level", 3));
        RemoteConfigManager.getInstance().setRemoteConfigUserProperties(new JSONObject().put("vip", true));

        assertEquals("hello", fetch("greeting", "none"));
        assertEquals(1, occurrences("\"event_properties\":{\"level\":3},\"user_properties\":{\"vip\":true}"));
        // Only the server's single param comes back, because this test sets no default config.
        assertEquals("{\"greeting\":\"hello\"}", RemoteConfigManager.getInstance().fastFetchAllRemoteConfig().toString());
    }

    @Test
    public void aFetchIsRecordedInTheSdkLog() {
        // SDK logs are not uploaded with a custom domain; this start has one, so they are let in.
        SdkCore.getInstance().recordLogEnabled = true;
        // The returned value is not checked; the fetch only has to produce the log record the wait
        // below looks for.
        fetch("greeting", "none");
        // Both texts must sit in the same request body, which ties the log record to the fetched
        // key and value.
        SdkTestSupport.await(() -> sdk.server.received().stream().anyMatch(r -> r.body.contains("\"record_type\":20027,"
                + "\"user_appkey\":\"key\",\"request_type\":\"https\"") && r.body.contains("\"param_key\":\"greeting\",\"value\":\"hello\"")));
    }

    @Test
    public void aKeyTheServerLacksFallsBackToTheDefaultConfigThenToTheCallersDefault() throws Exception {
        // The default config is a JSON array of objects, each with a name and a value.
        RemoteConfigManager.getInstance().setRemoteDefaultConfig(
                new JSONArray().put(new JSONObject().put("name", "theme").put("value", "dark")));

        // The server has no "theme", so the default config's "dark" wins over the caller's
        // "light". "font" is in neither, so the caller's default comes back.
        assertEquals("dark", fetch("theme", "light"));
        assertEquals("light", fetch("font", "light"));
        assertEquals("dark", RemoteConfigManager.getInstance().fastFetchRemoteConfig("theme"));
        // With no caller's default to fall back on, a fast read of a key found nowhere returns
        // null.
        assertNull(RemoteConfigManager.getInstance().fastFetchRemoteConfig("font"));
    }

    @Test
    public void aServerErrorFallsBackToTheStoredValue() throws Exception {
        // setUp already waited for "greeting" to be stored, so with the server down the fetch can
        // only answer from the store.
        sdk.server.stop();

        assertEquals("hello", fetch("greeting", "none"));
    }

    @Test
    public void theShuntEventIsSentOncePerExperiment() throws Exception {
        // The install_report gate is waited for first, so the events below are not held behind the
        // install event.
        SdkTestSupport.await(() -> SdkCore.getInstance().getEventDispatcher().getDependency("install_report").isReady());
        // Three fast reads and one async fetch all touch the same experiment, yet the checks below
        // expect a single shunt event.
        for (int i = 0; i < 3; i++) {
            assertEquals("hello", RemoteConfigManager.getInstance().fastFetchRemoteConfig("greeting"));
        }
        assertEquals("hello", fetch("greeting", "none"));
        // "after" is tracked last and waited for, so the counts below are taken only once the
        // events before it have had their chance to go out.
        SolarEngine.getInstance().trackCustomEvent("after", new JSONObject());
        SdkTestSupport.await(() -> {
            SolarEngine.getInstance().reportEventImmediately();
            return occurrences("\"_event_name\":\"after\"") == 1;
        });

        assertEquals(1, occurrences("\"_event_name\":\"_abtesting_shunt\""));
        assertEquals(1, occurrences("\"_experiment_id\":\"10\",\"_experiment_group_id\":\"11\",\"_experiment_status\":1"));
    }

    @Test
    public void aSchemaUpgradeWhileRemoteConfigIsOffStillReplacesTheOldTables() {
        // The SDK's own helper and database are used, so the upgrade runs on the very tables the
        // SDK reads.
        DbHelper helper = DbManager.getInstance().dbHelper;
        SQLiteDatabase db = helper.getWritableDatabase();
        // The current table is replaced by one with only _id, name and value columns, which the
        // upgrade must replace.
        db.execSQL(DbHelper.DROP_REMOTE_CONFIG_TABLE);
        db.execSQL("CREATE TABLE se_remote_config(_id integer primary key autoincrement, name text, value text)");
        ConfigResult remoteConfig = SdkCore.getInstance().getRemoteConfigManager().getConfigResult();
        // A failed config result makes onUpgrade run as if remote config were off. The finally
        // block restores the flag even if the upgrade throws.
        remoteConfig.setSuccess(false);
        try {
            // Runs the one-version step from DB_VERSION - 1 to DB_VERSION.
            helper.onUpgrade(db, DbHelper.DB_VERSION - 1, DbHelper.DB_VERSION);
        } finally {
            remoteConfig.setSuccess(true);
        }
        // Saving and reading back a param shows that the table left by the upgrade accepts the
        // current row shape.
        ConfigParam theme = new ConfigParam();
        theme.name = "theme";
        theme.value = "dark";
        DbManager.getInstance().saveRemoteConfig(theme);
        assertEquals("dark", DbManager.getInstance().findOne("theme").value);
    }

    @Test
    public void anAppUpgradeClearsTheConfigsTheLastServerReplyLacks() {
        ConfigParam stale = new ConfigParam();
        stale.name = "stale";
        stale.value = "old";
        try {
            // appVersionName is static, so the finally block puts it back to null for later tests.
            DeviceInfo.appVersionName = "1.0";
            // The first clear at version 1.0 sets the baseline. The second, at the same version,
            // must leave the row saved in between alone.
            RemoteConfigInitializer.getInstance().clearStaleCache();
            DbManager.getInstance().saveRemoteConfig(stale);
            RemoteConfigInitializer.getInstance().clearStaleCache();
            assertNotNull(DbManager.getInstance().findOne("stale"));

            // A new version makes the clear drop rows missing from the last server reply, while
            // the server's "greeting" stays.
            DeviceInfo.appVersionName = "2.0";
            RemoteConfigInitializer.getInstance().clearStaleCache();
            assertNull(DbManager.getInstance().findOne("stale"));
            assertEquals("hello", DbManager.getInstance().findOne("greeting").value);
        } finally {
            DeviceInfo.appVersionName = null;
        }
    }
}
