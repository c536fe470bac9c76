package flutter.fireauth;

import android.os.Build;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;

/**
 * Answers calls on the "fire_auth_quick" channel; the Flutter side must use the same channel name.
 */
public final class FireAuthQuickPlugin implements FlutterPlugin, MethodCallHandler {
  /// The MethodChannel that handles the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the plugin is detached from the Flutter Engine
  public MethodChannel channel;

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    channel =
        new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "fire_auth_quick");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
      // Removing the handler stops further calls from reaching this plugin; the channel field
      // keeps its reference.
      channel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(final MethodCall call, final MethodChannel.Result result) {
      // Every other method name gets notImplemented.
      if ("getPlatformVersion".equals(call.method)) {
        result.success("Android " + Build.VERSION.RELEASE);
      } else {
        result.notImplemented();
      }
  }
}
