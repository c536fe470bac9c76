package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's BinaryMessenger (the Flutter engine is not served on Maven Central). It
 * carries method calls between the app and Dart as objects, with no message codec in between.
 */
public interface BinaryMessenger {
    /** Hands a call the app makes on channel to Dart. */
    void send(String channel, MethodCall call);

    /** Routes the calls Dart makes on channel to handler; null removes the handler. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
