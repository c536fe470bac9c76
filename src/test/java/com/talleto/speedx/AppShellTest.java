package com.talleto.speedx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.talleto.speedx.common.Status;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The app started as the launcher starts it, driven through its channels as Dart drives it. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    @Test
    public void startRegistersTheChannelsAndReportsTheStoppedState() {
        Dart dart = Dart.launch();

        assertEquals(Collections.singletonList(1), dart.calls("statusUpdate"));
        assertEquals(1, dart.call("getState", null).value);
        assertTrue(dart.call("fire_auth_quick", "getPlatformVersion", null).answered);
        assertTrue(dart.call("dev.fluttercommunity.plus/connectivity", "check", null).answered);
    }

    @Test
    public void getStateAndStatusUpdateGiveTheCodeOfEachStatus() {
        Dart dart = Dart.launch();
        int[] codes = {1, 2, 3, 5};
        for (Status status : Status.values()) {
            MyApplication.instance.getConnState().setValue(status);
            assertEquals(codes[status.ordinal()], dart.call("getState", null).value);
        }
        assertEquals(Arrays.asList(1, 1, 2, 3, 5), dart.calls("statusUpdate"));
    }

    @Test
    public void anUnknownMethodGetsNoReply() {
        Dart.Reply reply = Dart.launch().call("noSuchMethod", null);

        assertFalse(reply.answered);
    }

    @Test
    public void requestVpnAnswersTheUsersChoiceAndThenTrueWithoutAsking() {
        Dart dart = Dart.launch();
        dart.host.grantVpnPermission = false;
        assertEquals(false, dart.call("requestVPN", null).value);

        dart.host.grantVpnPermission = true;
        assertEquals(true, dart.call("requestVPN", null).value);

        dart.host.grantVpnPermission = false;
        assertEquals(true, dart.call("requestVPN", null).value);
    }

    @Test
    public void channelAndChannelIdComeFromTheManifest() {
        Dart dart = Dart.launch();

        assertEquals("official", dart.call("getChannel", null).value);
        assertEquals("1", dart.call("getChannelId", null).value);
    }

    @Test
    public void openAndCloseCoreLogSwitchTheFlag() {
        Dart dart = Dart.launch();
        dart.call("openCoreLog", null);
        assertTrue(MyApplication.instance.getCoreLogFlag());
        dart.call("closeCoreLog", null);
        assertFalse(MyApplication.instance.getCoreLogFlag());
    }

    @Test
    public void initStartsTheFacebookSdkOnlyOnce() {
        Dart dart = Dart.launch();
        dart.call("init", null);
        dart.call("init", null);

        long inits = ShadowLog.getLogsForTag("FacebookSdk").stream()
                .filter(log -> log.type == Log.INFO).count();
        assertEquals(1, inits);
    }

    @Test
    public void testSpeedSendsOneFigurePerRouteWithinItsRange() throws InterruptedException {
        Dart dart = Dart.launch();
        dart.call("testSpeed", "[{\"id\":7,\"poolId\":2,\"speedMax\":300},{\"id\":8,\"poolId\":2,\"speedMax\":40}]");

        assertTrue(dart.await(() -> dart.calls("testSpeedCallback").size() == 2, 9000));
        for (Object json : dart.calls("testSpeedCallback")) {
            Map<?, ?> figure = new Gson().fromJson((String) json, Map.class);
            double latency = (Double) figure.get("latency");
            if ((Double) figure.get("id") == 7) {
                assertTrue(latency >= 225 && latency <= 400);
            } else {
                assertTrue(latency >= 30 && latency <= 53);
            }
            assertEquals(2.0, figure.get("poolId"));
        }
    }

    @Test
    public void fireAuthQuickAnswersThePlatformVersionOnly() {
        Dart dart = Dart.launch();

        assertEquals("Android 15", dart.call("fire_auth_quick", "getPlatformVersion", null).value);
        assertTrue(dart.call("fire_auth_quick", "other", null).notImplemented);
    }

    @Test
    public void connectivityCheckListsTheActiveNetworksTransports() {
        Dart dart = Dart.launch();
        ConnectivityManager connectivity = MyApplication.connectivityManager;
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);

        Dart.Reply reply = dart.call("dev.fluttercommunity.plus/connectivity", "check", null);

        assertEquals(Arrays.asList("wifi", "vpn"), reply.value);
    }

    @Test
    public void serviceNotificationShowsTheTextAndItsActionClosesTheService() throws Exception {
        MyVPNService service = Robolectric.buildService(MyVPNService.class).create().get();
        ServiceNotification notification = new ServiceNotification(service);

        notification.show(R.string.starting);
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Starting", shown.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(MyApplication.notification.getNotificationChannel("service"));

        notification.setText(R.string.speeding_up);
        Notification updated = shadowOf(MyApplication.notification).getNotification(1);
        assertEquals("Speeding up", updated.extras.getString(Notification.EXTRA_TEXT));

        updated.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(MyApplication.instance).getBroadcastIntents();
        assertEquals("com.talleto.speedx.SERVICE_CLOSE", sent.get(sent.size() - 1).getAction());

        notification.close();
        assertNull(shadowOf(MyApplication.notification).getNotification(1));
    }
}
