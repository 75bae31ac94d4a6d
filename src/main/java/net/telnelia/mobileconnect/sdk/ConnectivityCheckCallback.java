/*
 * Handles one reply of the connectivity check started by WifiAuthHelper.checkInternetAccess. The
 * decoded success status reports success for the client's mac. Any other status, or a failed
 * request, starts the next check with the count raised by one, and checkInternetAccess enforces
 * the retry limit.
 */
package net.telnelia.mobileconnect.sdk;

public final class ConnectivityCheckCallback implements ConnectionCallback {
    final String mac;
    final FNEdgeMobileConnect.WifiConnectionCallback callback;
    /**
     * Number of the check this callback answers; the next check is given this value plus one.
     */
    final int currentRetryCount;

    public ConnectivityCheckCallback(int currentRetryCount, String mac,
            FNEdgeMobileConnect.WifiConnectionCallback callback) {
        this.mac = mac;
        this.callback = callback;
        this.currentRetryCount = currentRetryCount;
    }

    @Override
    public final void onResponse(HttpResponse response) {
        if (response.getStatusCode()
                == StringTables.decodeFirstChar(StringTables.encodedSuccessStatus)) {
            FNEdgeWifiConnectionStatus status = new FNEdgeWifiConnectionStatus(true, FNEdgeWifiConnectionStatus.ERROR_NONE,
                    "Guest WiFi authentication successful. The client now has internet access", mac);
            callback.onSuccess(status);
        } else {
            WifiAuthHelper.checkInternetAccess(currentRetryCount + 1, mac, callback);
        }
    }

    @Override
    public final void onFailure() {
        WifiAuthHelper.checkInternetAccess(currentRetryCount + 1, mac, callback);
    }
}
