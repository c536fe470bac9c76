/*
 * Base type for every request the RequestQueue runs. A subclass names its NetworkStackManager,
 * parses the raw NetworkResponse into a NetworkResult and receives the parsed value in
 * deliverResponse. Errors go to the listener given at construction, together with the request
 * itself. The queue reads the body, headers, retry policy and cancel flag on a worker thread and
 * records the network time before parsing. Body and params default to null and headers to an empty
 * map, which HttpNetworkStack sends as a POST with no body.
 */
package app.network;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.util.Collections;
import java.util.Map;

import app.network2.NetworkStackManager;

/**
 * A request for the SDK's queue. It has no URL of its own: each attempt goes to the current stack
 * of the NetworkStackManager its subclass returns, so a failover moves the next attempt to the
 * other stack.
 */
public abstract class NetworkRequest<T> {

    public enum Priority {
        NORMAL
    }

    private final NetworkResult.ErrorListener errorListener;
    /**
     * volatile because cancel may run on any thread while a worker checks the flag before the
     * attempt and again before delivery.
     */
    private volatile boolean canceled;
    private Object tag;
    private RetryPolicy retryPolicy;
    private long networkTime;

    private boolean shouldCache;
    private boolean shouldRetry;
    private boolean shouldReport;
    private boolean shouldSend;
    private boolean shouldCompress;
    private boolean shouldEncrypt;
    private boolean shouldSign;
    private boolean shouldRetryServerErrors;
    private boolean shouldRetryConnectionErrors;

    /**
     * A null listener is allowed; errors are then dropped.
     */
    public NetworkRequest(NetworkResult.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Each subclass picks the manager, and with it the stacks and failover state its attempts use.
     */
    public abstract NetworkStackManager getNetworkStackManager();

    /**
     * The stack the next attempt goes to.
     */
    public NetworkStackManager.NetworkStack getNetworkStack() {
        return getNetworkStackManager().getCurrentStack();
    }

    /**
     * Called on the worker thread after a 2xx answer; returning an error result sends it to
     * deliverError instead of deliverResponse.
     */
    public abstract NetworkResult<T> parseNetworkResponse(NetworkResponse response);

    /**
     * Called on the worker thread, not on the main thread.
     */
    public abstract void deliverResponse(T response);

    /**
     * The request itself goes to the listener, so one listener can serve many requests.
     */
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error, this);
        }
    }

    public byte[] getBody() {
        return null;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    public Map<String, String> getParams() {
        return null;
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    /**
     * Built lazily on the first call with Volley's default timeout, retry count and backoff
     * multiplier; later calls return the same object.
     */
    public RetryPolicy getRetryPolicy() {
        if (retryPolicy == null) {
            retryPolicy = new DefaultRetryPolicy(com.android.volley.DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                    com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        }
        return retryPolicy;
    }

    public void addMarker(String marker) {
        // Markers are logged only when Volley's debug logging is on; otherwise the call costs just
        // the flag check.
        if (VolleyLog.DEBUG) {
            VolleyLog.v("%s: %s", this, marker);
        }
    }

    /**
     * Canceling does not stop an attempt already in flight; the queue only skips the start or the
     * delivery.
     */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * A filter given to RequestQueue.cancelAll can match on this tag.
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Milliseconds the answered attempt took, set before the response is delivered.
     */
    public long getNetworkTime() {
        return networkTime;
    }

    /**
     * Package-private so only the queue sets it, after performRequest returns and before parsing.
     */
    void setNetworkTime(long networkTime) {
        this.networkTime = networkTime;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public void setShouldRetry(boolean shouldRetry) {
        this.shouldRetry = shouldRetry;
    }

    public void setShouldReport(boolean shouldReport) {
        this.shouldReport = shouldReport;
    }

    public void setShouldSend(boolean shouldSend) {
        this.shouldSend = shouldSend;
    }

    public void setShouldCompress(boolean shouldCompress) {
        this.shouldCompress = shouldCompress;
    }

    public void setShouldEncrypt(boolean shouldEncrypt) {
        this.shouldEncrypt = shouldEncrypt;
    }

    public void setShouldSign(boolean shouldSign) {
        this.shouldSign = shouldSign;
    }

    public void setShouldRetryServerErrors(boolean shouldRetryServerErrors) {
        this.shouldRetryServerErrors = shouldRetryServerErrors;
    }

    public void setShouldRetryConnectionErrors(boolean shouldRetryConnectionErrors) {
        this.shouldRetryConnectionErrors = shouldRetryConnectionErrors;
    }

    /**
     * No request asks for it: an unknown host ends the request at once.
     */
    public boolean shouldRetryDnsErrors() {
        return false;
    }

    /**
     * Both retry getters return false until a caller sets the flag.
     */
    public boolean shouldRetryServerErrors() {
        return shouldRetryServerErrors;
    }

    public boolean shouldRetryConnectionErrors() {
        return shouldRetryConnectionErrors;
    }
}
