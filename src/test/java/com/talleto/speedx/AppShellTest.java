/*
 * Robolectric tests of the app's channel methods. Each test launches the app through the Dart
 * helper, calls a method on one of the app's channels, and then checks the reply, the calls the
 * app makes back, or Android state set up through Robolectric shadows.
 */
package com.talleto.speedx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Log;

import com.google.gson.Gson;
import com.talleto.speedx.common.Status;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The app started as the launcher starts it, driven through its channels as Dart drives it. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    @Test
    public void getStateAndStatusUpdateGiveTheCodeOfEachStatus() {
        Dart dart = Dart.launch();
        // Codes are indexed by ordinal, so this array needs one entry per Status constant, in
        // declaration order.
        int[] codes = {1, 2, 3, 5};
        for (Status status : Status.values()) {
            MyApplication.instance.getConnState().setValue(status);
            assertEquals(codes[status.ordinal()], dart.call("getState", null).value);
        }
        // Expects one more statusUpdate push than there are statuses, with the first status's code
        // appearing twice at the start, then the rest in the order they were set.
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
        // The first request asks the user, so the answer follows the grant flag.
        assertEquals(false, dart.call("requestVPN", null).value);

        dart.host.grantVpnPermission = true;
        assertEquals(true, dart.call("requestVPN", null).value);

        dart.host.grantVpnPermission = false;
        // Once permission has been given, later requests return true without asking, whatever the
        // flag now says.
        assertEquals(true, dart.call("requestVPN", null).value);
    }

    @Test
    public void channelAndChannelIdComeFromTheManifest() {
        Dart dart = Dart.launch();

        assertEquals("official", dart.call("getChannel", null).value);
        assertEquals("1", dart.call("getChannelId", null).value);
    }

    @Test
    public void initStartsTheFacebookSdkOnlyOnce() {
        Dart dart = Dart.launch();
        // A second init must not log the SDK's INFO line again; the lines are counted below by log
        // tag.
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

        // Figures come back asynchronously, one testSpeedCallback per route, so the test waits up
        // to 9 seconds for both.
        assertTrue(dart.await(() -> dart.calls("testSpeedCallback").size() == 2, 9000));
        for (Object json : dart.calls("testSpeedCallback")) {
            // Gson reads JSON numbers in a Map as Double, hence the casts and the 2.0 for poolId.
            Map<?, ?> figure = new Gson().fromJson((String) json, Map.class);
            double latency = (Double) figure.get("latency");
            if ((Double) figure.get("id") == 7) {
                // The bounds are three quarters and four thirds of speedMax: 300 gives 225 to 400,
                // and 40 gives 30 to 53.3, checked as 53.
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
        // Any other method on that channel answers notImplemented.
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

        // Transports come back as names, in this order.
        assertEquals(Arrays.asList("wifi", "vpn"), reply.value);
    }
}
