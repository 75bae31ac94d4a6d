/*
 * Snapshot of one HTTP reply built by HttpRequestClient, holding the status code, reason phrase,
 * body and headers, with each header name mapped to a single string.
 */
package net.telnelia.mobileconnect.sdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HttpResponse {
    private int statusCode;
    private String message;
    private String body;
    private Map<String, String> headers;

    public HttpResponse(int statusCode, String message, String body, Map<String, List<String>> rawHeaders) {
        this.statusCode = statusCode;
        this.message = message;
        this.body = body;
        this.headers = new HashMap<>();

        // Several values for one header are joined with a comma and a space, so the values a and b
        // become "a, b". getHeader looks names up case-sensitively, using the keys exactly as
        // given.
        for (Map.Entry<String, List<String>> entry : rawHeaders.entrySet()) {
            String headerName = entry.getKey();
            String headerValue = String.join(", ", entry.getValue());
            this.headers.put(headerName, headerValue);
        }
    }

    public final int getStatusCode() {
        return statusCode;
    }

    public final String getBody() {
        return body;
    }

    public final String getHeader(String headerName) {
        return headers.get(headerName);
    }
}
