/*
 * Exercises the event pipeline of a started SDK against the rule's local server: storing,
 * batching, sending and deleting events, per-batch report answers, retry counting and giving up,
 * dependency gating, the log tracker, the log-upload switch, and the foreground start and end
 * events. setUp starts the SDK and waits until the install_report dependency is ready, so every
 * test begins after the install event has gone out. Assertions read either the bodies the server
 * received or rows of event_table through the tracker's database helper.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import app.network.RequestQueue;
import app.tracking.ReportBatch;
import app.tracking.ReportCallback;
import app.tracking.ReportRequester;
import app.tracking.TrackManager;
import app.tracking3.EventRecord;
import app.tracking3.SdkCore;
import config.UrlConfig;
import settings.SettingManager;

/** Events, SDK records and settings of a started SDK, through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventPipelineTest {
    @Rule
    public final SdkTestSupport.ServerRule sdk = new SdkTestSupport.ServerRule();

    @Before
    public void setUp() throws Exception {
        assertEquals(0, SdkTestSupport.start(sdk.server));
        // Other events wait until the install event has been reported.
        SdkTestSupport.await(() -> SdkCore.getInstance().getEventDispatcher().getDependency("install_report").isReady());
    }

    /** {status, report_count} of the one stored row of an event name, or null without one. */
    private static int[] row(String name) {
        // Queries the tracker's SQLite event_table directly; moveToFirst false means no row, and
        // if several rows share the name only the first is read.
        TrackManager tracker = SdkCore.getInstance().getEventTracker();
        try (Cursor cursor = tracker.getCore().getDatabaseManager().dbHelper.getReadableDatabase()
                .rawQuery("SELECT status, report_count FROM event_table WHERE name = ?", new String[]{name})) {
            return cursor.moveToFirst() ? new int[]{cursor.getInt(0), cursor.getInt(1)} : null;
        }
    }

    @Test
    public void eventsAreStoredBatchedSentAndDeleted() throws Exception {
        // Five events, one per loop pass, each with its own n so the five bodies differ.
        for (int i = 0; i < 5; i++) {
            SolarEngine.getInstance().trackCustomEvent("buy", new JSONObject().put("n", i));
        }
        // The fifth stored event fills the batch (flushBulkSize 5): one request carries all five.
        SdkTestSupport.await(() -> SdkTestSupport.stored("buy", "3").size() == 5);
        // split with limit -1 keeps trailing pieces, giving one more piece than there are matches,
        // so a length of 6 means exactly five buy events in one body.
        assertEquals(1, sdk.server.received().stream()
                .filter(r -> r.body.split("\"_event_name\":\"buy\"", -1).length == 6).count());
        // After checkRetry no buy row may remain under any of the statuses 1, 2, 3, 4 or -1.
        SdkCore.getInstance().getEventTracker().getCore().getReportManager().checkRetry();
        SdkTestSupport.await(() -> SdkTestSupport.stored("buy", "1", "2", "3", "4", "-1").isEmpty());
    }

    @Test
    public void eachReportAnswersForItsOwnBatch() throws Exception {
        // A ReportRequester of its own, outside the started SDK's tracker, with a listener that
        // records every batch answered.
        ReportRequester requester = new ReportRequester();
        List<ReportBatch> answered = new CopyOnWriteArrayList<>();
        requester.setListener(new ReportCallback() {
            @Override
            public void onReportSuccess(ReportBatch task) {
                answered.add(task);
            }

            @Override
            public void onReportFailure(ReportBatch task, int errorCode, String message) {
                answered.add(task);
            }
        });
        ReportBatch first = new ReportBatch(new ArrayList<>());
        ReportBatch second = new ReportBatch(new ArrayList<>());
        JSONArray body = new JSONArray().put(new JSONObject().put("_event_name", "batch"));
        // The second call is made before the first request can have been answered.
        requester.report(RequestQueue.getInstance(), first, new HashMap<>(), new HashMap<>(), body);
        requester.report(RequestQueue.getInstance(), second, new HashMap<>(), new HashMap<>(), body);
        SdkTestSupport.await(() -> answered.size() == 2);
        // Both batches must come back, each through its own callback, even though the second
        // report was made while the first was in flight.
        assertTrue(answered.contains(first) && answered.contains(second));
    }

    @Test
    public void failedReportsAreKeptRetriedAndGivenUpAfterTheLimit() throws Exception {
        // With the server stopped every report fails, and the row stays in the table between
        // attempts.
        sdk.server.stop();
        SolarEngine.getInstance().trackCustomEvent("retry", new JSONObject());
        SdkTestSupport.await(() -> row("retry") != null);
        // Each of two forced reports must raise report_count to at least the attempt number and
        // leave status 4.
        for (int attempt = 1; attempt <= 2; attempt++) {
            // count copies attempt because the lambda needs an effectively final variable.
            int count = attempt;
            SolarEngine.getInstance().reportEventImmediately();
            SdkTestSupport.await(() -> row("retry")[1] >= count && row("retry")[0] == 4);
        }
        // The third failure is the limit: status becomes -1 with report_count 3.
        SolarEngine.getInstance().reportEventImmediately();
        SdkTestSupport.await(() -> row("retry")[0] == -1);
        assertEquals(3, row("retry")[1]);
        // checkRetry removes the row that was given up.
        SdkCore.getInstance().getEventTracker().getCore().getReportManager().checkRetry();
        SdkTestSupport.await(() -> row("retry") == null);
    }

    @Test
    public void anEventWaitsUntilItsDependencyIsReady() throws Exception {
        // Setting deferred_deeplink not ready holds back events tracked afterwards, even when a
        // report is forced.
        SdkCore.getInstance().getEventDispatcher().getDependency("deferred_deeplink").setReady(false);
        SolarEngine.getInstance().trackCustomEvent("wait", new JSONObject());
        SdkTestSupport.await(() -> SdkTestSupport.stored("wait", "1").size() == 1);
        assertFalse(SdkTestSupport.stored("wait", "1").get(0).isReady());
        SolarEngine.getInstance().reportEventImmediately();
        // A fixed sleep gives a report time to go out, since awaiting a condition cannot show that
        // nothing was sent.
        Thread.sleep(1000);
        assertEquals(0, SdkTestSupport.received(sdk.server, "\"_event_name\":\"wait\""));

        // markReady releases the held event, which must then be sent exactly once.
        SdkCore.getInstance().getEventDispatcher().markReady("deferred_deeplink");
        SdkTestSupport.await(() -> SdkTestSupport.received(sdk.server, "\"_event_name\":\"wait\"") == 1);
    }

    @Test
    public void aRecordGoesThroughTheLogTracker() {
        // SDK logs are not uploaded with a custom domain; this start has one, so they are let in.
        SdkCore.getInstance().recordLogEnabled = true;
        // Record 20010 goes through the log tracker as sesdk_recordLog; it must be both sent and
        // kept in that tracker's store with status 1, 2 or 3.
        EventRecord.create(20010).putString("record_msg", "test record").report();
        SdkTestSupport.await(() -> SdkTestSupport.received(sdk.server, "test record") == 1);
        assertTrue(SdkCore.getInstance().getLogTracker().getCore().getDatabaseManager()
                .getEventsByName("sesdk_recordLog", new String[]{"1", "2", "3"}).stream()
                .anyMatch(e -> "test record".equals(e.getCustomProperties().optString("record_msg"))));
    }

    @Test
    public void logUploadIsAllowedUnlessSwitchedOffOrWithACustomDomain() throws Exception {
        SdkCore core = SdkCore.getInstance();
        // recordLogEnabled is set back to null before each isLogAllowed call so each answer
        // follows the config and settings of that step.
        core.sdkConfig = new SolarEngineConfig.SolarEngineConfigBuilder().build();
        SettingManager.getInstance().settingsJson = new JSONObject();
        core.recordLogEnabled = null;
        assertTrue(core.isLogAllowed());
        // disableRecordLog 1 in the settings switches log upload off.
        SettingManager.getInstance().settingsJson = new JSONObject().put("disableRecordLog", 1);
        core.recordLogEnabled = null;
        assertFalse(core.isLogAllowed());
        SettingManager.getInstance().settingsJson = new JSONObject();
        // With empty settings again, a custom domain alone switches log upload off.
        core.sdkConfig = new SolarEngineConfig.SolarEngineConfigBuilder()
                .setCustomDomain(new UrlConfig(true, "http://127.0.0.1/", "http://127.0.0.1/", null, null, null)).build();
        core.recordLogEnabled = null;
        assertFalse(core.isLogAllowed());
    }

    @Test
    public void theForegroundSendsAppStartAndLeavingItAppEndWithItsDuration() {
        // setup takes the activity to resumed, which must send _appStart, and no _appEnd may be
        // sent before the activity leaves.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        SdkTestSupport.await(() -> SdkTestSupport.received(sdk.server, "\"_event_name\":\"_appStart\"") == 1);
        assertEquals(0, SdkTestSupport.received(sdk.server, "\"_event_name\":\"_appEnd\""));
        // Pausing and stopping must send _appEnd with a _duration field.
        activity.pause().stop();
        SdkTestSupport.await(() -> SdkTestSupport.received(sdk.server, "\"_event_name\":\"_appEnd\"") == 1);
        assertTrue(sdk.server.received().stream().anyMatch(r -> r.body.contains("_appEnd") && r.body.contains("\"_duration\"")));
    }
}
