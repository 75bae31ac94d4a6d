/*
 * Performs HTTP requests on a fixed pool of five background threads and reports each result
 * through a ConnectionCallback. sendRequest returns at once. The submitted task opens the
 * connection, applies the method, timeouts, headers and an optional UTF-8 body, then reads the
 * status, headers and body into an HttpResponse. Any IOException along the way, including a
 * timeout or a malformed URL, becomes onFailure instead, and the connection is disconnected
 * afterwards. Callbacks run on a pool thread, not on the caller's thread.
 */
package net.telnelia.mobileconnect.sdk;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HttpRequestClient {
    /**
     * Shared by all requests from this instance: at most five run at once and later ones wait in
     * the queue. Nothing in this class shuts the pool down.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(5);

    public final void sendRequest(String url, String method, String requestBody, HashMap<String, String> headers, boolean autoRedirect, ConnectionCallback callback) {
        // Only IOException is turned into onFailure; any other exception ends the task inside the
        // returned Future, which this method discards.
        executorService.submit(() -> {
            HttpURLConnection connection = null;
            try {
                URL urlObj = new URL(url);
                connection = (HttpURLConnection) urlObj.openConnection();
                // With autoRedirect set to false, a 3xx status is passed to the callback as it is,
                // so the caller can read the Location header itself.
                connection.setInstanceFollowRedirects(autoRedirect);
                connection.setRequestMethod(method);
                // Connecting and reading each time out after 5000 ms, which surfaces as an
                // IOException and therefore as onFailure.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                if (headers != null && !headers.isEmpty()) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }

                // Only POST and PUT send a body, and only when one is given; for any other method
                // requestBody is ignored.
                if (("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method))
                        && requestBody != null) {
                    connection.setDoOutput(true);
                    try (OutputStream os = connection.getOutputStream()) {
                        os.write(requestBody.getBytes(StandardCharsets.UTF_8));
                    }
                }

                // Sends the request if it has not been sent yet, and blocks this pool thread until
                // the status line arrives.
                int statusCode = connection.getResponseCode();
                String statusMessage = connection.getResponseMessage();
                Map<String, List<String>> headerFields = connection.getHeaderFields();

                // 2xx and 3xx responses are read from the normal stream, and every other status
                // from the error stream, which is null, read as an empty body, when no body came.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                        statusCode >= 200 && statusCode < 400
                                ? connection.getInputStream()
                                : connection.getErrorStream() != null
                                        ? connection.getErrorStream()
                                        : new ByteArrayInputStream(new byte[0]),
                        StandardCharsets.UTF_8
                ))) {
                    StringBuilder response = new StringBuilder();
                    String line;
                    // readLine drops line breaks, so a multi-line body is joined without
                    // separators; for example, the lines a and b become ab.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    HttpResponse httpResponse = new HttpResponse(statusCode, statusMessage, response.toString(), headerFields);

                    // With a null callback, both the response and any failure are dropped.
                    if (callback != null) {
                        callback.onResponse(httpResponse);
                    }
                }
            } catch (IOException e) {
                if (callback != null) {
                    callback.onFailure();
                }
            } finally {
                // Runs only after the callback has returned, because onResponse is called inside
                // the try block.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }
}
