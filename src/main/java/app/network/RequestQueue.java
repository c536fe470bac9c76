/*
 * Runs every SDK request on four daemon threads named SE_NETWORK. add records the request and
 * schedules dispatch. dispatch checks cancellation, calls performRequest, parses the answer and
 * hands the value or the error to the request, then forgets it. performRequest loops over
 * attempts. Each attempt asks the request for its current stack and reads the body through a
 * shared byte pool. On any IOException, NetworkUtils turns the failure into error details, the
 * stack manager is told, and retryRequest decides whether to go again.
 */
package app.network;

import android.os.SystemClock;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import app.network2.NetworkStackManager;
import app.network2.NetworkUtils;
import app.tracking2.Logger;

/**
 * The process-wide request queue. Worker threads run each request against the current stack of
 * its NetworkStackManager, retry through the request's policy, tell the manager of every failed
 * attempt (so it can hand over to the other stack) and deliver the result to the listeners on the
 * worker thread.
 */
public class RequestQueue {

    public static final String TAG = "Volley";
    public static final int THREAD_POOL_SIZE = 4;

    private static volatile RequestQueue instance;

    /**
     * Holds requests handed to workers and not yet finished, guarded by its own lock; it is used
     * only so cancelAll can reach them.
     */
    private final Set<NetworkRequest<?>> currentRequests = new HashSet<>();
    /**
     * Shared buffer pool for reading response bodies, capped at 4096 bytes.
     */
    private final ByteArrayPool pool = new ByteArrayPool(4096);
    private final ExecutorService workers = Executors.newFixedThreadPool(THREAD_POOL_SIZE, r -> {
        Thread thread = new Thread(r, "SE_NETWORK");
        // Daemon threads never keep the process alive on their own.
        thread.setDaemon(true);
        return thread;
    });

    public static RequestQueue getInstance() {
        if (instance == null) {
            synchronized (RequestQueue.class) {
                if (instance == null) {
                    instance = new RequestQueue();
                }
            }
        }
        return instance;
    }

    public void add(NetworkRequest<?> request) {
        synchronized (currentRequests) {
            currentRequests.add(request);
        }
        request.addMarker("add-to-queue");
        // Priority is not used; the fixed pool runs requests in submission order as threads free
        // up, at most four at a time.
        workers.execute(() -> dispatch(request));
    }

    /**
     * Only sets the flag on matching requests; one already past its last cancel check still gets
     * its result delivered.
     */
    public void cancelAll(Predicate<NetworkRequest<?>> filter) {
        synchronized (currentRequests) {
            for (NetworkRequest<?> request : currentRequests) {
                if (filter.test(request)) {
                    request.cancel();
                }
            }
        }
    }

    private <T> void dispatch(NetworkRequest<T> request) {
        try {
            if (request.isCanceled()) {
                request.addMarker("network-discard-cancelled");
                return;
            }
            NetworkResponse response = performRequest(request);
            // The time covers every attempt since performRequest began, because requestStart is
            // taken once before its loop.
            request.setNetworkTime(response.networkTimeMs);
            NetworkResult<T> result = request.parseNetworkResponse(response);
            // A cancel that arrived during the network work drops both the value and the error.
            if (request.isCanceled()) {
                request.addMarker("canceled-at-delivery");
            } else if (result.isSuccess()) {
                request.deliverResponse(result.result);
            } else {
                request.deliverError(result.error);
            }
        } catch (VolleyError error) {
            // A VolleyError arrives here when handleException or retryRequest gives up;
            // deliverError skips canceled requests.
            deliverError(request, error);
        } catch (Exception e) {
            // Other exceptions, for example from parsing, are logged and wrapped in a VolleyError
            // so the listener still hears of the failure.
            Logger.errorWithThrowable(TAG, "Unhandled exception " + e, e);
            deliverError(request, new VolleyError(e));
        } finally {
            // finally removes the request on every path, so the set never keeps finished requests.
            synchronized (currentRequests) {
                currentRequests.remove(request);
            }
        }
    }

    private void deliverError(NetworkRequest<?> request, VolleyError error) {
        if (!request.isCanceled()) {
            request.deliverError(error);
        }
    }

    /**
     * Attempts until one answers with a 2xx status or the request's retry policy gives up. Each
     * attempt takes the URL from the stack that is current at its start.
     */
    private NetworkResponse performRequest(NetworkRequest<?> request) throws VolleyError {
        // Taken once, so the logged lifetime covers all attempts so far, not just the current one.
        long requestStart = SystemClock.elapsedRealtime();
        NetworkStackManager stackManager = request.getNetworkStackManager();
        while (true) {
            HttpResponse httpResponse = null;
            byte[] responseContents = null;
            try {
                // getBaseStack supplies the sender, which itself reads the request's current stack
                // for its URL and timeout.
                httpResponse = request.getNetworkStack().getBaseStack()
                        .executeRequest(request, Collections.emptyMap());
                int statusCode = httpResponse.getStatusCode();
                InputStream content = httpResponse.getContent();
                // A missing body becomes an empty array, so logging and parsing never see null.
                responseContents = content == null ? new byte[0]
                        : NetworkUtils.readInputStream(content, httpResponse.getContentLength(), pool);
                long requestLifetime = SystemClock.elapsedRealtime() - requestStart;
                NetworkUtils.logResponse(requestLifetime, request, responseContents, statusCode);
                // Non-2xx replies become an IOException so they take the same error path as
                // network failures, with the status and body read above passed to handleException.
                if (statusCode < 200 || statusCode > 299) {
                    throw new IOException("HTTP status " + statusCode);
                }
                // Only a 2xx answer reaches resetRetryPolicy; failed attempts go to onError
                // instead.
                stackManager.resetRetryPolicy();
                return new NetworkResponse(statusCode, responseContents, false, requestLifetime,
                        httpResponse.getHeaders());
            } catch (IOException e) {
                NetworkUtils.ErrorInfo errorInfo;
                try {
                    // handleException either returns details for a retryable failure or throws a
                    // final VolleyError; either way the manager hears of the error before the loop
                    // goes on or ends.
                    errorInfo = NetworkUtils.handleException(request, e, requestStart, httpResponse, responseContents);
                } catch (VolleyError error) {
                    stackManager.onError(error);
                    throw error;
                }
                stackManager.onError(NetworkUtils.ErrorInfo.getError(errorInfo));
                // If retryRequest throws, the VolleyError leaves the loop and dispatch delivers
                // it; if it returns, the loop runs another attempt.
                NetworkUtils.retryRequest(request, errorInfo);
            }
        }
    }
}
