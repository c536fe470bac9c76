/*
 * Groups the Dependency gates that one event or the SDK start waits on, keyed by name. allReady
 * checks them all, and execute writes the values of the open gates into an event.
 * requestDependenciesFor registers one shared listener on each gate that is still closed and then
 * checks once itself. The callback fires a single time, whenever the whole group is open.
 */
package app.tracking3;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The dependencies one event (or the SDK start) waits for.
 */
public class DependencyProxy {
    /**
     * Keeps the order the gates were given in. Two gates with the same name collapse into one
     * entry.
     */
    public final Map<String, Dependency> dependencies = new LinkedHashMap<>();

    public DependencyProxy(Iterable<Dependency<?>> dependencies) {
        for (Dependency<?> dependency : dependencies) {
            this.dependencies.put(dependency.getName(), dependency);
        }
    }

    public Map<String, Dependency> getDependencies() {
        return dependencies;
    }

    /**
     * An empty group counts as ready.
     */
    public boolean allReady() {
        for (Dependency<?> dependency : dependencies.values()) {
            if (!dependency.isReady()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the value of each ready dependency into the event.
     */
    public void execute(SolarEvent event) {
        for (Dependency<?> dependency : dependencies.values()) {
            if (dependency.isReady()) {
                dependency.execute(event);
            }
        }
    }

    /**
     * Calls back once, when every dependency is ready: at once if they already are, else from the
     * thread that marks the last one ready. The tag keeps one listener per caller on each
     * dependency.
     */
    public void requestDependenciesFor(String tag, Callback callback) {
        AtomicBoolean done = new AtomicBoolean();
        // The listener ignores its argument and checks the whole group again. Because of that, one
        // instance can sit on every closed gate and fire only when the last one opens, and
        // compareAndSet blocks a second firing.
        RequestListener listener = finished -> {
            if (allReady() && done.compareAndSet(false, true)) {
                // The callback gets a copy, so it is not handed the proxy's own map.
                callback.onReady(new ConcurrentHashMap<>(dependencies));
            }
        };
        for (Dependency<?> dependency : dependencies.values()) {
            if (!dependency.isReady()) {
                dependency.addListener(tag, listener);
            }
        }
        // This direct call covers gates that were already open, or that opened during the loop,
        // before any listener could hear about it.
        listener.onRequestFinished(null);
    }

    public interface Callback {
        void onReady(ConcurrentHashMap<String, Dependency> dependencies);
    }
}
