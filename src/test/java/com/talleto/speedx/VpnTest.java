/*
 * Drives the VPN end to end through the Dart channel and checks what each step leaves behind:
 * status updates, the notification, the tunnel the builder shadow recorded, the core's log file
 * and the ping callbacks. Every test begins with a launched Dart side that has asked for the VPN
 * and a loopback TCP listener. Every test ends by stopping and waiting for state 1. The states
 * seen here are 1 (stopped), 2 (starting) and 3 (started), and a teardown passes through 5 between
 * 3 and 1. Most checks poll with dart.await and a timeout, because the service and the core answer
 * on their own threads.
 */
package com.talleto.speedx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.pm.PackageInfo;
import android.os.Process;

import com.google.gson.Gson;

import device.ShadowVpnServiceBuilder;
import device.TunDevice;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The VPN as Dart runs it: through MainActivity's channel, the real MyVPNService and the core. */
@RunWith(RobolectricTestRunner.class)
public class VpnTest {
    private static final String VALID = "{\"out\":{\"type\":\"socks\",\"server\":\"localhost\",\"server_port\":1080},"
            + "\"dns\":{\"servers\":[{\"address\":\"local\"}]},\"route\":{},\"testSpeedAddress\":\"127.0.0.1\"}";

    private Dart dart;
    private ServerSocket listener;

    @Before
    public void launch() throws Exception {
        dart = Dart.launch();
        // After these two calls, the only status update Dart has seen is 1. The connect tests
        // expect that entry at the head of their lists.
        dart.call("requestVPN", null);
        // Port 0 picks a free port, and the backlog is 50. Nothing calls accept, but the system
        // still completes TCP handshakes into the backlog, so pings aimed at this port get an
        // answer.
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    @After
    public void stop() throws Exception {
        listener.close();
        // A stop runs after every test, even one that never connected. The wait's result is not
        // asserted, so a test that already stopped passes straight through.
        dart.call("stopConnect", null);
        dart.await(() -> state() == 1, 3000);
    }

    private int state() {
        // The channel's reply to getState must carry an Integer, or this cast throws.
        return (Integer) dart.call("getState", null).value;
    }

    private List<Object> statusUpdates() {
        return dart.calls("statusUpdate");
    }

    private void connect(String config) throws InterruptedException {
        int before = statusUpdates().size();
        dart.call("startConnect", config);
        // The method returns once at least two new updates have arrived, without knowing whether
        // the start succeeded. From [1], for example, a good config reaches [1, 2, 3] and a bad
        // one reaches [1, 2, 1]; both make the size 3, which is more than before + 1.
        assertTrue(dart.await(() -> statusUpdates().size() > before + 1, 3000));
    }

    private MyVPNService service() {
        return dart.host.service(MyVPNService.class);
    }

    private String coreLog() throws Exception {
        File log = new File(service().getExternalFilesDir(null), "speedCore.txt");
        // A log file that does not exist reads as "". A closed log and a log that was never opened
        // therefore look the same.
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static String text(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void connectOpensTheTunnelFromTheConfigAndReportsStartingStartedAndTheSpeed() throws Exception {
        connect(VALID);

        // The 1 is from launch, and 2 and 3 come from this connect.
        assertEquals(Arrays.asList(1, 2, 3), statusUpdates());
        assertEquals("Starting", text(shadowOf(service()).getLastForegroundNotification()));
        assertNotNull(MyApplication.notification.getNotificationChannel("service"));
        assertEquals("Speeding up", text(shadowOf(MyApplication.notification).getNotification(1)));
        ShadowVpnServiceBuilder tunnel = ShadowVpnServiceBuilder.lastEstablished();
        assertEquals("speedX", tunnel.session);
        assertEquals(9000, tunnel.mtu);
        assertEquals(Arrays.asList("172.19.0.1/30", "fdfe:dcba:9876::1/126"), tunnel.addresses);
        assertEquals(Arrays.asList("0.0.0.0/1", "128.0.0.0/1"), tunnel.routes);
        assertEquals(Arrays.asList("172.19.0.2"), tunnel.dnsServers);
        // This comes from testSpeedAddress. The test without that key checks that the route is
        // absent.
        assertTrue(tunnel.excludedRoutes.contains("127.0.0.1/32"));
        assertEquals("speedcore stand-in 1.0", dart.call("getCoreVersion", null).value);

        // The core's figures for the traffic apps send into the tunnel go beside the status text.
        TunDevice.last().send(new byte[100]);
        // The 100 bytes go into the interface as if an app sent them. The core counts them upward,
        // and the count reaches the notification's sub text. The main text must stay unchanged.
        assertTrue(dart.await(() -> "Up 100, Down 0".equals(shadowOf(MyApplication.notification).getNotification(1)
                .extras.getString(Notification.EXTRA_SUB_TEXT)), 3000));
        assertEquals("Speeding up", text(shadowOf(MyApplication.notification).getNotification(1)));
    }

    @Test
    public void eachWayOfDisconnectingTearsDownToStopped() throws Exception {
        // There are three ways out: the channel's stop, tapping action 0 of notification 1, and
        // the system revoking the VPN. Each is tried after a fresh connect.
        Runnable[] disconnects = {
            () -> dart.call("stopConnect", null),
            () -> {
                try {
                    dart.host.tapNotificationAction(1, 0);
                } catch (Exception e) {
                    // A Runnable cannot throw a checked exception, so the tap's failure is
                    // rethrown unchecked to still fail the test.
                    throw new AssertionError(e);
                }
            },
            () -> dart.host.revokeVpn(),
        };
        for (Runnable disconnect : disconnects) {
            connect(VALID);
            TunDevice device = TunDevice.last();
            disconnect.run();

            assertTrue(dart.await(() -> state() == 1, 3000));
            List<Object> updates = statusUpdates();
            // Only the last three updates are compared, because earlier rounds of the loop add
            // their own.
            assertEquals(Arrays.asList(3, 5, 1), updates.subList(updates.size() - 3, updates.size()));
            assertNull(shadowOf(MyApplication.notification).getNotification(1));
            // TunDevice.last() gives null once the interface is closed, so this fails if the
            // interface the connect opened is still up.
            assertNotSame(device, TunDevice.last());
        }
    }

    @Test
    public void aConfigMissingAPartOrWithBadJsonEndsInStoppedWithNothingLeftRunning() throws Exception {
        // The five configs lack out, lack dns, lack route, have out as a string, and have out as
        // an empty array.
        String[] bad = {
            "{\"dns\":{},\"route\":{},\"testSpeedAddress\":\"127.0.0.1\"}",
            "{\"out\":{},\"route\":{},\"testSpeedAddress\":\"127.0.0.1\"}",
            "{\"out\":{},\"dns\":{},\"testSpeedAddress\":\"127.0.0.1\"}",
            "{\"out\":\"not json\",\"dns\":{},\"route\":{},\"testSpeedAddress\":\"127.0.0.1\"}",
            // the core refuses a config without an outbound when the service is made
            "{\"out\":[],\"dns\":{},\"route\":{},\"testSpeedAddress\":\"127.0.0.1\"}",
        };
        for (String config : bad) {
            connect(config);
            List<Object> updates = statusUpdates();
            // The config is passed as the assertion message so that a failure names it. The run
            // must end 2, 1: starting, then stopped, and never 3.
            assertEquals(config, Arrays.asList(2, 1), updates.subList(updates.size() - 2, updates.size()));
            assertNull(config, shadowOf(MyApplication.notification).getNotification(1));
            // No network callback may stay registered after a start that failed.
            assertTrue(config, shadowOf(MyApplication.connectivityManager).getNetworkCallbacks().isEmpty());
        }
        assertEquals(1, state());
    }

    @Test
    public void aConfigWithoutTheSpeedTestAddressConnects() throws Exception {
        // This removes the key and its value completely, so the config has no testSpeedAddress at
        // all.
        connect(VALID.replace(",\"testSpeedAddress\":\"127.0.0.1\"", ""));

        assertEquals(Arrays.asList(1, 2, 3), statusUpdates());
        assertFalse(ShadowVpnServiceBuilder.lastEstablished().excludedRoutes.contains("127.0.0.1/32"));

        // null, as Dart encodes a field it has no value for
        dart.call("stopConnect", null);
        assertTrue(dart.await(() -> state() == 1, 3000));
        connect(VALID.replace("\"127.0.0.1\"}", "null}"));
        assertEquals(3, state());
    }

    @Test
    public void aStopWhileStartingEndsStoppedWithTheTunnelClosed() throws Exception {
        // connect is not used here, because it would wait for the start to finish. The test must
        // stop the service while it is still starting.
        dart.call("startConnect", VALID);
        // Starting, and the service listens for the close broadcast
        assertTrue(dart.await(() -> statusUpdates().contains(2) && shadowOf(dart.host.app()).getRegisteredReceivers()
                .stream().anyMatch(r -> r.intentFilter.hasAction("com.talleto.speedx.SERVICE_CLOSE")), 3000));
        dart.call("stopConnect", null);

        assertTrue(dart.await(() -> state() == 1, 3000));
        // runFor lets any delayed work of the start run. The state must still be 1 afterwards, and
        // no interface may be up.
        dart.host.runFor(1000);
        assertEquals(1, state());
        assertNull(TunDevice.last());
    }

    @Test
    public void aStartWhileRunningIsIgnoredAndAStopWhileStoppedDoesNothing() throws Exception {
        dart.call("stopConnect", null);
        dart.host.runFor(300);
        // A stop while already stopped adds no status update.
        assertEquals(Arrays.asList(1), statusUpdates());

        connect(VALID);
        ShadowVpnServiceBuilder first = ShadowVpnServiceBuilder.lastEstablished();
        dart.call("startConnect", VALID);
        // The second start must add no update and establish no new tunnel. Builder shadows compare
        // by identity, because the class does not override equals.
        dart.host.runFor(500);

        assertEquals(Arrays.asList(1, 2, 3), statusUpdates());
        assertEquals(first, ShadowVpnServiceBuilder.lastEstablished());
    }

    @Test
    public void dozePausesTheCoreAndWakingResumesIt() throws Exception {
        // The log is opened before connecting, so the core writes its entries into speedCore.txt
        // from the start.
        dart.call("openCoreLog", null);
        connect(VALID);

        dart.host.setDeviceIdle(true);
        assertTrue(dart.await(() -> coreLogHas("] paused"), 2000));
        dart.host.setDeviceIdle(false);
        assertTrue(dart.await(() -> coreLogHas("] woken"), 2000));
    }

    /**
     * A failed read counts as "not yet", so the await keeps polling rather than failing at once.
     */
    private boolean coreLogHas(String text) {
        try {
            return coreLog().contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void coreLogFillsOnlyWhileOpen() throws Exception {
        connect(VALID);
        // While the log is closed, the file stays empty or absent.
        assertEquals("", coreLog());

        dart.call("openCoreLog", null);
        dart.host.setDeviceIdle(true);
        assertTrue(dart.await(() -> coreLogHas("paused"), 2000));

        dart.call("closeCoreLog", null);
        // This snapshot is taken after closing the log. Waking the device then must add nothing to
        // the file.
        String before = coreLog();
        dart.host.setDeviceIdle(false);
        dart.host.runFor(300);
        assertEquals(before, coreLog());
    }

    @Test
    public void theCoreGetsTheDevicesInterfacesDefaultNetworkAndLocalDns() throws Exception {
        dart.call("openCoreLog", null);
        connect(VALID);
        // The host tells the default network at its next step, which may come after "connected".
        dart.await(() -> coreLogHas(" (index "), 2000);

        String log = coreLog();
        // (?s) lets .* cross line breaks. The pattern wants a word-character name followed by a
        // parenthesised index number.
        assertTrue(log, log.matches("(?s).*default interface \\w+ \\(index \\d+\\).*"));
        assertTrue(log, log.matches("(?s).*] interface \\w+ index \\d+ type 0 .*"));
        assertTrue(log, log.contains("resolved localhost: 127.0.0.1"));
    }

    @Test
    public void packageNameByUidGivesTheInstalledPackage() throws Exception {
        connect(VALID);

        // Process.myUid is this test process's uid, which must map back to the app's own package.
        assertEquals("com.talleto.speedx", service().packageNameByUid(Process.myUid()));
    }

    @Test
    public void testDelayMeasuresEachRouteAndGivesMinusOneWhenNothingAnswers() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Once closed, the socket leaves a free port that nothing listens on, so the route aimed
        // at it gets no answer.
        closed.close();
        // Both routes are in pool 9. Route 1 pings the listener and route 2 pings the closed port.
        dart.call("testDelay", "[{\"id\":1,\"poolId\":9,\"nodeUid\":\"a\",\"inHost\":\"127.0.0.1\",\"pingPort\":"
                + listener.getLocalPort() + "},{\"id\":2,\"poolId\":9,\"nodeUid\":\"b\",\"inHost\":\"127.0.0.1\","
                + "\"pingPort\":" + closed.getLocalPort() + "}]");

        assertTrue(dart.await(() -> dart.calls("testDelayCallback").size() == 2, 5000));
        for (Object json : dart.calls("testDelayCallback")) {
            // Gson reads every JSON number in an untyped Map as a Double. That is why the pool is
            // compared with 9.0 and the id is cast to Double.
            Map<?, ?> result = new Gson().fromJson((String) json, Map.class);
            double latency = (Double) result.get("latency");
            assertEquals(9.0, result.get("poolId"));
            if ((Double) result.get("id") == 1) {
                assertTrue(latency >= 1);
            } else {
                assertEquals(-1.0, latency, 0);
            }
        }
    }

    @Test
    public void pingReportsUntilStopped() throws Exception {
        String ping = "{\"route\":{\"inHost\":\"127.0.0.1\",\"pingPort\":" + listener.getLocalPort()
                + "},\"testSpeedAddress\":\"127.0.0.1\"}";
        dart.call("startPing", ping);

        assertTrue(dart.await(() -> dart.calls("pingCallback").size() >= 3, 6000));
        Map<?, ?> last = new Gson().fromJson((String) dart.calls("pingCallback").get(2), Map.class);
        // The third report must show a remote delay of at least 1.
        assertTrue((Double) last.get("remote") >= 1);

        // A start while the loop runs replaces it, and the new loop goes on reporting.
        dart.call("startPing", ping);
        // The count is taken right after the second start. The replacement loop must then add five
        // more reports within 8 s.
        int restarted = dart.calls("pingCallback").size();
        assertTrue(dart.await(() -> dart.calls("pingCallback").size() >= restarted + 5, 8000));

        dart.call("stopPing", null);
        // The first 1.5 s lets a report already under way land. The second 1.5 s must add none.
        dart.host.runFor(1500);
        int stopped = dart.calls("pingCallback").size();
        dart.host.runFor(1500);
        assertEquals(stopped, dart.calls("pingCallback").size());
    }

    @Test
    public void startingSendsTheUdpPingToTheConfiguredHost() throws Exception {
        // The socket is created unbound so that address reuse can be set before binding to
        // loopback port 8080, where the service sends its ping. After 4 s receive throws and fails
        // the test.
        try (DatagramSocket socket = new DatagramSocket(null)) {
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080));
            socket.setSoTimeout(4000);
            dart.call("startConnect", VALID);
            // the main looper is left alone, so the state stays Starting and the pings go on
            DatagramPacket packet = new DatagramPacket(new byte[16], 16);
            socket.receive(packet);
            // The buffer holds 16 bytes, and only the received length is decoded.
            assertEquals("ping", new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aUdpPingThatFailsClosesItsSocket() {
        // /proc/self/fd lists the process's open descriptors on Linux. After 50 failing sends,
        // fewer than 10 new ones may remain.
        int before = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            // The host name ends in .invalid, a reserved name that never resolves, so every send
            // fails.
            Utils.INSTANCE.sendUdpMessage("ping", "no.such.host.invalid", 8080);
        }
        assertTrue(new File("/proc/self/fd").list().length < before + 10);
    }

    @Test
    public void restartClosesTheRunningServiceAndStartsANewOne() throws Exception {
        dart.call("openCoreLog", null);
        connect(VALID);
        TunDevice before = TunDevice.last();

        // restart is called on the service directly, not through the channel.
        service().restart();

        assertTrue(dart.await(() -> state() == 3 && TunDevice.last() != null, 3000));
        assertNotSame(before, TunDevice.last());
        String log = coreLog();
        // Splitting on a marker yields one piece more than its occurrences, so this means one
        // close and two connects: the first start and the restart.
        assertEquals(1, log.split("] closed").length - 1);
        assertEquals(2, log.split("] connected").length - 1);
    }

    private static String withLists(String list) {
        // The closing brace of VALID is dropped and one list key is added. For example,
        // "allowedPackageName" makes the config end
        // ...,"allowedPackageName":["org.example.browser"]}.
        return VALID.substring(0, VALID.length() - 1) + ",\"" + list + "\":[\"org.example.browser\"]}";
    }

    @Test
    public void eachConnectionUsesItsOwnApplicationLists() throws Exception {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        // The package must be installed, because the builder shadow looks each listed package up
        // and throws NameNotFoundException for one that is missing.
        shadowOf(dart.host.app().getPackageManager()).installPackage(browser);

        connect(withLists("allowedPackageName"));
        // The app's own package comes first, ahead of the package the config allows.
        assertEquals(Arrays.asList("com.talleto.speedx", "org.example.browser"),
                ShadowVpnServiceBuilder.lastEstablished().allowedApplications);
        dart.call("stopConnect", null);
        assertTrue(dart.await(() -> state() == 1, 3000));

        connect(withLists("disallowedPackageName"));
        ShadowVpnServiceBuilder second = ShadowVpnServiceBuilder.lastEstablished();
        // The allowed list of the first connection must not carry over into the second. The app's
        // own package is put after the config's entry in the disallowed list.
        assertEquals(Arrays.asList(), second.allowedApplications);
        assertEquals(Arrays.asList("org.example.browser", "com.talleto.speedx"), second.disallowedApplications);
        assertFalse(second.allowedApplications.contains("org.example.browser"));
    }
}
