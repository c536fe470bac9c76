package app.network;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import androidx.annotation.NonNull;

/**
 * Answers the {@code check} method call with the transport types of the active
 * network, as reported by {@link NetworkTypeResolver}; any other method is not implemented.
 */
public class NetworkMethodHandler implements MethodChannel.MethodCallHandler {

    private final NetworkTypeResolver resolver;

    public NetworkMethodHandler(NetworkTypeResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void onMethodCall(MethodCall call, @NonNull MethodChannel.Result result) {
        if ("check".equals(call.method)) {
            // Replies with a non-empty list of type strings, for example [wifi, vpn]. It is [none]
            // when there is no usable connection.
            result.success(resolver.getActiveTransportTypes());
        } else {
            result.notImplemented();
        }
    }
}
