/*
 * A VolleyError subclass that wraps the resolution failure as its cause.
 */
package app.network;

import com.android.volley.VolleyError;

/**
 * The stack's host name could not be resolved.
 */
public class UnknownHostError extends VolleyError {

    public UnknownHostError(Throwable cause) {
        super(cause);
    }
}
