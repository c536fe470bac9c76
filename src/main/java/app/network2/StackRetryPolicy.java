/*
 * Counts retries for one stack against a fixed limit, with a constant timeout. retryCount only
 * grows, and nothing in this class resets it.
 */
package app.network2;

import com.android.volley.VolleyError;

import app.network.RetryPolicy;

public class StackRetryPolicy implements RetryPolicy {
    public int retryCount = 0;
    public int maxRetries;

    public static final int DEFAULT_TIMEOUT_MS = 2500;
    public static final int DEFAULT_MAX_RETRIES = 3;

    public StackRetryPolicy(int maxRetries) {

        // Negative limits fall back to 3. A limit of 0 is kept and makes the first retry call give
        // up.
        if (maxRetries < 0) {
            maxRetries = DEFAULT_MAX_RETRIES;
        }

        this.maxRetries = maxRetries;
    }

    @Override
    public int getCurrentTimeout() {
        // The same 2500 ms applies to every attempt, with no backoff between retries.
        return DEFAULT_TIMEOUT_MS;
    }

    @Override
    public int getCurrentRetryCount() {
        return this.retryCount;
    }

    @Override
    public int getMaxRetryCount() {
        return this.maxRetries;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {

        // The counter goes up before the check, so with a limit of 3 the first two calls allow a
        // retry and the third rethrows the error.
        this.retryCount++;
        if (this.retryCount >= this.maxRetries) {
            throw error;
        }
    }
}
