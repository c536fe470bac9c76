/*
 * Starts the SDK against the server held by SdkTestSupport.ServerRule and reads back the install
 * event it sends, to check which device ids, referrers and network fields it carries. Two tests
 * change how the OAID is obtained, one by switching the provider off and one by disabling retries.
 * The last test writes an old se_track_event database before start and checks that only its unsent
 * row is migrated and reported. installEvent is the shared read path: it waits for exactly one
 * request body containing _appInstall and parses the first event of that body.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import oaid.OaidCallback;
import oaid.OaidInfo;
import oaid.OaidManager;
import oaid.OaidPluginBridge;

/** Device ids, install referrers and the legacy store, as the SDK start gathers them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceIdTest {
    /**
     * The rule owns the server for each test; the tests only read sdk.server.
     */
    @Rule
    public final SdkTestSupport.ServerRule sdk = new SdkTestSupport.ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The install event as the server stand-in received it. */
    private JSONObject installEvent() throws Exception {
        SdkTestSupport.await(() -> SdkTestSupport.received(sdk.server, "_appInstall") == 1);
        // findFirst().get() cannot come up empty here, because await has already seen one matching
        // body; getJSONObject(0) takes the first event of that batch as the install event.
        String body = sdk.server.received().stream().filter(r -> r.body.contains("_appInstall")).findFirst().get().body;
        return new JSONArray(body).getJSONObject(0);
    }

    @Test
    public void theInstallEventCarriesTheDeviceIdsAndTheReferrers() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        // Written before start so these settings values are in place when the install event is
        // built.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
        Settings.Secure.putString(resolver, "advertising_id", "amazon-ad-id");
        // limit_ad_tracking 0 shows up in custom_properties as amazonIdLimitSolarEngineState
        // close.
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 0);

        assertEquals(0, SdkTestSupport.start(SdkTestSupport.builder(sdk.server).setFbAppId("fb-app").build()));
        JSONObject install = installEvent();
        assertEquals("5a1b2c3d4e5f6071", install.getString("_android_id"));
        assertEquals("amazon-ad-id", install.getString("_amazon_id"));
        assertEquals("close", install.getJSONObject("custom_properties").getString("amazonIdLimitSolarEngineState"));
        // Only non-empty is checked for _oaid and _ua, since their values come from the test
        // environment rather than from this test.
        assertFalse(install.getString("_oaid").isEmpty());
        assertFalse(install.getString("_ua").isEmpty());
        // The referrers of the device's Play Store and Facebook app stand-ins (AndroidHost.install).
        JSONObject referrers = new JSONObject(Files.readString(Paths.get("stubs", "data", "install-referrer.json")));
        JSONObject google = referrers.getJSONObject("google");
        JSONObject properties = install.getJSONObject("properties");
        // ACCESS_NETWORK_STATE was granted at install: the network type is known (9, Wi-Fi).
        assertEquals(9, properties.getInt("_network_type"));
        assertEquals(google.getString("install_referrer"), properties.getString("_install_referrer"));
        assertEquals(google.getLong("install_begin_timestamp_seconds"), properties.getLong("_install_begin_timestamp_seconds"));
        assertEquals(google.getString("install_version"), properties.getString("_install_version"));
        JSONObject meta = properties.getJSONObject("_meta_install_referrer");
        assertEquals(referrers.getJSONObject("meta").getString("install_referrer"), meta.getString("install_referrer"));
        assertEquals(referrers.getJSONObject("meta").getLong("actual_timestamp"), meta.getLong("actual_timestamp"));
    }

    @Test
    public void withoutTheOaidProviderTheInstallEventGoesOutWithoutAnOaid() throws Exception {
        // Reflection turns off the private supported flag of the OaidManager singleton, and does
        // so before start, so the install event is built without the provider.
        Field supported = OaidManager.class.getDeclaredField("supported");
        supported.setAccessible(true);
        supported.set(OaidManager.getInstance(), false);

        assertEquals(0, SdkTestSupport.start(SdkTestSupport.builder(sdk.server).build()));
        // The _oaid key must be absent altogether, not present with an empty value.
        assertFalse(installEvent().has("_oaid"));
    }

    @Test
    public void withRetriesOffALaterAskForTheOaidGetsTheFetchedOne() throws Exception {
        // With OAID retries disabled, the OAID fetched during start is compared with the one a
        // later library call returns.
        assertEquals(0, SdkTestSupport.start(SdkTestSupport.builder(sdk.server).setDisableOaidRetry(true).build()));
        String oaid = installEvent().getString("_oaid");
        List<String> answers = new CopyOnWriteArrayList<>();
        OaidPluginBridge.getInstance().getOaidByLibrary(app, new OaidCallback() {
            @Override
            public void onSuccess(OaidInfo info) {
                answers.add(info.oaid);
            }

            @Override
            public void onFailed(String message) {
                answers.add(message);
            }
        });
        // No await before this check, so the callback must already have run exactly once, through
        // onSuccess, by the time getOaidByLibrary returns.
        assertEquals(List.of(oaid), answers);
    }

    @Test
    public void theUnsentEventsOfTheLegacyStoreAreMigrated() throws Exception {
        // Database and table use the legacy name and columns; the block closes the database before
        // start so the SDK can open it.
        try (SQLiteDatabase legacy = app.openOrCreateDatabase("se_track_event", 0, null)) {
            legacy.execSQL("CREATE TABLE se_track_event (eventData TEXT, eventId TEXT, state INTEGER, tms INTEGER,"
                    + " ts INTEGER, trackEventName TEXT, importanceLevel INTEGER)");
            // eventData is the event JSON as the legacy store kept it; both rows share it and
            // differ only in eventId and state.
            String eventData = new JSONObject().put("_ts", 1700000000000L)
                    .put("properties", new JSONObject().put("_lib", 1))
                    .put("custom_properties", new JSONObject().put("item", "legacy")).toString();
            // State 0 is unsent; state 1 was sent before the update and stays behind.
            legacy.execSQL("INSERT INTO se_track_event VALUES (?, ?, ?, 0, 0, ?, 1), (?, ?, ?, 0, 0, ?, 1)",
                    new Object[]{eventData, "legacy-1", 0, "legacy_buy", eventData, "legacy-2", 1, "legacy_buy"});
        }

        assertEquals(0, SdkTestSupport.start(SdkTestSupport.builder(sdk.server).build()));
        String migrated = "\"_event_id\":\"legacy-1\"";
        // Timing decides whether legacy-1 has already been sent or still sits in the new store as
        // legacy_buy with status 1, so either state ends the wait.
        SdkTestSupport.await(() -> SdkTestSupport.received(sdk.server, migrated) == 1
                || !SdkTestSupport.stored("legacy_buy", "1").isEmpty());
        // Forces the stored row out in case it was only migrated and not yet sent.
        SolarEngine.getInstance().reportEventImmediately();
        SdkTestSupport.await(() -> SdkTestSupport.received(sdk.server, migrated) == 1);
        // legacy-2 had state 1 and must never reach the server.
        assertEquals(0, SdkTestSupport.received(sdk.server, "legacy-2"));
    }
}
