/*
 * Checks the errors connectWifi reports through onError before it returns: each call breaks one
 * setting or identity field of the valid set made in configure. nextNow asserts that exactly one
 * outcome is already queued, with no MAC.
 */
package net.telnelia.mobileconnect.sdk;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Input errors that connectWifi reports before it sends any request. */
@RunWith(RobolectricTestRunner.class)
public class ConnectWifiInputTest {
    private FNEdgeMobileConnect connect;
    private final RecordingCallback callback = new RecordingCallback();

    @Before
    public void configure() {
        connect = new FNEdgeMobileConnect(RuntimeEnvironment.getApplication());
        connect.setBaseUrl("http://portal.test/start");
        connect.setConnectionUrls(List.of("portal.test"));
    }

    @Test
    public void configurationErrors() throws InterruptedException {
        connect.setBaseUrl("");
        connect.connectWifi("44", "7700900000", null, null, false, false, false, callback);
        callback.nextNow(100, FNEdgeWifiConnectionStatus.ERROR_MESSAGE_INVALID_BASE_URL);

        // A space in the host makes the URL unparsable, giving code 200 and the same message that
        // UrlHelper.getOrigin throws.
        connect.setBaseUrl("http://bad host/");
        connect.connectWifi("44", "7700900000", null, null, false, false, false, callback);
        callback.nextNow(200, FNEdgeWifiConnectionStatus.ERROR_MESSAGE_CREATE_DOMAIN);

        // Restores the base URL, so the next call fails only on the empty connection list.
        connect.setBaseUrl("http://portal.test/start");
        connect.setConnectionUrls(List.of());
        connect.connectWifi("44", "7700900000", null, null, false, false, false, callback);
        callback.nextNow(100, FNEdgeWifiConnectionStatus.ERROR_MESSAGE_INVALID_CONNECTION_URLS);

        connect.setConnectionUrls(List.of("portal.test"));
        // 2001 is refused while 500 passes below, so the interval's bound lies between them.
        connect.setRetryInterval(2001);
        connect.connectWifi("44", "7700900000", null, null, false, false, false, callback);
        callback.nextNow(100, FNEdgeWifiConnectionStatus.ERROR_MESSAGE_INVALID_INTERVAL);

        connect.setRetryInterval(500);
        // A retry limit of 0 is refused with code 102, already reported when connectWifi returns.
        connect.setMaxRetryCount(0);
        connect.connectWifi("44", "7700900000", null, null, false, false, false, callback);
        callback.nextNow(102, FNEdgeWifiConnectionStatus.ERROR_MESSAGE_MAX_RETRY);
    }

    @Test
    public void identityErrors() throws InterruptedException {
        // Empty passport and national ID count as missing, like the null MSISDN.
        connect.connectWifi(null, null, "", "", false, false, false, callback);
        callback.nextNow(101, FNEdgeWifiConnectionStatus.ERROR_MESSAGE_DATA_EMPTY_LOGIN_ALL);

        // connectWifi hands its first argument on as the country code and its second as the MSISDN.
        connect.connectWifi("44", null, "P1234567", null, false, false, false, callback);
        // A passport does not make up for a missing MSISDN when a country code is given.
        callback.nextNow(101, FNEdgeWifiConnectionStatus.ERROR_MESSAGE_DATA_EMPTY_LOGIN_MSISDN);

        // An MSISDN without its country code gets the MSISDN message too, even with a national ID
        // present.
        connect.connectWifi(null, "7700900000", null, "ID42", false, false, false, callback);
        callback.nextNow(101, FNEdgeWifiConnectionStatus.ERROR_MESSAGE_DATA_EMPTY_LOGIN_MSISDN);
    }
}
