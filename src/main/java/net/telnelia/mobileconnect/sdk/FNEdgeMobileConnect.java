/*
 * Holds the settings for a guest WiFi authentication attempt and passes them, with the caller's
 * identity details, to WifiAuthHelper.startWifiConnection. The constructor sets defaults and the
 * setters overwrite them without checks. connectWifi reads whatever values are current when it is
 * called. Exceptions thrown by the helper before it returns are turned into an
 * FNEdgeWifiConnectionStatus and delivered through the callback's onError, so they reach the
 * caller through the callback instead of being thrown.
 */
package net.telnelia.mobileconnect.sdk;

import android.content.Context;

import java.util.List;

public class FNEdgeMobileConnect {

    private String baseUrl;
    private List<String> connectionUrls;
    private int maxRetryCount;
    private int retryInterval;
    private Context context;
    private static final int MAX_RETRY_COUNT = 10;
    private static final int RETRY_INTERVAL_MS = 500;
    /**
     * Decoded once, when the class is initialised, from its integer array in StringTables.
     */
    private static final String DEFAULT_BASE_URL = StringTables.decodeString(StringTables.encodedDefaultBaseUrl);

    public FNEdgeMobileConnect(Context context) {
        // Starts as an empty immutable list, so connectWifi gets a non-null list unless
        // setConnectionUrls is given null.
        this.connectionUrls = List.of();
        this.context = context;
        this.maxRetryCount = MAX_RETRY_COUNT;
        this.baseUrl = DEFAULT_BASE_URL;
        this.retryInterval = RETRY_INTERVAL_MS;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setConnectionUrls(List<String> connectionUrls) {
        this.connectionUrls = connectionUrls;
    }

    public void connectWifi(
            String msisdn,
            String mccmnc,
            String passportNumber,
            String nationalIdNumber,
            boolean checkInternetConn,
            boolean enableDefaultRoute,
            boolean forceRenewToken,
            WifiConnectionCallback callback) {

        try {
            WifiAuthHelper.startWifiConnection(
                    context,
                    baseUrl,
                    connectionUrls,
                    msisdn,
                    mccmnc,
                    passportNumber,
                    nationalIdNumber,
                    checkInternetConn,
                    enableDefaultRoute,
                    forceRenewToken,
                    callback,
                    retryInterval,
                    maxRetryCount,
                    0,
                    false
            );
        } catch (WifiConnectionException e) {
            // A WifiConnectionException keeps its own code, message and MAC in the reported
            // status.
            callback.onError(new FNEdgeWifiConnectionStatus(false, e.getErrorCode(), e.getMessage(), e.getMac()));
        } catch (Exception e) {
            // Any other exception is reported with the generic code and its message appended to
            // the generic prefix. A null message appears as the text null, and the MAC is null.
            callback.onError(new FNEdgeWifiConnectionStatus(false,FNEdgeWifiConnectionStatus.ERROR_GENERIC_EXCEPTION,FNEdgeWifiConnectionStatus.ERROR_MESSAGE_GENERIC_EXCEPTION + e.getMessage(),null));
        }
    }

    /**
     * Receives the outcome of connectWifi; in this class only onError is called, for exceptions
     * thrown before startWifiConnection returns.
     */
    public interface WifiConnectionCallback {
        void onSuccess(FNEdgeWifiConnectionStatus status);
        void onError(FNEdgeWifiConnectionStatus status);
    }

}
