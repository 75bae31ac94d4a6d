/*
 * Handles the reply to the guest authentication POST sent by WifiAuthHelper.handleAuthResponse.
 * The decoded success status starts internet checks at count 1, any other status reports
 * authentication failure, and a failed request reports a request exception; none of these paths
 * sends the POST again.
 */
package net.telnelia.mobileconnect.sdk;

public final class GuestAuthResponseCallback implements ConnectionCallback {
    final FNEdgeMobileConnect.WifiConnectionCallback callback;
    final String mac;

    public GuestAuthResponseCallback(String mac,
            FNEdgeMobileConnect.WifiConnectionCallback callback) {
        this.callback = callback;
        this.mac = mac;
    }

    @Override
    public final void onResponse(HttpResponse response) {
        if (response.getStatusCode()
                == StringTables.decodeFirstChar(StringTables.encodedSuccessStatus)) {
            WifiAuthHelper.checkInternetAccess(1, mac, callback);
        } else {
            callback.onError(new FNEdgeWifiConnectionStatus(false,
                    FNEdgeWifiConnectionStatus.ERROR_AUTHENTICATE_FAILED,
                    "Guest WiFi authentication failed. The client does not have internet access",
                    mac));
        }
    }

    /**
     * A transport failure ends the flow here instead of retrying.
     */
    @Override
    public final void onFailure() {
        callback.onError(new FNEdgeWifiConnectionStatus(false, FNEdgeWifiConnectionStatus.ERROR_AUTHENTICATE_REQUEST_EXCEPTION,
                "Guest WiFi authentication request failed",
                mac));
    }
}
