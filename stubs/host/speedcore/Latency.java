package speedcore;

import com.talleto.speedx.core.speedcore.TestDelayCallback;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Go side of ClientTools: latency as the time a TCP connection to the host and port takes to open.
 * The app passes testDelay (id, host, port) and testTargetDelay (host, port, target name) in the
 * binding's parameters, and gets the id or target name back in the callback.
 */
final class Latency {
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;

    void testDelay(String id, String host, long port, TestDelayCallback callback) {
        measure(id, host, port, callback);
    }

    void testTargetDelay(String host, long port, String targetName, TestDelayCallback callback) {
        measure(targetName, host, port, callback);
    }

    /** Round trip to host in milliseconds, through InetAddress.isReachable; timeout in seconds. */
    long ping(String host, long timeout) throws Exception {
        long start = System.nanoTime();
        if (!InetAddress.getByName(host).isReachable((int) (timeout * 1000))) {
            throw new Exception("speedcore: ping " + host + ": no answer within " + timeout + " s");
        }
        return millisSince(start);
    }

    private static void measure(String id, String host, long port, TestDelayCallback callback) {
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            if (host == null || port <= 0 || port > 65535) {
                throw new IllegalArgumentException("no host and port: " + host + ":" + port);
            }
            socket.connect(new InetSocketAddress(host, (int) port), CONNECT_TIMEOUT_MILLIS);
        } catch (Exception e) {
            callback.failure(id, e.toString());
            return;
        }
        callback.success(id, millisSince(start));
    }

    /** Whole milliseconds, rounded up: a connection that opened took some time. */
    private static long millisSince(long startNanos) {
        return (System.nanoTime() - startNanos + 999_999) / 1_000_000;
    }
}
