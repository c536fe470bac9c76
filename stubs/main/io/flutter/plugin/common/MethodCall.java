package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's MethodCall (the Flutter engine is not served on Maven Central): one call
 * of a method on a channel, with its arguments as Dart passed them.
 */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
