/*
 * Stand-in for the SDK's vendor servers (settings, remote config, event receiver, attribution,
 * deferred deep link). One port on 127.0.0.1 speaks both HTTP and the framed TCP of
 * app.network2.SocketTransport (a frame starts with byte 0x02, an HTTP request with a letter).
 * It answers each route from its data file in stubs/data, keeps every request it receives, and
 * lists them on GET /received. Plain JDK only, so it also runs on its own (see README "Start").
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class SdkServer {

    /** URL path (as config.UrlConfig and DomainNameManager build it) to the data file answering it. */
    public static final Map<String, String> ROUTES = Map.of(
            "rule/config/global/info", "settings.json",
            "rule/config/get", "remote-config.json",
            "datareceiver/receive/v1/api", "receiver.json",
            "datareceiver/receive/v1/debugApi", "receiver.json",
            "receiver/api/sdk/attr/v3", "attribution.json",
            "receiver/api/sdk/deeplink", "deeplink.json");

    /** One request as received: "http" or "tcp", the path without a leading slash, the body. */
    public static final class Received {
        public final String transport;
        public final String path;
        public final String body;

        Received(String transport, String path, String body) {
            this.transport = transport;
            this.path = path;
            this.body = body;
        }
    }

    private final ServerSocket serverSocket;
    private final Path dataDir;
    private final List<Received> received = new ArrayList<>();
    private final Thread acceptThread;

    private SdkServer(int port, Path dataDir) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.dataDir = dataDir;
        this.acceptThread = new Thread(this::acceptLoop, "sdk-server");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** Port 0 takes a free port; getPort tells which. Data files come from stubs/data. */
    public static SdkServer start(int port) throws IOException {
        return new SdkServer(port, Paths.get("stubs", "data"));
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    public static void main(String[] args) throws Exception {
        SdkServer server = start(Integer.parseInt(args[0]));
        System.out.println("SDK server stand-in on 127.0.0.1:" + server.getPort());
        server.acceptThread.join();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "sdk-server-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            in.mark(1);
            int first = in.read();
            in.reset();
            if (first == 0x02) {
                serveFrame(new DataInputStream(in), s.getOutputStream());
            } else {
                serveHttp(in, s.getOutputStream());
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** The data file's bytes for a known path, or null; every request is kept either way. */
    private byte[] answer(String transport, String path, String body) throws IOException {
        synchronized (received) {
            received.add(new Received(transport, path, body));
        }
        String file = ROUTES.get(path);
        return file == null ? null : Files.readAllBytes(dataDir.resolve(file));
    }

    private void serveHttp(InputStream in, OutputStream out) throws IOException {
        String[] requestLine = readLine(in).split(" ");
        int length = 0;
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            if (line.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        // Only a Content-Length body is read: a chunked request body, which HTTP/1.1 servers
        // decode, is left unread here and the kept body is empty.
        String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
        String path = requestLine[1].replaceFirst("^/", "").replaceFirst("\\?.*", "");
        byte[] reply = "GET".equals(requestLine[0]) && "received".equals(path)
                ? listReceived().getBytes(StandardCharsets.UTF_8)
                : answer("http", path, body);
        String status = reply == null ? "404 Not Found" : "200 OK";
        reply = reply == null ? new byte[0] : reply;
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json; charset=utf-8\r\n"
                + "Content-Length: " + reply.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply);
        out.flush();
    }

    /**
     * One request frame in, one gzipped reply frame out. An unknown path gets no reply, so the
     * client sees the connection close.
     */
    private void serveFrame(DataInputStream in, OutputStream out) throws IOException {
        byte[] header = new byte[8];
        in.readFully(header);
        ByteBuffer headerBuffer = ByteBuffer.wrap(header);
        byte[] payload = new byte[headerBuffer.getInt(4)];
        in.readFully(payload);
        if (header[1] == 0x03) {
            payload = new GZIPInputStream(new java.io.ByteArrayInputStream(payload)).readAllBytes();
        }
        String envelope = new String(payload, StandardCharsets.UTF_8);
        String uri = jsonString(envelope, "URI").replaceFirst("^[a-z]+://", "");
        byte[] reply = answer("tcp", uri.substring(uri.indexOf('/') + 1), jsonString(envelope, "Data"));
        if (reply == null) {
            return;
        }
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(gzipped)) {
            gzip.write(reply);
        }
        out.write(ByteBuffer.allocate(8).put((byte) 0x02).put((byte) 0x03)
                .putShort(headerBuffer.getShort(2)).putInt(gzipped.size()).array());
        gzipped.writeTo(out);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /**
     * The string value of a top-level key in the envelope JSON, unescaped; "" if absent. The value
     * is matched possessively, which Java's regex runs as a loop, not a recursion per character.
     */
    private static String jsonString(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*+)\"").matcher(json);
        if (!m.find()) {
            return "";
        }
        Matcher escape = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(m.group(1));
        StringBuilder value = new StringBuilder();
        while (escape.find()) {
            String e = escape.group(1);
            char c = e.length() == 5 ? (char) Integer.parseInt(e.substring(1), 16)
                    : "btnfr".indexOf(e.charAt(0)) >= 0 ? "\b\t\n\f\r".charAt("btnfr".indexOf(e.charAt(0))) : e.charAt(0);
            escape.appendReplacement(value, Matcher.quoteReplacement(String.valueOf(c)));
        }
        return escape.appendTail(value).toString();
    }

    private String listReceived() {
        StringBuilder list = new StringBuilder("[");
        for (Received r : received()) {
            list.append(list.length() > 1 ? "," : "").append("{\"transport\":").append(quote(r.transport))
                    .append(",\"path\":").append(quote(r.path)).append(",\"body\":").append(quote(r.body)).append('}');
        }
        return list.append(']').toString();
    }

    private static String quote(String s) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            quoted.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return quoted.append('"').toString();
    }
}
