package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkCapabilities;
import android.net.VpnService;
import android.os.Looper;
import android.os.PowerManager;

import com.talleto.speedx.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import device.FacebookReferrerProvider;
import device.PlayStoreReferrerService;
import device.TunDevice;

import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Stand-in for the device around the app, on Robolectric: it opens MainActivity as Android's
 * launcher would, attaches what plays Dart to the Flutter engine stand-in, and on each step does
 * what Android would do for the app meanwhile: runs the main looper on real time, answers the
 * system's VPN dialog, starts the services the app asks for (and destroys those that stop
 * themselves), and tells the app's default-network callbacks about the device's network (Wi-Fi on
 * this machine's first interface, connected at install). Broadcasts reach the app's receivers as the looper runs. The
 * launcher and the tests drive the app through it. Before the app starts, install does what Android
 * does when the app is installed (device.ShadowInstallingInstrumentation calls it for every app run
 * and test).
 */
public final class AndroidHost {
    private final Application app;
    private final MainActivity activity;
    private final DartExecutor dartExecutor;
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<ConnectivityManager.NetworkCallback> toldCallbacks =
            Collections.newSetFromMap(new IdentityHashMap<>());
    private int lastStartId;
    private long lastStep = System.nanoTime();

    /** What the user answers when the app shows the system's VPN dialog. */
    public boolean grantVpnPermission = true;

    /** Runs after each task of the main looper (the launcher looks at the notifications). */
    public Runnable afterEachTask = () -> { };

    private AndroidHost(DartExecutor.DartSide dart) {
        app = RuntimeEnvironment.getApplication();
        // the app may not run a VPN until the user says so in the system's dialog
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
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

    /**
     * The device is on its network; Android grants the app the install-time permissions its
     * manifest asks for; the device has the Play Store's install referrer service and the Facebook
     * app's install referrer provider.
     */
    public static void install(Application app) {
        connectDeviceNetwork(app);
        JSONObject referrers;
        try {
            grantInstallTimePermissions(app);
            referrers = new JSONObject(Files.readString(Paths.get("stubs", "data", "install-referrer.json")));
        } catch (Exception e) {
            throw new IllegalStateException("install " + app.getPackageName(), e);
        }
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = PlayStoreReferrerService.PACKAGE;
        playStore.setLongVersionCode(PlayStoreReferrerService.VERSION_CODE);
        shadowOf(app.getPackageManager()).installPackage(playStore);
        ComponentName referrerService =
                new ComponentName(PlayStoreReferrerService.PACKAGE, PlayStoreReferrerService.SERVICE);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(referrerService);
        shadowOf(app.getPackageManager()).addIntentFilterForService(referrerService,
                new IntentFilter(PlayStoreReferrerService.ACTION));
        shadowOf(app).setComponentNameAndServiceForBindService(referrerService,
                new PlayStoreReferrerService(referrers.optJSONObject("google")));
        // as on Android, unbinding does not report the service as disconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);

        ProviderInfo facebook = new ProviderInfo();
        facebook.authority = FacebookReferrerProvider.AUTHORITY;
        facebook.packageName = FacebookReferrerProvider.PACKAGE;
        facebook.name = FacebookReferrerProvider.class.getName();
        shadowOf(app.getPackageManager()).addOrUpdateProvider(facebook);
        FacebookReferrerProvider provider = new FacebookReferrerProvider(referrers.optJSONObject("meta"));
        provider.attachInfo(app, facebook);
        ShadowContentResolver.registerProviderInternal(facebook.authority, provider);
    }

    /** Install-time permissions are those the platform's manifest defines with the normal protection level. */
    private static void grantInstallTimePermissions(Application app) throws Exception {
        String android = "http://schemas.android.com/apk/res/android";
        Set<String> normal = new HashSet<>();
        try (XmlResourceParser platform = AssetManager.getSystem().openXmlResourceParser("AndroidManifest.xml")) {
            for (int event = platform.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = platform.next()) {
                if (event == XmlResourceParser.START_TAG && platform.getName().equals("permission")
                        && (platform.getAttributeIntValue(android, "protectionLevel", PermissionInfo.PROTECTION_NORMAL)
                        & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_NORMAL) {
                    normal.add(platform.getAttributeValue(android, "name"));
                }
            }
        }
        for (String permission : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (normal.contains(permission)) {
                shadowOf(app).grantPermissions(permission);
            }
        }
    }

    /** Dart calls method on channel; false when no plugin listens on that channel. */
    public boolean call(String channel, String method, Object arguments, MethodChannel.Result result) {
        return dartExecutor.dispatch(channel, new MethodCall(method, arguments), result);
    }

    /** Does once what Android does between two moments of the app's life. */
    public void step() {
        long now = System.nanoTime();
        ShadowSystemClock.advanceBy(Duration.ofNanos(now - lastStep));
        lastStep = now;
        runMainLooper();
        answerVpnDialog();
        runServices();
        tellNetworkCallbacks();
        runMainLooper();
    }

    /** Runs the main looper's due tasks one by one, with afterEachTask after each. */
    private void runMainLooper() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (!main.isIdle()) {
            main.runOneTask();
            afterEachTask.run();
        }
    }

    /** The running instance of a service of the app, null while it is not running. */
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(new ComponentName(app, type));
        return controller == null ? null : type.cast(controller.get());
    }

    /** The device enters or leaves Doze (Robolectric broadcasts the change). */
    public void setDeviceIdle(boolean idle) {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsDeviceIdleMode(idle);
        step();
    }

    /** The user taps action number index of the notification with the given id. */
    public void tapNotificationAction(int id, int index) throws Exception {
        Notification notification = shadowOf((NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        if (notification == null || notification.actions == null || notification.actions.length <= index) {
            throw new IllegalStateException("no action " + index + " on notification " + id);
        }
        notification.actions[index].actionIntent.send();
        step();
    }

    /** The system takes the VPN away (as when another VPN starts): the interface goes down. */
    public void revokeVpn() {
        TunDevice device = TunDevice.last();
        if (device != null) {
            device.close();
        }
        for (ServiceController<? extends Service> controller : services.values()) {
            if (controller.get() instanceof VpnService) {
                ((VpnService) controller.get()).onRevoke();
            }
        }
        step();
    }

    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!app.getPackageName().equals(intent.getComponent().getPackageName())) {
                continue; // a service of another app that the app binds to, such as the Play Store's
            }
            ServiceController<? extends Service> controller = services.get(intent.getComponent());
            if (controller == null) {
                controller = Robolectric.buildService(serviceClass(intent), intent).create();
                services.put(intent.getComponent(), controller);
            }
            // as Android does: onStartCommand on the main thread, the looper left to run after
            controller.get().onStartCommand(intent, 0, ++lastStartId);
        }
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> controller = it.next();
            // Only a service that stopped itself is destroyed here. A service stopped by a
            // stopService call from elsewhere stays listed and its instance keeps running. Android
            // would destroy such a service once no client is bound to it.
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                it.remove();
                controller.destroy();
            }
        }
    }

    private Class<? extends Service> serviceClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no service " + intent.getComponent(), e);
        }
    }

    /** Android tells a newly registered default-network callback about the current network. */
    private void tellNetworkCallbacks() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivity.getActiveNetwork();
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            // Every callback the shadow holds is told about the active network, whatever request
            // it was registered with, and only once. It is called directly during the step, not on
            // a handler. Android tells a request's callback only about networks that match its
            // request, and it keeps telling callbacks about later changes to capabilities and link
            // properties.
            if (network != null && toldCallbacks.add(callback)) {
                callback.onAvailable(network);
                callback.onCapabilitiesChanged(network, connectivity.getNetworkCapabilities(network));
                callback.onLinkPropertiesChanged(network, connectivity.getLinkProperties(network));
            }
        }
        toldCallbacks.retainAll(shadowOf(connectivity).getNetworkCallbacks());
    }

    /** The device's active network: Wi-Fi with internet on this machine's first interface. */
    private static void connectDeviceNetwork(Application app) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        Network network = connectivity.getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities);
        LinkProperties link = new LinkProperties();
        link.setInterfaceName(firstInterface());
        shadowOf(connectivity).setLinkProperties(network, link);
    }

    private static String firstInterface() {
        try {
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nic.isUp() && !nic.isLoopback()) {
                    return nic.getName();
                }
            }
        } catch (Exception e) {
            // no interfaces to list: loopback
        }
        return "lo";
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
