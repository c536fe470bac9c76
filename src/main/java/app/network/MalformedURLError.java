/*
 * A VolleyError subclass that keeps a message and the parse failure as its cause.
 */
package app.network;

import com.android.volley.VolleyError;

/**
 * The stack's URL could not be parsed.
 */
public class MalformedURLError extends VolleyError {

    public MalformedURLError(String message, Throwable cause) {
        super(message, cause);
    }
}
