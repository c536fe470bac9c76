/*
 * Volley Cache that stores nothing: get always returns null, so every lookup misses, and every
 * other method does nothing.
 */
package app.network2;

import com.android.volley.Cache;

public class NoOpCache implements Cache {

    @Override
    public void invalidate(String key, boolean fullExpire) {

    }

    @Override
    public void initialize() {

    }

    @Override
    public void put(String key, Entry entry) {

    }

    @Override
    public void clear() {

    }

    @Override
    public Entry get(String key) {
        return null;
    }

    @Override
    public void remove(String key) {

    }
}
