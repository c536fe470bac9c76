/*
 * Holds either a parsed value with its cache entry or a VolleyError. The two factories are the
 * only way to build one; each fills one side and leaves the other null.
 */
package app.network;

import com.android.volley.Cache;
import com.android.volley.VolleyError;

/**
 * A parsed response or the error that replaced it. Its listeners also receive the request, so a
 * handler can read the stack that served it.
 */
public class NetworkResult<T> {

    public interface Listener<T> {
        void onResponse(T response, NetworkRequest<?> request);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error, NetworkRequest<?> request);
    }

    public final T result;
    public final Cache.Entry cacheEntry;
    public final VolleyError error;

    private NetworkResult(T result, Cache.Entry cacheEntry, VolleyError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> NetworkResult<T> success(T result, Cache.Entry cacheEntry) {
        return new NetworkResult<>(result, cacheEntry, null);
    }

    public static <T> NetworkResult<T> error(VolleyError error) {
        return new NetworkResult<>(null, null, error);
    }

    /**
     * Success means no error was set, so a success holding a null value still passes.
     */
    public boolean isSuccess() {
        return error == null;
    }
}
