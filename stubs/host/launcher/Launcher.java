package launcher;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.google.gson.GsonBuilder;

import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.SdkServer;

/**
 * Starts the app on Robolectric and plays its Dart side from standard input (README, Start).
 *
 * Each input line is {@code <channel> <method> [json-args]}: Dart calls method on channel with the
 * arguments given as JSON. Its answer prints as {@code reply <json>} (or {@code notImplemented}),
 * a channel nothing listens on as {@code missingPlugin}, and each call the app makes to Dart as
 * {@code callback <channel> <method> <json>}, and the text of the app's notifications as it changes
 * as {@code notification <text>} (the speed figures as {@code notification speed <figures>},
 * {@code notification gone} once removed). Lines starting with ':'
 * ask the launcher itself: {@code :wait <ms>} lets the app run that long; {@code :doze on|off}, {@code
 * :close} (the user taps the notification's close action) and {@code :revoke} (the system takes the
 * VPN away) do what the device would; {@code :file <name>} prints the lines of a file in the app's
 * external files directory (the core log is speedCore.txt); {@code :received} prints what the SDK's
 * server stand-in has received. The app's log goes to standard error.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static final Object END = new Object();

    private final Map<Integer, String> notifications = new HashMap<>();
    private final Map<Integer, String> speeds = new HashMap<>();

    /** The SDK's servers, at the custom domain the manifest (solarEngineCustomDomain) names. */
    public static final int SDK_SERVER_PORT = 18080;

    public static void main(String[] args) throws Exception {
        // Hosts that the app reaches start here, before the app.
        SdkServer.start(SDK_SERVER_PORT);
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric leaves threads behind that would keep the JVM up.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.err;
        BlockingQueue<Object> lines = readLines();
        AndroidHost host = AndroidHost.launch((channel, call) ->
                print("callback " + channel + " " + call.method + " " + json(call.arguments)));
        host.afterEachTask = () -> printNotifications(host);
        while (true) {
            host.step();
            printNotifications(host);
            Object line = lines.poll(10, TimeUnit.MILLISECONDS);
            if (line == END) {
                runFor(host, 500);
                return;
            }
            if (line != null) {
                handle(host, ((String) line).trim());
            }
        }
    }

    private void handle(AndroidHost host, String line) throws Exception {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String[] parts = line.split("\\s+", 3);
        if (parts[0].startsWith(":")) {
            device(host, parts);
            return;
        }
        if (parts.length < 2) {
            System.err.println("launcher: expected <channel> <method> [json-args]: " + line);
            return;
        }
        Object arguments;
        try {
            arguments = parts.length > 2 ? fromJson(new JSONTokener(parts[2]).nextValue()) : null;
        } catch (Exception e) {
            System.err.println("launcher: arguments are not JSON: " + parts[2]);
            return;
        }
        MethodChannel.Result result = new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                print("reply " + json(value));
            }

            @Override
            public void notImplemented() {
                print("notImplemented");
            }
        };
        try {
            if (!host.call(parts[0], parts[1], arguments, result)) {
                print("missingPlugin " + parts[0]);
            }
        } catch (RuntimeException e) {
            print("error " + e);
        }
    }

    private void device(AndroidHost host, String[] parts) throws Exception {
        String argument = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case ":wait":
                runFor(host, Long.parseLong(argument));
                break;
            case ":doze":
                host.setDeviceIdle(argument.equals("on"));
                break;
            case ":close":
                host.tapNotificationAction(1, 0);
                break;
            case ":revoke":
                host.revokeVpn();
                break;
            case ":file":
                File file = new File(host.app().getExternalFilesDir(null), argument);
                if (!file.isFile()) {
                    print("file " + argument + " absent");
                    break;
                }
                for (String text : Files.readAllLines(file.toPath())) {
                    print("file " + text);
                }
                break;
            case ":received":
                // The stand-in runs outside Robolectric's class loader: asked over its HTTP.
                URL list = new URL("http://127.0.0.1:" + SDK_SERVER_PORT + "/received");
                JSONArray received = new JSONArray(new String(list.openStream().readAllBytes(), "UTF-8"));
                for (int i = 0; i < received.length(); i++) {
                    JSONObject request = received.getJSONObject(i);
                    print("received " + request.getString("transport") + " " + request.getString("path")
                            + " " + request.getString("body"));
                }
                break;
            default:
                System.err.println("launcher: no such command " + parts[0]);
        }
    }

    private void runFor(AndroidHost host, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            host.runFor(10);
            printNotifications(host);
        }
    }

    /**
     * Prints each notification whose text or speed figures (its sub text) changed since the last
     * look, and those removed.
     */
    private void printNotifications(AndroidHost host) {
        NotificationManager manager =
                (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Map<Integer, String> now = new HashMap<>();
        Map<Integer, String> speedsNow = new HashMap<>();
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            CharSequence text = shown.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
            now.put(shown.getId(), String.valueOf(text));
            CharSequence speed = shown.getNotification().extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
            if (speed != null) {
                speedsNow.put(shown.getId(), speed.toString());
            }
        }
        for (Map.Entry<Integer, String> entry : now.entrySet()) {
            if (!entry.getValue().equals(notifications.get(entry.getKey()))) {
                print("notification " + entry.getValue());
            }
        }
        for (Map.Entry<Integer, String> entry : speedsNow.entrySet()) {
            if (!entry.getValue().equals(speeds.get(entry.getKey()))) {
                print("notification speed " + entry.getValue());
            }
        }
        speeds.clear();
        speeds.putAll(speedsNow);
        for (Integer id : notifications.keySet()) {
            if (!now.containsKey(id)) {
                print("notification gone");
            }
        }
        notifications.clear();
        notifications.putAll(now);
    }

    /** JSON as Dart's standard codec would hand it over: maps, lists, strings, numbers. */
    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static String json(Object value) {
        return new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(value);
    }

    private static void print(String line) {
        synchronized (System.out) {
            System.out.println(line);
            System.out.flush();
        }
    }

    private static BlockingQueue<Object> readLines() {
        BlockingQueue<Object> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
                System.err.println("launcher: " + e);
            }
            lines.add(END);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        return lines;
    }
}
