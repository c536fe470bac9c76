/*
 * Adds one getter, for the retry limit, to Volley's RetryPolicy contract.
 */
package app.network;

/**
 * Volley's retry policy plus the limit it was built with, which NetworkStackManager logs and
 * reuses when it resets a stack's policy.
 */
public interface RetryPolicy extends com.android.volley.RetryPolicy {

    int getMaxRetryCount();
}
