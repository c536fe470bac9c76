/*
 * Helpers for one network attempt. They sort an IOException from a failed attempt into a retryable
 * ErrorInfo or a thrown VolleyError, ask the request's retry policy for another try, copy a
 * response stream into a byte array through a ByteArrayPool, and log slow or debug-mode responses.
 * The ErrorInfo that handleException returns is what retryRequest takes: it carries the label for
 * the marker and the error for the policy.
 */
package app.network2;

import android.os.SystemClock;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.Header;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;

import app.network.MalformedURLError;
import app.network.NetworkRequest;
import app.network.RetryPolicy;
import app.network.UnknownHostError;
import app.tracking2.Logger;

public final class NetworkUtils {

    public static final int DEFAULT_TIMEOUT = 3000;

    /**
     * Asks the request's policy for another attempt. On give-up a marker is added and the same
     * VolleyError is rethrown, so the caller stops. Otherwise a retry marker is added and the call
     * returns normally. The stack timeout is logged.
     */
    public static void retryRequest(NetworkRequest<?> request, ErrorInfo errorInfo) throws VolleyError {
        RetryPolicy retryPolicy = request.getRetryPolicy();
        // The timeout is read before the retry call so both markers report it; it is only logged
        // here.
        int timeout = request.getNetworkStack().getTimeout();

        try {
            retryPolicy.retry(errorInfo.error);
        } catch (VolleyError e) {
            // Example: with type "server" and a timeout of 3000 the marker reads
            // "server-timeout-give up [timeout=3000]". The "timeout" wording appears for every
            // error type.
            request.addMarker(String.format("%s-timeout-give up [timeout=%s]", errorInfo.type, timeout));
            throw e;
        }

        request.addMarker(String.format("%s-retry [timeout=%s]", errorInfo.type, timeout));
    }

    /**
     * The output buffer is sized from contentLength, with a minimum of 256 bytes, and chunks are
     * read through a pooled buffer of at least 1024 bytes. toByteArray returns a copy before the
     * finally block hands both pooled buffers back, so the result stays valid. The stream is
     * closed on every exit, and a failed close is only logged.
     */
    public static byte[] readInputStream(InputStream in, int contentLength, ByteArrayPool pool) throws IOException {
        PooledByteArrayOutputStream bout = new PooledByteArrayOutputStream(pool, contentLength);
        byte[] buffer = null;
        try {
            buffer = pool.getBuf(1024);
            int read;

            while ((read = in.read(buffer)) != -1) {
                bout.write(buffer, 0, read);
            }

            return bout.toByteArray();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                VolleyLog.v("Error occurred when closing InputStream");
            }

            pool.returnBuf(buffer);
            bout.close();
        }
    }

    public static void logResponse(long requestLifetime, NetworkRequest<?> request, byte[] responseContents, int statusCode) {
        // A response is logged when Volley debug logging is on or the lifetime is over 3000. A
        // lifetime of 3500 is logged even with debug logging off.
        boolean needLog = VolleyLog.DEBUG || requestLifetime > 3000L;

        if (!needLog) {
            return;
        }

        VolleyLog.d("HTTP response for request=<%s> [lifetime=%d], [size=%s], [rc=%d], [retryCount=%s]",
                request,
                requestLifetime,
                responseContents != null ? (responseContents.length) : "null",

                statusCode,
                request.getRetryPolicy().getCurrentRetryCount());
    }

    /**
     * A returned ErrorInfo marks an error that may be retried, and a thrown error ends the
     * request. Socket timeouts always return "socket" and bad URLs always throw. Unknown hosts and
     * attempts with no response return only if the request allows retrying DNS or connection
     * errors.
     */
    public static ErrorInfo handleException(NetworkRequest<?> request,
                                     IOException exception,
                                     long requestStart,
                                     HttpResponse httpResponse,
                                     byte[] responseContents) throws MalformedURLError, NoConnectionError, ServerError, UnknownHostError {

        if (exception instanceof SocketTimeoutException) {
            return new ErrorInfo("socket", new TimeoutError());
        } else if (exception instanceof MalformedURLException) {
            throw new MalformedURLError("Bad URL " + request.getNetworkStack().getBaseUrl(), exception);
        } else if (exception instanceof UnknownHostException) {
            if (!request.shouldRetryDnsErrors()) {
                throw new UnknownHostError(exception);
            }
            return new ErrorInfo("dns", new UnknownHostError(exception));
        } else {
            if (httpResponse != null) {
                int statusCode = httpResponse.getStatusCode();

                Logger.error("Volley", String.format(Locale.US, "Unexpected response code %d for %s", statusCode, request.getNetworkStack().getBaseUrl()));

                if (responseContents != null) {
                    List<Header> responseHeaders = httpResponse.getHeaders();
                    NetworkResponse networkResponse = new NetworkResponse(
                            statusCode,
                            responseContents,
                            false,
                            SystemClock.elapsedRealtime() - requestStart,
                            responseHeaders);

                    // 401 and 403 return "auth", and other 4xx codes throw ClientError. A 5xx code
                    // returns "server" only if the request retries server errors; otherwise it
                    // throws ServerError, as do codes outside 400 to 599. Example: 503 without
                    // server retries throws ServerError.
                    if (statusCode != 401 && statusCode != 403) {
                        if (statusCode >= 400 && statusCode <= 499) {
                            throw new ClientError(networkResponse);
                        } else if (statusCode >= 500 && statusCode <= 599 && request.shouldRetryServerErrors()) {
                            return new ErrorInfo("server", new ServerError(networkResponse));
                        } else {
                            throw new ServerError(networkResponse);
                        }
                    } else {
                        return new ErrorInfo("auth", new AuthFailureError(networkResponse));
                    }
                } else {
                    // A response with no body returns a retryable "network" error that does not
                    // carry the status code.
                    return new ErrorInfo("network", new NetworkError());
                }
            } else if (!request.shouldRetryConnectionErrors()) {
                throw new NoConnectionError(exception);
            } else {
                return new ErrorInfo("connection", new NoConnectionError());
            }
        }
    }

    /**
     * type holds the short label used in markers and error holds the VolleyError.
     */
    public static class ErrorInfo {
        public final String type;
        public final VolleyError error;

        public ErrorInfo(String type, VolleyError error) {
            this.type = type;
            this.error = error;
        }

        public static VolleyError getError(ErrorInfo info) {
            return info.error;
        }

        public static String getType(ErrorInfo info) {
            return info.type;
        }
    }
}
