/*
 * Keeps named Dependency gates in a concurrent map and hands out DependencyProxy groups for the
 * SDK start and each event type. A gate opens through markReady, or through a timer that calls
 * markReady when it fires. Opening a gate cancels its pending timer and notifies the gate's
 * listeners, which is how waiting proxies get released. The manager also picks the report type,
 * immediate or batched, for each event, and supplies the super properties.
 */
package app.tracking3;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.track.TrackEventType;
import app.tracking2.Logger;

/**
 * The registry of the named dependencies that gate the SDK start and the events, and the store of
 * the super properties merged into every event.
 */
public class DependConfigManager {
    public static final String TAG = "DependConfigManager";
    /** The group the SDK start waits for. */
    public static final String SDK_INIT = "sdk_init";

    /**
     * Maps each name to its gate. The constructor fills it, and add replaces any gate that has the
     * same name.
     */
    public final ConcurrentHashMap<String, Dependency<?>> dependencies = new ConcurrentHashMap<>();
    /**
     * Pending timeout timers by gate name, so markReady or a newer startTimer can cancel them.
     */
    public final ConcurrentHashMap<String, ScheduledFuture<?>> timers = new ConcurrentHashMap<>();
    /**
     * One daemon thread runs every timer, so the timers cannot keep the process alive, and
     * markReady from a timer always runs on this thread.
     */
    public final ScheduledExecutorService timerExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "SolarEngineDependency");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * volatile so the value set in initDependencies is seen by other threads that call
     * getReportType.
     */
    public volatile boolean debug;

    /**
     * Every dependency exists, not ready, from the start, so events built or restored before
     * initDependencies wait for them too.
     */
    public DependConfigManager() {
        // Every name that proxyOf uses below is registered here, because proxyOf expects each
        // lookup to find a gate.
        add(new NoOpDependency("remote_config_init", false));
        add(new UserAgentDependency("user_agent", "_ua", false));
        add(new NoOpDependency("oaid", false));
        add(new NoOpDependency("oaid_first_call", false));
        add(new GaidDependency("gaid", "_gaid", false));
        add(new NoOpDependency("gaid_first_call", false));
        add(new IPv6Dependency("ipv6", false));
        add(new InstallTrackTask("install_track", false));
        add(new InstallSendDependency("install_report", false));
        add(new NoOpDependency("deferred_deeplink", false));
        add(new InstallReferrerDependency("google_install_referrer", false));
        add(new InstallReferrerTask("meta_install_referrer", false));
    }

    public final void add(Dependency<?> dependency) {
        dependencies.put(dependency.getName(), dependency);
    }

    /**
     * Readies the gates that this start will never open: the deferred deep link when it is off,
     * and the install gates outside the main process, where no install is tracked.
     */
    public void initDependencies(boolean debug) {
        this.debug = debug;
        SdkCore sdk = SdkCore.getInstance();
        // When there is no SDK config, the deferred deep link gate is left closed here.
        if (sdk.getSdkConfig() != null && !sdk.getSdkConfig().isEnableDeferredDeeplink()) {
            markReady("deferred_deeplink");
        }
        // In a process other than the main one, the install, deep link and ipv6 gates open at
        // once.
        if (!sdk.isMainProcess()) {
            markReady("install_track");
            markReady("install_report");
            markReady("deferred_deeplink");
            markReady("ipv6");
        }
    }

    public Dependency<?> getDependency(String name) {
        // A null name returns null before lookup, because ConcurrentHashMap.get throws on a null
        // key.
        return name == null ? null : dependencies.get(name);
    }

    /**
     * The SDK start waits for the remote config start; the install event for the device ids,
     * the user agent and the install referrers; every other event for the install to be tracked
     * and reported first, and for the ids' first lookups.
     */
    public DependencyProxy getEventDependencies(String group) {
        if (SDK_INIT.equals(group)) {
            return proxyOf("remote_config_init");
        }
        if (TrackEventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL.getTrackEventName().equals(group)) {
            return proxyOf("user_agent", "gaid", "oaid", "ipv6", "google_install_referrer", "meta_install_referrer");
        }
        return proxyOf("install_track", "install_report", "deferred_deeplink", "user_agent",
                "gaid_first_call", "oaid_first_call");
    }

    public DependencyProxy getEventDependenciesOf(SolarEvent event) {
        return getEventDependencies(event.getType().getTrackEventName());
    }

    /**
     * 1 (sent at once) for the install and app end events and for every event in debug mode.
     */
    public int getReportType(SolarEvent event) {
        TrackEventType type = event.getType();
        // Every other event gets 2. For example, a custom event with debug off returns 2.
        if (debug || type == TrackEventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL
                || type == TrackEventType.TRACK_EVENT_TYPE_APPLICATION_QUIT) {
            return 1;
        }
        return 2;
    }

    public final DependencyProxy proxyOf(String... names) {
        // The names keep their given order in the list, and that order carries into the proxy's
        // LinkedHashMap.
        List<Dependency<?>> list = new ArrayList<>();
        for (String name : names) {
            list.add(dependencies.get(name));
        }
        return new DependencyProxy(list);
    }

    /**
     * Marks the dependency ready and tells its listeners; an unknown name is ignored.
     */
    public void markReady(String name) {
        Dependency<?> dependency = getDependency(name);
        if (dependency == null) {
            Logger.debug(TAG, "markReady unknown dependency " + name);
            return;
        }
        // Any pending timer is removed and cancelled without interrupting it, so a gate opened
        // early is not marked again later.
        ScheduledFuture<?> timer = timers.remove(name);
        if (timer != null) {
            timer.cancel(false);
        }
        // Ready is set before listeners are notified, so a listener that checks allReady sees this
        // gate as open.
        dependency.setReady(true);
        dependency.notifyListeners();
    }

    public void noticeDependencyReady(String name) {
        markReady(name);
    }

    public void dispatch(String name) {
        markReady(name);
    }

    /**
     * This does the same as markReady: it opens the gate and never clears readiness.
     */
    public void reset(String name) {
        markReady(name);
    }

    public void dispatchDelayed(String name, long delayMs) {
        startTimer(name, delayMs);
    }

    /**
     * A timed gate: the dependency counts as ready after delayMs at the latest.
     */
    public void startTimer(String name, long delayMs) {
        // The map entry is replaced first and the old timer cancelled afterwards, so only the
        // latest timer stays live. For example, startTimer(x, 5000) followed by startTimer(x,
        // 1000) opens x once, after 1000 ms.
        ScheduledFuture<?> old = timers.put(name, timerExecutor.schedule(() -> markReady(name),
                delayMs, TimeUnit.MILLISECONDS));
        if (old != null) {
            old.cancel(false);
        }
    }

    /**
     * Ends a timed gate at once: the dependency is ready now.
     */
    public void stopTimer(String name) {
        markReady(name);
    }

    /**
     * The super properties, merged into the custom properties of every event.
     */
    public JSONObject getCustomPropertyJson() {
        // Loaded from the super property tracker on every call, not cached here.
        return SdkCore.getInstance().getSuperPropertyTracker().load();
    }
}
