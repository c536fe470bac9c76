package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.VpnService;
import android.os.Looper;

import com.talleto.speedx.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Stand-in for the device around the app, on Robolectric: it opens MainActivity as Android's
 * launcher would, attaches what plays Dart to the Flutter engine stand-in, and on each step does
 * what Android would do for the app meanwhile: runs the main looper on real time and answers the
 * system's VPN dialog. The launcher and the tests drive the app through it.
 */
public final class AndroidHost {
    private final Application app;
    private final MainActivity activity;
    private final DartExecutor dartExecutor;
    private long lastStep = System.nanoTime();

    /** What the user answers when the app shows the system's VPN dialog. */
    public boolean grantVpnPermission = true;

    private AndroidHost(DartExecutor.DartSide dart) {
        app = RuntimeEnvironment.getApplication();
        // the app may not run a VPN until the user says so in the system's dialog
        ShadowVpnService.setPrepareResult(new android.content.Intent("android.net.vpn.PREPARE"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dartExecutor = activity.getFlutterEngine().getDartExecutor();
        dartExecutor.attachDart(dart);
    }

    /** Starts the app's activity; dart receives every call the app makes to Dart. */
    public static AndroidHost launch(DartExecutor.DartSide dart) {
        return new AndroidHost(dart);
    }

    public Application app() {
        return app;
    }

    public MainActivity activity() {
        return activity;
    }

    /** Dart calls method on channel; false when no plugin listens on that channel. */
    public boolean call(String channel, String method, Object arguments, MethodChannel.Result result) {
        return dartExecutor.dispatch(channel, new MethodCall(method, arguments), result);
    }

    /** Does once what Android does between two moments of the app's life. */
    public void step() {
        long now = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - lastStep));
        lastStep = now;
        answerVpnDialog();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Steps for millis of real time. */
    public void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    private void answerVpnDialog() {
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        if (dialog == null) {
            return;
        }
        if (grantVpnPermission) {
            ShadowVpnService.setPrepareResult(null);
        }
        System.err.println("android: VPN dialog answered " + (grantVpnPermission ? "OK" : "Cancel"));
        shadowOf(activity).receiveResult(dialog.intent,
                grantVpnPermission ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }
}
