/*
 * Builds a fresh HttpURLConnection for each attempt from the request's current stack. It merges
 * the request's headers with the extra headers and streams the body with a fixed length when there
 * is one. It then collects the status, every response header value and the body stream into a
 * Volley HttpResponse for the queue to read.
 */
package app.network2;

import com.android.volley.Header;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.network.NetworkRequest;

/**
 * Posts the request body to the stack's URL over HttpURLConnection, with the request's headers
 * and the stack's timeout for both connecting and reading.
 */
public class HttpNetworkStack extends BaseNetworkStack {

    public static final String CONTENT_TYPE = "Content-Type";

    @Override
    public HttpResponse executeRequest(NetworkRequest<?> request, Map<String, String> additionalHeaders) throws IOException {
        NetworkStackManager.NetworkStack stack = request.getNetworkStack();
        HttpURLConnection connection = (HttpURLConnection) new URL(stack.getUrl()).openConnection();
        connection.setConnectTimeout(stack.getTimeout());
        connection.setReadTimeout(stack.getTimeout());
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");

        // Extra headers are added last, so on a name clash they replace the request's own.
        Map<String, String> headers = new HashMap<>();
        if (request.getHeaders() != null) {
            headers.putAll(request.getHeaders());
        }
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }

        byte[] body = request.getBody();
        if (body != null) {
            // The check matches the exact key "Content-Type" in the merged map.
            if (!headers.containsKey(CONTENT_TYPE)) {
                connection.setRequestProperty(CONTENT_TYPE, "application/json; charset=utf-8");
            }
            connection.setDoOutput(true);
            // Fixed-length mode sends the body with a known Content-Length instead of buffering it
            // inside the connection.
            connection.setFixedLengthStreamingMode(body.length);
            // Closing the output stream finishes the upload before the response code is requested.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }

        // getResponseCode sends the request if it is not yet sent and blocks until the status line
        // arrives.
        int statusCode = connection.getResponseCode();
        if (statusCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        List<Header> responseHeaders = new ArrayList<>();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            // The status line appears under a null key in getHeaderFields, so it is skipped.
            if (field.getKey() != null) {
                for (String value : field.getValue()) {
                    responseHeaders.add(new Header(field.getKey(), value));
                }
            }
        }
        InputStream content;
        try {
            // For error statuses getInputStream throws, so the error stream is used; it can be
            // null, which the queue turns into an empty body.
            content = connection.getInputStream();
        } catch (IOException e) {
            content = connection.getErrorStream();
        }
        // getContentLength is -1 when the server sends no length.
        return new HttpResponse(statusCode, responseHeaders, connection.getContentLength(), content);
    }
}
