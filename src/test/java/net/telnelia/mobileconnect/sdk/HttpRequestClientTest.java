/*
 * Drives HttpRequestClient.sendRequest against a JDK HttpServer on a free loopback port, started
 * once for the class, with one context per case. send turns the two callbacks into a
 * CompletableFuture, so each test blocks for the result and sees a failure as null.
 */
package net.telnelia.mobileconnect.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpRequestClientTest {
    private static HttpServer server;
    /**
     * Set only after start, once the real port is known; handlers read it at request time.
     */
    private static String origin;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 picks a free port; backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the method and the body, each followed by a line break, and sends Tag twice to
        // show how repeated headers are joined.
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Tag", "a");
            exchange.getResponseHeaders().add("Tag", "b");
            reply(exchange, 200, exchange.getRequestMethod() + "\n" + body + "\n");
        });
        // The line break in the body lets the test see how the client joins lines.
        server.createContext("/missing", exchange -> reply(exchange, 404, "not\nhere"));
        server.createContext("/gone", exchange -> reply(exchange, 410, ""));
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().add("Location", origin + "/echo");
            reply(exchange, 302, "");
        });
        server.start();
        origin = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Length -1 tells HttpServer there is no body; 0 would mean a chunked body of unknown
        // length.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Completes with the response, or with null when onFailure is called. */
    private static HttpResponse send(String url, String method, String body, boolean autoRedirect)
            throws Exception {
        CompletableFuture<HttpResponse> result = new CompletableFuture<>();
        new HttpRequestClient().sendRequest(url, method, body, null, autoRedirect,
                new ConnectionCallback() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        result.complete(response);
                    }

                    @Override
                    public void onFailure() {
                        result.complete(null);
                    }
                });
        // Throws TimeoutException if neither callback runs within 10 seconds.
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void postWritesTheBodyAndJoinsLinesAndRepeatedHeaders() throws Exception {
        HttpResponse response = send(origin + "/echo", "POST", "a=1&b=2", false);
        assertEquals(200, response.getStatusCode());
        // The echo of method, body and two line breaks comes back as POSTa=1&b=2, so the body was
        // written and lines are joined with nothing between.
        assertEquals("POSTa=1&b=2", response.getBody());
        // The JDK's connection lists repeated values last first.
        String tag = response.getHeader("Tag");
        assertTrue(tag, tag.equals("a, b") || tag.equals("b, a"));
    }

    @Test
    public void getIgnoresTheBody() throws Exception {
        // The echo holds only the method, so a GET sends no body.
        assertEquals("GET", send(origin + "/echo", "GET", "ignored", false).getBody());
    }

    @Test
    public void errorStatusIsReadFromTheErrorStream() throws Exception {
        HttpResponse response = send(origin + "/missing", "GET", null, false);
        assertEquals(404, response.getStatusCode());
        // The 404 body is still returned, with its two lines joined.
        assertEquals("nothere", response.getBody());
        response = send(origin + "/gone", "GET", null, false);
        assertEquals(410, response.getStatusCode());
        // An empty error body gives an empty string.
        assertEquals("", response.getBody());
    }

    @Test
    public void redirectIsHandedBackOnlyWhenNotFollowed() throws Exception {
        HttpResponse response = send(origin + "/moved", "GET", null, false);
        assertEquals(302, response.getStatusCode());
        assertEquals(origin + "/echo", response.getHeader("Location"));
        // With autoRedirect set, the 302 is followed to /echo, which answers 200.
        assertEquals(200, send(origin + "/moved", "GET", null, true).getStatusCode());
    }

    @Test
    public void failureWhenNothingListens() throws Exception {
        int port;
        // Binds a free port and closes it at once, so the request finds nothing listening and
        // onFailure completes the future with null.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertNull(send("http://127.0.0.1:" + port + "/", "GET", null, false));
    }
}
