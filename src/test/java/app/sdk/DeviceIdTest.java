package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Settings;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import oaid.OaidManager;

/** Device ids, install referrers and the legacy store, as the SDK start gathers them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceIdTest {
    @Rule
    public final SdkTestSupport.ServerRule sdk = new SdkTestSupport.ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The install referrer provider an installed Facebook app exposes. */
    public static final class MetaReferrerProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"utm_source=meta&app=" + uri.getLastPathSegment(), 1, 1700000000L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The install event as the server stand-in received it. */
    private JSONObject installEvent() throws Exception {
        SdkTestSupport.await(() -> SdkTestSupport.received(sdk.server, "_appInstall") == 1);
        String body = sdk.server.received().stream().filter(r -> r.body.contains("_appInstall")).findFirst().get().body;
        return new JSONArray(body).getJSONObject(0);
    }

    @Test
    public void theInstallEventCarriesTheDeviceIdsAndTheReferrers() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
        Settings.Secure.putString(resolver, "advertising_id", "amazon-ad-id");
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 0);
        ProviderInfo meta = new ProviderInfo();
        meta.authority = "com.facebook.katana.provider.InstallReferrerProvider";
        meta.packageName = "com.facebook.katana";
        meta.name = MetaReferrerProvider.class.getName();
        Shadows.shadowOf(app.getPackageManager()).addOrUpdateProvider(meta);
        Robolectric.buildContentProvider(MetaReferrerProvider.class).create(meta);

        assertEquals(0, SdkTestSupport.start(SdkTestSupport.builder(sdk.server).setFbAppId("fb-app").build()));
        JSONObject install = installEvent();
        assertEquals("5a1b2c3d4e5f6071", install.getString("_android_id"));
        assertEquals("amazon-ad-id", install.getString("_amazon_id"));
        assertEquals("close", install.getJSONObject("custom_properties").getString("amazonIdLimitSolarEngineState"));
        assertFalse(install.getString("_oaid").isEmpty());
        assertFalse(install.getString("_ua").isEmpty());
        JSONObject properties = install.getJSONObject("properties");
        assertEquals("utm_source=meta&app=fb-app",
                properties.getJSONObject("_meta_install_referrer").getString("install_referrer"));
        // No Play Store here: the Google referrer ends in its failure path and is left out.
        assertFalse(properties.has("_install_referrer"));
    }

    @Test
    public void withoutTheOaidProviderTheInstallEventGoesOutWithoutAnOaid() throws Exception {
        Field supported = OaidManager.class.getDeclaredField("supported");
        supported.setAccessible(true);
        supported.set(OaidManager.getInstance(), false);

        assertEquals(0, SdkTestSupport.start(SdkTestSupport.builder(sdk.server).build()));
        assertFalse(installEvent().has("_oaid"));
    }

    @Test
    public void theUnsentEventsOfTheLegacyStoreAreMigrated() throws Exception {
        try (SQLiteDatabase legacy = app.openOrCreateDatabase("se_track_event", 0, null)) {
            legacy.execSQL("CREATE TABLE se_track_event (eventData TEXT, eventId TEXT, state INTEGER, tms INTEGER,"
                    + " ts INTEGER, trackEventName TEXT, importanceLevel INTEGER)");
            String eventData = new JSONObject().put("_ts", 1700000000000L)
                    .put("properties", new JSONObject().put("_lib", 1))
                    .put("custom_properties", new JSONObject().put("item", "legacy")).toString();
            // State 0 is unsent; state 1 was sent before the update and stays behind.
            legacy.execSQL("INSERT INTO se_track_event VALUES (?, ?, ?, 0, 0, ?, 1), (?, ?, ?, 0, 0, ?, 1)",
                    new Object[]{eventData, "legacy-1", 0, "legacy_buy", eventData, "legacy-2", 1, "legacy_buy"});
        }

        assertEquals(0, SdkTestSupport.start(SdkTestSupport.builder(sdk.server).build()));
        String migrated = "\"_event_id\":\"legacy-1\"";
        SdkTestSupport.await(() -> SdkTestSupport.received(sdk.server, migrated) == 1
                || !SdkTestSupport.stored("legacy_buy", "1").isEmpty());
        SolarEngine.getInstance().reportEventImmediately();
        SdkTestSupport.await(() -> SdkTestSupport.received(sdk.server, migrated) == 1);
        assertEquals(0, SdkTestSupport.received(sdk.server, "legacy-2"));
    }
}
