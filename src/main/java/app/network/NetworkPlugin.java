/*
 * Wires the connectivity method channel for the Flutter engine. On attach it builds a
 * NetworkTypeResolver over the system ConnectivityManager and hands it to a NetworkMethodHandler.
 * On detach it drops that handler.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

/**
 * Registers {@link NetworkMethodHandler} on the connectivity channel when the engine attaches it.
 */
public class NetworkPlugin implements FlutterPlugin {

    public static final String CHANNEL = "dev.fluttercommunity.plus/connectivity";

    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        ConnectivityManager connectivityManager = (ConnectivityManager) binding.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(new NetworkMethodHandler(new NetworkTypeResolver(connectivityManager)));
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Only the handler is cleared; the channel field keeps the old channel until the next
        // attach replaces it.
        channel.setMethodCallHandler(null);
    }
}
