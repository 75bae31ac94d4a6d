package net.telnelia.mobileconnect.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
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
    private final List<FNEdgeWifiConnectionStatus> errors = new ArrayList<>();
    private final FNEdgeMobileConnect.WifiConnectionCallback callback =
            new FNEdgeMobileConnect.WifiConnectionCallback() {
                @Override
                public void onSuccess(FNEdgeWifiConnectionStatus status) {
                    throw new AssertionError("unexpected success");
                }

                @Override
                public void onError(FNEdgeWifiConnectionStatus status) {
                    errors.add(status);
                }
            };

    @Before
    public void configure() {
        connect = new FNEdgeMobileConnect(RuntimeEnvironment.getApplication());
        connect.setBaseUrl("http://portal.test/start");
        connect.setConnectionUrls(List.of("portal.test"));
    }

    private void assertError(int code, String message) {
        assertEquals(1, errors.size());
        assertEquals(code, errors.get(0).getErrorCode());
        assertEquals(message, errors.get(0).getMessage());
        assertNull(errors.get(0).getMac());
        errors.clear();
    }

    @Test
    public void configurationErrors() {
        connect.setBaseUrl("");
        connect.connectWifi("44", "7700900000", null, null, false, false, false, callback);
        assertError(100, FNEdgeWifiConnectionStatus.ERROR_MESSAGE_INVALID_BASE_URL);

        connect.setBaseUrl("http://bad host/");
        connect.connectWifi("44", "7700900000", null, null, false, false, false, callback);
        assertError(200, FNEdgeWifiConnectionStatus.ERROR_MESSAGE_CREATE_DOMAIN);

        connect.setBaseUrl("http://portal.test/start");
        connect.setConnectionUrls(List.of());
        connect.connectWifi("44", "7700900000", null, null, false, false, false, callback);
        assertError(100, FNEdgeWifiConnectionStatus.ERROR_MESSAGE_INVALID_CONNECTION_URLS);

        connect.setConnectionUrls(List.of("portal.test"));
        connect.setRetryInterval(2001);
        connect.connectWifi("44", "7700900000", null, null, false, false, false, callback);
        assertError(100, FNEdgeWifiConnectionStatus.ERROR_MESSAGE_INVALID_INTERVAL);

        connect.setRetryInterval(500);
        connect.setMaxRetryCount(0);
        connect.connectWifi("44", "7700900000", null, null, false, false, false, callback);
        assertError(102, FNEdgeWifiConnectionStatus.ERROR_MESSAGE_MAX_RETRY);
    }

    @Test
    public void identityErrors() {
        connect.connectWifi(null, null, "", "", false, false, false, callback);
        assertError(101, FNEdgeWifiConnectionStatus.ERROR_MESSAGE_DATA_EMPTY_LOGIN_ALL);

        // connectWifi hands its first argument on as the country code and its second as the MSISDN.
        connect.connectWifi("44", null, "P1234567", null, false, false, false, callback);
        assertError(101, FNEdgeWifiConnectionStatus.ERROR_MESSAGE_DATA_EMPTY_LOGIN_MSISDN);

        connect.connectWifi(null, "7700900000", null, "ID42", false, false, false, callback);
        assertError(101, FNEdgeWifiConnectionStatus.ERROR_MESSAGE_DATA_EMPTY_LOGIN_MSISDN);
    }
}
