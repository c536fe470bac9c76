/*
 * A named readiness gate that holds a value, a ready flag and a set of listeners keyed by tag.
 * addListener keeps only the first listener given for each tag. notifyListeners calls each stored
 * listener with this dependency while holding the lock. Subclasses supply execute and getValue.
 */
package app.tracking3;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Represents a runtime dependency that can gate event dispatch logic.
 * <p>Implementations describe readiness state, execution behavior and listener notifications.
 */
public abstract class Dependency<T> {

    public final String dependencyTarget;
    public final Object lock = new Object();
    public final String dependencyName;
    /**
     * Created by the first addListener call and null until then, so clearListeners and
     * notifyListeners check it first.
     */
    public ConcurrentHashMap<String, RequestListener> listeners;
    public boolean ready;
    public T value;

    public Dependency(String name, String target, boolean ready) {
        this.dependencyName = name;
        this.dependencyTarget = target;
        this.ready = ready;
    }

    public Dependency(String name, boolean ready) {
        this.dependencyName = name;
        // This constructor leaves the target as an empty string.
        this.dependencyTarget = "";
        this.ready = ready;
    }
    /**
     * Handles the given event.
     */
    public abstract void execute(SolarEvent event);

    public void addListener(String tag, RequestListener listener) {
        synchronized (lock) {
            if (listeners == null) {
                listeners = new ConcurrentHashMap<>();
            }
            // A duplicate tag is ignored, so a second listener added under the same tag is never
            // called.
            if (!listeners.containsKey(tag)) {
                listeners.put(tag, listener);
            }
        }
    }

    public void clearListeners() {
        // With no listener ever added there is nothing to clear.
        if (listeners == null) {
            return;
        }
        synchronized (lock) {
            listeners.clear();
        }
    }

    public String getName() {
        return dependencyName;
    }

    public String getTarget() {
        return dependencyTarget;
    }

    public boolean isReady() {
        return ready;
    }

    public void notifyListeners() {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        // Listeners run while the lock is held; one that calls addListener on this dependency
        // re-enters the same monitor, which Java allows.
        synchronized (lock) {
            for (RequestListener listener : listeners.values()) {
                if (listener != null) {
                    listener.onRequestFinished(this);
                }
            }
        }
    }

    public abstract T getValue();

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "isReady = " + ready + ", dependencyTarget = " + dependencyTarget + ", dependencyName = " + dependencyName;
    }
}
