package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's MethodChannel (the Flutter engine is not served on Maven Central): a
 * named channel between the app and Dart over a BinaryMessenger.
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    /** Calls method on the Dart side of this channel; Dart's answer is not awaited. */
    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, new MethodCall(method, arguments));
    }

    /** The answer to one call from Dart. */
    public interface Result {
        /**
         * Has no error method, unlike Flutter's Result, so a handler here can only succeed or
         * report notImplemented.
         */
        void success(Object result);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
