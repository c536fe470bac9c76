/*
 * Connects a Flutter method channel to RemoteConfigManager. onAttachedToEngine opens the channel
 * and registers this object, and onMethodCall routes each call by name to one handler. Fast
 * fetches read values synchronously and reply with text. Async fetches run through manager
 * callbacks whose data is sent back to Dart by invoking EVENT_DATA or EVENT_ALL_DATA on the same
 * channel from the main thread, as a map with one "result" string. The setters turn their
 * arguments into JSON and forward them to the manager.
 */
package sdk.flutter.remoteconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import remoteconfig.RemoteConfigManager;
import remoteconfig.ResultListener;
import remoteconfig.ValueCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigFlutterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public FlutterPlugin.FlutterPluginBinding binding;
    public Context context;
    /**
     * Set in onAttachedToEngine; posted runnables read it through getChannel when they run and
     * skip the event when it is null.
     */
    public MethodChannel channel;
    public static final String TAG = "SELog_Flutter.SeRemoteConfigFlutterPlugin";

    /**
     * These are Dart-side method names invoked with a map that holds one "result" string. This one
     * carries a single key's value as text, and EVENT_ALL_DATA carries the whole config as JSON
     * text.
     */
    public static final String EVENT_DATA        =  "se-on-remote-config-received-data";
    public static final String EVENT_ALL_DATA        =  "se-on-remote-config-received-all-data";


    @SuppressLint("LongLogTag")
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        final String method = call.method;
        // Each name below maps to one handler; an unknown name is logged and answered with
        // notImplemented, so the Dart side gets a MissingPluginException.
        switch (method) {
            case "asyncFetchRemoteConfig": {
                asyncFetchRemoteConfig(call, result);
                break;
            }
            case "asyncFetchRemoteConfigAll": {
                asyncFetchRemoteConfigAll(call, result);
                break;
            }
            case "fastFetchRemoteConfig": {
                fastFetchRemoteConfig(call, result);
                break;
            }
            case "fastFetchRemoteConfigAll": {
                fastFetchRemoteConfigAll(call, result);
                break;
            }
            case "setRemoteConfigEventProperties": {
                setRemoteConfigEventProperties(call, result);
                break;
            }
            case "setRemoteConfigUserProperties": {
                setRemoteConfigUserProperties(call, result);
                break;
            }
            case "setRemoteDefaultConfig": {
                setRemoteDefaultConfig(call, result);
                break;
            }
            default: {
                Log.e(TAG, "Not implemented method: " + call.method);
                result.notImplemented();
                break;
            }
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        if (null != binding) {
            // The Dart side must open a channel with exactly this name, or its calls never reach
            // onMethodCall.
            channel = new MethodChannel(binding.getBinaryMessenger(), "com.solar.engine.remote.config.sdk/api");
            context = binding.getApplicationContext();
            if (null != channel) {
                channel.setMethodCallHandler(this);
            }
        }


    }
    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Clearing the handler stops dispatch; it relies on onAttachedToEngine having set channel.
        channel.setMethodCallHandler(null);
    }

    public final void asyncFetchRemoteConfig(MethodCall call, MethodChannel.Result result) {
        if (null != call) {
            // The argument must be a plain String key; any other type fails this cast with a
            // ClassCastException.
            String key = ((String) call.arguments);
            if (!TextUtils.isEmpty(key)) {
                RemoteConfigManager.getInstance().asyncFetchRemoteConfigWithListener(key, new ResultListener() {
                    @Override
                    public void onResult(Object o) {
                        try {
                            // String.valueOf does not fail on null: a null value is sent as the
                            // text "null", and a number 3 is sent as "3".
                            String object = String.valueOf(o);
                            // invokeMethod has to run on the platform main thread, and the
                            // listener may fire on another thread, so the event is posted to the
                            // main looper.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != getChannel(RemoteConfigFlutterPlugin.this)) {
                                        Map<String, String> data = new HashMap<>();
                                        data.put("result", object);
                                        getChannel(RemoteConfigFlutterPlugin.this).invokeMethod(EVENT_DATA, data);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Log.e("TAG", "ignored Exception:" + e.getMessage());
                        }
                    }
                });
            }
            // The reply goes out at once, even for an empty key and before the listener fires, so
            // Dart gets null here and receives the value only through EVENT_DATA.
            if (null != result) {
                result.success(null);
            }
        }

    }
    public final void setRemoteConfigUserProperties(MethodCall call, MethodChannel.Result result) {
        if (null != call) {
            // The Dart map is turned into JSON text and then parsed back. A parse failure is
            // rethrown unchecked, so success is not sent.
            Map map = (Map) call.arguments;
            if (null != map) {
                String json = new JSONObject(map).toString();
                if (null != json) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(json);
                        RemoteConfigManager.getInstance().setRemoteConfigUserProperties(object);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
                // A null argument map skips both the forward and this reply.
                if (null != result) {
                    result.success(null);
                }
            }
        }
    }
    public final void setRemoteConfigEventProperties(MethodCall call, MethodChannel.Result result) {
        if (null != call) {
            Map map = (Map) call.arguments;
            if (null != map) {
                // This is the same map-to-JSON round trip as setRemoteConfigUserProperties, but
                // the object goes to the event-property setter.
                String json = new JSONObject(map).toString();
                if (null != json) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(json);
                        RemoteConfigManager.getInstance().setRemoteConfigEventProperties(object);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
                if (null != result) {
                    result.success(null);
                }
            }
        }
    }
    public final void asyncFetchRemoteConfigAll(MethodCall call, MethodChannel.Result result) {
        if (null == call) {
            return;
        }

        // No reply is sent on result here; the fetched object reaches Dart only as an
        // EVENT_ALL_DATA call.
        RemoteConfigManager.getInstance().asyncFetchAllRemoteConfig(new ValueCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject json) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != getChannel(RemoteConfigFlutterPlugin.this)) {
                            Map<String, String> data = new HashMap<>();
                            // A null object is sent as "{}", so the event always carries JSON
                            // object text.
                            data.put("result", (null == json ? new JSONObject() : json).toString());
                            getChannel(RemoteConfigFlutterPlugin.this).invokeMethod(EVENT_ALL_DATA, data);
                        }
                    }
                });

            }
        });


    }
    public final void setRemoteDefaultConfig(MethodCall call, MethodChannel.Result result) {
        if (null != call) {
            // The argument is expected to be JSON array text; any parse or manager error is
            // swallowed, and success is still sent.
            String defaultConfig = (String) call.arguments;
            try {
                JSONArray json = new JSONArray(defaultConfig);
                RemoteConfigManager.getInstance().setRemoteDefaultConfig(json);
            } catch (Exception ignored) {

            }
            if (null != result) {
                result.success(null);
            }
        }
    }

    public final void fastFetchRemoteConfigAll(MethodCall call, MethodChannel.Result result) {
        if (null == call) {
            return;
        }
        // This read is synchronous, and a null object is answered as "{}".
        JSONObject object = RemoteConfigManager.getInstance().fastFetchAllRemoteConfig();
        if (null != result) {
            if (null == object) {
                object = new JSONObject();
            }
            result.success(object.toString());
        }

    }
    public final void fastFetchRemoteConfig(MethodCall call, MethodChannel.Result result)  {
        if (null != call) {
            String key = ((String) call.arguments);
            if (!TextUtils.isEmpty(key)) {
                // The lookup runs only when there is a result to answer. The value becomes text as
                // in asyncFetchRemoteConfig, so null arrives as "null".
                if (null != result) {
                    Object data = RemoteConfigManager.getInstance().fastFetchRemoteConfig(key);
                    try {
                        String dataString = String.valueOf(data);
                        result.success(dataString);
                    } catch (Exception e) {
                        result.success(null);
                    }

                }
            } else if (null != result) {
                // An empty key is not looked up but still answers null, as in
                // asyncFetchRemoteConfig.
                result.success(null);
            }
        }
    }

    /**
     * It reads the field at call time, so posted runnables see whatever channel is set when they
     * run.
     */
    public static MethodChannel getChannel(RemoteConfigFlutterPlugin plugin) {
        return plugin.channel;
    }
}
