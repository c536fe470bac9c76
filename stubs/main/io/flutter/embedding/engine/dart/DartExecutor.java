package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Flutter's DartExecutor (the Flutter engine is not served on Maven Central). No Dart
 * runs here: whatever plays Dart (the launcher, a test) attaches itself with attachDart to receive
 * the app's calls, and makes its own calls through dispatch.
 */
public class DartExecutor implements BinaryMessenger {

    /** What plays Dart: it receives each call the app makes on a channel. */
    public interface DartSide {
        void onMethodCall(String channel, MethodCall call);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    // calls the app made before Dart was attached, handed on when it is
    private final List<Object[]> pending = new ArrayList<>();
    private DartSide dart;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(String channel, MethodCall call) {
        DartSide receiver;
        synchronized (this) {
            receiver = dart;
            if (receiver == null) {
                pending.add(new Object[] {channel, call});
                return;
            }
        }
        receiver.onMethodCall(channel, call);
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public void attachDart(DartSide dart) {
        List<Object[]> earlier;
        synchronized (this) {
            this.dart = dart;
            earlier = new ArrayList<>(pending);
            pending.clear();
        }
        for (Object[] call : earlier) {
            dart.onMethodCall((String) call[0], (MethodCall) call[1]);
        }
    }

    /** Dart calls a method on channel; false when no handler listens on that channel. */
    public boolean dispatch(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            // Leaves result unanswered and returns false; in Flutter a channel with no handler
            // gets an empty reply, which Dart reports as a missing plugin.
            return false;
        }
        handler.onMethodCall(call, result);
        return true;
    }
}
