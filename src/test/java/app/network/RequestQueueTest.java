package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.volley.ClientError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpResponse;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.network2.NetworkStackManager;
import app.network2.SocketNetworkStack;
import app.network2.SocketTransport;
import app.tracking3.AttributionRequest;
import standin.SdkServer;

/** The SDK's request layer against the server stand-in, through the SDK's AttributionRequest. */
@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

    private static final String ATTRIBUTION = "receiver/api/sdk/attr/v3";

    private SdkServer server;
    private final List<ServerSocket> listeners = new ArrayList<>();

    /** What reached the listeners of one request. */
    private static final class Outcome {
        final CountDownLatch done = new CountDownLatch(1);
        JSONObject response;
        VolleyError error;
        NetworkRequest<?> request;

        Outcome await() throws InterruptedException {
            assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start(0);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        for (ServerSocket listener : listeners) {
            listener.close();
        }
    }

    private NetworkStackManager.NetworkStack http(int port, String path) {
        NetworkStackManager.NetworkStack stack = new NetworkStackManager.NetworkStack("http://127.0.0.1:" + port + "/", path, 1);
        stack.setTimeout(2000);
        return stack;
    }

    private NetworkStackManager.NetworkStack tcp(int port) {
        NetworkStackManager.NetworkStack stack = new NetworkStackManager.NetworkStack(new SocketNetworkStack(), "127.0.0.1", ATTRIBUTION, port);
        stack.setTimeout(2000);
        return stack;
    }

    private static NetworkStackManager only(NetworkStackManager.NetworkStack stack) {
        return new NetworkStackManager.Builder().addNetworkStack(stack, true).build();
    }

    private static int refusedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** A port that accepts connections and counts them, then closes each or leaves it silent. */
    private int listener(AtomicInteger accepted, boolean close) throws Exception {
        ServerSocket socket = new ServerSocket(0);
        listeners.add(socket);
        new Thread(() -> {
            List<Socket> open = new ArrayList<>();
            try {
                while (true) {
                    Socket client = socket.accept();
                    accepted.incrementAndGet();
                    if (close) {
                        client.close();
                    } else {
                        open.add(client);
                    }
                }
            } catch (Exception e) {
                // closed by tearDown
            }
        }).start();
        return socket.getLocalPort();
    }

    private AttributionRequest request(NetworkStackManager stacks, Outcome outcome) throws Exception {
        // A body the size of a batch of five events, which both transports carry whole.
        AttributionRequest request = new AttributionRequest(new JSONObject().put("_appkey", "k1")
                .put("_ua", "\"quoted\" ".repeat(1000)),
                (error, r) -> {
                    outcome.error = error;
                    outcome.request = r;
                    outcome.done.countDown();
                },
                (response, r) -> {
                    outcome.response = response;
                    outcome.request = r;
                    outcome.done.countDown();
                });
        request.setRequestOptions(stacks);
        return request;
    }

    private Outcome send(NetworkStackManager stacks) throws Exception {
        Outcome outcome = new Outcome();
        AttributionRequest request = request(stacks, outcome);
        RequestQueue.getInstance().add(request);
        outcome.await();
        assertSame(request, outcome.request);
        return outcome;
    }

    private void assertAnsweredFromDataFile(Outcome outcome, String transport) throws Exception {
        assertEquals(0, outcome.response.getInt("status"));
        assertEquals("-1", outcome.response.getJSONObject("data").getJSONObject("ua_data")
                .getJSONObject("user_data").getString("channel_id"));
        SdkServer.Received received = server.received().get(0);
        assertEquals(transport, received.transport);
        assertEquals(ATTRIBUTION, received.path);
        assertEquals("k1", new JSONObject(received.body).getString("_appkey"));
        assertEquals(9000, new JSONObject(received.body).getString("_ua").length());
    }

    @Test
    public void jsonRequestIsAnsweredOverHttp() throws Exception {
        assertAnsweredFromDataFile(send(only(http(server.getPort(), ATTRIBUTION))), "http");
    }

    @Test
    public void jsonRequestIsAnsweredOverTcp() throws Exception {
        assertAnsweredFromDataFile(send(only(tcp(server.getPort()))), "tcp");
    }

    @Test
    public void aFrameSentWithoutCompressionCarriesItsBodyAsIs() throws Exception {
        String envelope = new JSONObject().put("URI", "http://127.0.0.1/" + ATTRIBUTION)
                .put("Data", new JSONObject().put("_appkey", "k1").toString()).toString();
        HttpResponse response = new SocketTransport("127.0.0.1", server.getPort(), 2000)
                .send(envelope.getBytes(), false);
        assertEquals(200, response.getStatusCode());
        assertEquals("k1", new JSONObject(server.received().get(0).body).getString("_appkey"));
    }

    @Test
    public void failingPrimaryStackHandsOverToTheOther() throws Exception {
        NetworkStackManager.NetworkStack fallback = http(server.getPort(), ATTRIBUTION);
        NetworkStackManager stacks = new NetworkStackManager.Builder()
                .addNetworkStack(tcp(refusedPort()), true)
                .addNetworkStack(fallback, false)
                .setMaxRetryCount(1)
                .build();
        Outcome outcome = new Outcome();
        AttributionRequest request = request(stacks, outcome);
        request.retryPolicy = new DefaultRetryPolicy(2500, 1, 1f);
        request.setShouldRetryConnectionErrors(true);
        RequestQueue.getInstance().add(request);

        assertAnsweredFromDataFile(outcome.await(), "http");
        assertSame(fallback, stacks.getCurrentStack());
    }

    @Test
    public void failuresReachTheErrorListenerAsTheirErrorClass() throws Exception {
        assertEquals(ClientError.class, send(only(http(server.getPort(), "no/such/route"))).error.getClass());
        assertEquals(NoConnectionError.class, send(only(http(refusedPort(), ATTRIBUTION))).error.getClass());

        NetworkStackManager.NetworkStack silent = http(listener(new AtomicInteger(), false), ATTRIBUTION);
        silent.setTimeout(200);
        assertEquals(TimeoutError.class, send(only(silent)).error.getClass());
    }

    @Test
    public void retryPolicyCountsAttemptsAndStops() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        Outcome outcome = new Outcome();
        AttributionRequest request = request(only(http(listener(attempts, true), ATTRIBUTION)), outcome);
        request.retryPolicy = new DefaultRetryPolicy(2500, 2, 1f);
        request.setShouldRetryConnectionErrors(true);
        RequestQueue.getInstance().add(request);

        assertEquals(NoConnectionError.class, outcome.await().error.getClass());
        assertEquals(3, attempts.get());
        assertEquals(3, request.getRetryPolicy().getCurrentRetryCount());
    }
}
