/*
 * Runs connectWifi against GuestWifiStandIn, started as a separate JVM once for the class, whose
 * first output line names the portal. Each test builds a fresh FNEdgeMobileConnect aimed there and
 * takes the outcome from a RecordingCallback, which waits for it.
 */
package net.telnelia.mobileconnect.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** connectWifi through the stand-in in stubs/, run as its own process. */
@RunWith(RobolectricTestRunner.class)
public class ConnectWifiEndToEndTest {
    /** The MAC that the stand-in derives from a client at 127.0.0.1. */
    private static final String MAC = "02:00:7F:00:00:01";
    private static Process standIn;
    private static String portal;
    private FNEdgeMobileConnect connect;
    private final RecordingCallback callback = new RecordingCallback();

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Runs the source file with the current JVM's own java binary and target/classes, so it
        // can load StringTables; port 0 picks a free port, and the merged error stream makes a
        // startup failure show as the first line.
        standIn = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "target/classes", "stubs/GuestWifiStandIn.java", "0")
                .redirectErrorStream(true).start();
        // Blocks until the first line, which the process prints only after both its servers have
        // started; null means it exited first.
        String line = new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine();
        assertTrue("stand-in did not start: " + line, line != null && line.startsWith("Portal: "));
        portal = line.substring("Portal: ".length());
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.destroy();
    }

    @Before
    public void configure() {
        connect = new FNEdgeMobileConnect(RuntimeEnvironment.getApplication());
        connect.setBaseUrl(portal);
        connect.setConnectionUrls(List.of(UrlHelper.getOrigin(portal, null)));
    }

    @Test
    public void connectsThroughThePortal() throws Exception {
        connect.connectWifi("44", "7700900000", null, null, true, false, false, callback);
        assertEquals(FNEdgeWifiConnectionStatus.ERROR_MESSAGE_SUCCESS_CONNECTION,
                callback.next(true, 0, MAC).getMessage());
    }

    @Test
    public void redirectOutsideTheConnectionUrlsIsRefused() throws Exception {
        connect.setConnectionUrls(List.of("login.portal.test"));
        connect.connectWifi("44", "7700900000", null, null, true, false, false, callback);
        assertEquals(FNEdgeWifiConnectionStatus.ERROR_MESSAGE_INVALID_REDIRECT_URL,
                callback.next(false, 100, null).getMessage());
    }

    @Test
    public void backendRefusals() throws Exception {
        // The letter O's make the backend refuse with an error code, reported as 203 with the
        // backend's own text as the message.
        connect.connectWifi("44", "77OO900000", null, null, true, false, false, callback);
        assertEquals("MSISDN and country code must be digits", callback.next(false, 203, MAC).getMessage());

        String stranger = "02:00:0A:00:00:09";
        // Calls the pre-authentication step directly with a login URL carrying a MAC the portal
        // never redirected, so the backend answers Unknown client without an error code, reported
        // as 201.
        WifiAuthHelper.requestPreAuthentication(RuntimeEnvironment.getApplication(),
                portal + "login?" + StringTables.decodeString(StringTables.encodedMacParam1) + "=" + stranger,
                "44", "7700900000", null, null, true, false, false, callback);
        assertEquals(FNEdgeWifiConnectionStatus.ERROR_MESSAGE_FN_CODE + "Unknown client",
                callback.next(false, 201, stranger).getMessage());
    }
}
