package app.network;

/**
 * A request's retry policy: Volley's timeout, retry count and backoff, with the retry limit
 * readable.
 */
public class DefaultRetryPolicy extends com.android.volley.DefaultRetryPolicy implements RetryPolicy {

    public final int maxRetries;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
        this.maxRetries = maxNumRetries;
    }

    @Override
    public int getMaxRetryCount() {
        return maxRetries;
    }
}
