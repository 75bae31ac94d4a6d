/*
 * Callback through which HttpRequestClient hands back each request's response, or reports that the
 * request failed.
 */
package net.telnelia.mobileconnect.sdk;

public interface ConnectionCallback {
    void onResponse(HttpResponse response);
    void onFailure();
}
