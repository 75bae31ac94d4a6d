/*
 * Feeds the SDK's response callbacks HttpResponse values built here and checks what each branch
 * reports through RecordingCallback. A local server, started per test, answers 404 to every path
 * and records the path and body of each request a callback sends, so guest-login posts and retries
 * can be checked.
 */
package net.telnelia.mobileconnect.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The callbacks' branches, fed HttpResponse values that the test makes. */
@RunWith(RobolectricTestRunner.class)
public class ResponseCallbacksTest {
    private static final String MAC = "02:00:00:00:00:01";
    /**
     * The status the SDK treats as success, read from StringTables rather than written out here.
     */
    private static final int OK = StringTables.decodeFirstChar(StringTables.encodedSuccessStatus);
    private final RecordingCallback callback = new RecordingCallback();
    /** Paths asked of a server that answers 404 to all, where retries land. */
    private final List<String> requested = new CopyOnWriteArrayList<>();
    /**
     * Request bodies in arrival order, one per request.
     */
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String origin;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // 9 is the byte length of Not found.
            exchange.sendResponseHeaders(404, 9);
            exchange.getResponseBody().write("Not found".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        origin = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static HttpResponse response(int status, String body, Map<String, List<String>> headers) {
        return new HttpResponse(status, "", body, headers);
    }

    private static HttpResponse response(int status, String body) {
        return response(status, body, Map.of());
    }

    /**
     * The connection list holds only portal.test, so every URL on this server lies outside it; the
     * base URL's path is /start.
     */
    private RedirectResponseCallback redirect(int maxRetryCount) {
        Context context = RuntimeEnvironment.getApplication();
        return new RedirectResponseCallback(List.of("portal.test"), callback, context, "44",
                "7700900000", null, null, false, false, false, 100, origin + "/start",
                maxRetryCount, 0);
    }

    @Test
    public void preAuthResponses() throws Exception {
        PreAuthResponseCallback preAuth = new PreAuthResponseCallback(MAC, callback);
        // A non-success status, a body that is not JSON, and JSON without data each give 205.
        preAuth.onResponse(response(500, "{}"));
        callback.next(false, 205, MAC);
        preAuth.onResponse(response(OK, "<html>"));
        callback.next(false, 205, MAC);
        preAuth.onResponse(response(OK, "{\"other\":{}}"));
        callback.next(false, 205, MAC);
        // With an errorCode, the backend's error text is the message and the code is 203; without
        // one, the code is 201 and ERROR_MESSAGE_FN_CODE comes before the text.
        preAuth.onResponse(response(OK, "{\"data\":{\"result\":false,\"error\":\"Blocked\",\"errorCode\":\"E1\"}}"));
        assertEquals("Blocked", callback.next(false, 203, MAC).getMessage());
        preAuth.onResponse(response(OK, "{\"data\":{\"result\":false,\"error\":\"Blocked\"}}"));
        assertEquals(FNEdgeWifiConnectionStatus.ERROR_MESSAGE_FN_CODE + "Blocked",
                callback.next(false, 201, MAC).getMessage());
        // A refusal with no error text and an accepted login with an empty url both give 205.
        preAuth.onResponse(response(OK, "{\"data\":{\"result\":false}}"));
        callback.next(false, 205, MAC);
        preAuth.onResponse(response(OK, "{\"data\":{\"result\":true,\"url\":\"\"}}"));
        callback.next(false, 205, MAC);
        String failed = "http://portal.test/" + StringTables.decodeString(StringTables.encodedAuthFailureMarker);
        // A url holding the failure marker gives 300 without a request, as the single body checked
        // below shows.
        preAuth.onResponse(response(OK, "{\"data\":{\"result\":true,\"url\":\"" + failed + "\"}}"));
        callback.next(false, 300, MAC);
        // The url's query is posted to it still encoded; this server's 404 makes the guest login
        // fail with 300.
        preAuth.onResponse(response(OK, "{\"data\":{\"result\":true,\"url\":\"" + origin + "/guest?t=a%26b%2Bc\"}}"));
        callback.next(false, 300, MAC);
        assertEquals(List.of("t=a%26b%2Bc"), bodies);
        // A failed pre-authentication request gives 204.
        preAuth.onFailure();
        callback.next(false, 204, MAC);
    }

    @Test
    public void redirectOutsideTheListIsRetriedWithItsLocation() throws Exception {
        // A redirect status with a Location outside the list makes the callback request that
        // Location; with a limit of 2 that is the only request before 102.
        redirect(2).onResponse(response(StringTables.decodeFirstChar(StringTables.encodedFollowedRedirectStatus), "",
                Map.of(StringTables.decodeString(StringTables.encodedLocationHeader), List.of(origin + "/moved"))));
        callback.next(false, 102, null);
        assertEquals(List.of("/moved"), requested);
    }

    @Test
    public void bodyTargetIsRetried() throws Exception {
        redirect(2).onResponse(response(OK,
                "<meta http-equiv=\"refresh\" content=\"0; URL=" + origin + "/target\">"));
        callback.next(false, 102, null);
        assertEquals(List.of("/target"), requested);
    }

    @Test
    public void failuresAreRetriedUntilTheMaxRetryCount() throws Exception {
        redirect(3).onFailure();
        callback.next(false, 102, null);
        // With a limit of 3, the failure leads to two requests for the base URL before 102, one
        // more than a limit of 2 allows above.
        assertEquals(List.of("/start", "/start"), requested);
    }

    @Test
    public void guestLoginOutcomes() throws Exception {
        GuestAuthResponseCallback guestAuth = new GuestAuthResponseCallback(MAC, callback);
        // A guest login answered with 403 gives 300, and a failed request gives 302.
        guestAuth.onResponse(response(403, "Forbidden"));
        callback.next(false, 300, MAC);
        guestAuth.onFailure();
        callback.next(false, 302, MAC);
    }

    @Test
    public void internetCheckGivesUpAtItsLimit() throws Exception {
        // Built with 9, a single failure at once gives 301 and the unsuccessful-connection
        // message.
        new ConnectivityCheckCallback(9, MAC, callback).onFailure();
        assertEquals(FNEdgeWifiConnectionStatus.ERROR_MESSAGE_UNSUCCESSFUL_CONNECTION,
                callback.next(false, 301, MAC).getMessage());
    }
}
